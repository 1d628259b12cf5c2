/*
 * Signs a user in either with a phone number and verification code or through a third-party
 * platform via ThirdLoginManager. Both paths end in LoginPresenter, which reports back through the
 * LoginView callbacks. A code request starts the resend timer right away, and onGetCodeError rolls
 * it back. onLoginSuccess routes by the returned model: no mobile number leads to
 * BindNuberActivity with the user id as "uid", a gender of "none" leads to SetGenderActivity, and
 * anything else to HomeActivity. onCreate calls showLoading to build every view and listener.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.ui.ResendCodeTimer;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.login.account.LoginPresenter;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.login.ThirdLoginManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener, LoginPresenter.LoginView, ThirdLoginManager.LoginCallback {
    /**
     * Same 3 to 15 digit rule as BindNuberActivity. Here it is applied whatever
     * the prefix.
     */
    public static final String PHONE_PATTERN = "\\d{3,15}";

    /**
     * This activity is the manager's listener, so onSuccess, onCancel2 and onError2 receive its
     * results.
     */
    private ThirdLoginManager thirdLoginManager;
    private TextView sendCodeButton;
    private ResendCodeTimer countDownButton;
    private EditText phoneEdit;
    private ProgressDialog loadingDialog;
    private EditText codeEdit;
    private TextView loginButton;
    private LoginPresenter loginPresenter;
    private String phone;
    /**
     * Tag of the platform last tapped, set after login() has been called.
     */
    private String shareType;
    private String codeValue;
    private String phoneValue;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_number);
        showLoading();
    }

    /**
     * Builds all views, the timer, the dialog and the presenter. The login button is not clickable
     * until the code watcher sees exactly 4 characters.
     */
    private void showLoading() {
        thirdLoginManager = ThirdLoginManager.newInstance(this);
        thirdLoginManager.setListener(this);
        sendCodeButton = (TextView) findViewById(R.id.btn_code_send);
        sendCodeButton.setOnClickListener(this);
        countDownButton = new ResendCodeTimer(60000, 1000, sendCodeButton);
        loadingDialog = new ProgressDialog(this);
        phoneEdit = (EditText) findViewById(R.id.edit_mobile_number);
        codeEdit = (EditText) findViewById(R.id.edit_check_code);
        loginPresenter = new LoginPresenter(this);
        loginButton = (TextView) findViewById(R.id.text_login);
        loginButton.setOnClickListener(this);
        loginButton.setClickable(false);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length must be exactly 4: "123" does nothing, while "1234" swaps the background
                // and makes the button clickable. Going on to 5 characters or back to 3 does not
                // undo this.
                if (codeEdit.getText().toString().length() == 4) {
                    loginButton.setBackgroundResource(R.drawable.bg_login);
                    loginButton.setClickable(true);
                }
            }
        });

    }


    /**
     * 微信登陆
     */
    public void imageWeixinClicked(View view) {
        thirdLoginManager.login(SHARE_MEDIA.WEIXIN);
        shareType = "wx";
    }

    /**
     * QQ登陆
     */
    public void imageQQClicked(View view) {
        thirdLoginManager.login(SHARE_MEDIA.QQ);
        shareType = "qq";
    }

    /**
     * 新浪登陆
     */
    public void imageSinaClicked(View view) {
        thirdLoginManager.login(SHARE_MEDIA.SINA);
        shareType = "sina";
    }

    /**
     * FB登陆
     */
    public void imageFaceBookClicked(View view) {
        thirdLoginManager.login(SHARE_MEDIA.FACEBOOK);
        shareType = "facebook";
    }

    /**
     * The dialog shown here is dismissed by onLoginSuccess or onLoginError once the presenter
     * answers.
     */
    @Override
    public void onSuccess(ThirdInfo userInfo) {
        loadingDialog.show();
        Log.i("BaseActivity", "onGetThirdSuccess: " + userInfo.toString());
        loginPresenter.loginByThirdInfo(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thirdLoginManager != null) {
            thirdLoginManager = null;
        }
        if (loginPresenter != null) {
            loginPresenter = null;
        }
        if (countDownButton != null) {
            countDownButton = null;
        }
    }

    /**
     * Finishes directly, so no skip event is tracked here, unlike in BindNuberActivity.
     */
    public void finishClicked(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code_send:
                phone = phoneEdit.getText().toString().trim();
                // Checked whatever the prefix. For example, "12" gets the format toast and no
                // request is sent.
                if (phone.matches(PHONE_PATTERN)) {
                    // The country prefix the screen shows is passed as the area code.
                    loginPresenter.fetchVerifyCode(phone, "login", ((TextView) findViewById(R.id.text_pre_number)).getText().toString());
                    // Switches the button to its unavailable background. onGetCodeError switches
                    // it back.
                    sendCodeButton.setBackgroundResource(R.drawable.bg_send_code_unable);
                    countDownButton.start();
                } else {
                    Toast.makeText(this, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_login:
                phoneValue = phoneEdit.getText().toString().trim();
                codeValue = codeEdit.getText().toString().trim();
                // trim() never returns null, so this check always passes.
                if (phoneValue != null && codeValue != null){
                    loadingDialog.dismiss();
                    // Login type "mobile", with the prefix text read from the view at the moment
                    // of the click.
                    loginPresenter.loginByMobile("mobile", phoneValue, codeValue, ((TextView) findViewById(R.id.text_pre_number)).getText().toString());
                }

                break;
            default:
                break;
        }
    }

    /**
     * 成功验证码获取
     */
    @Override
    public void onVerifyCodeReceived(VerifyCode verifyCode) {

    }

    /**
     * A cancel or error from the platform leaves the screen unchanged. No dialog is showing yet,
     * because only onSuccess shows it.
     */
    @Override
    public void onCancel2() {

    }

    @Override
    public void onError2(String error) {

    }

    /**
     * Ignores errorMsg and shows fixed text. It then stops the timer that onClick started and
     * restores the normal send background.
     */
    @Override
    public void onGetCodeError(String errorMsg) {
        ToastUtil.showError(null, "验证码获取失败");
        countDownButton.onFinish();
        countDownButton.cancel();
        sendCodeButton.setBackgroundResource(R.drawable.bg_send_code);
    }

    /**
     * 登陆成功返回的数据
     */
    @Override
    public void onLoginSuccess(UserModel userModel) {
        // The activity is not finished in any branch below, so it stays on the back stack.
        Log.i("BaseActivity", "onLoginSuccess: " + userModel.toString());
        loadingDialog.dismiss();
        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
        // With an empty mobile number the user is sent to bind one, and the user id goes along as
        // "uid". When a number is present, getGender must be non-null.
        if (!TextUtils.isEmpty(userModel.getMobile())) {
            if (userModel.getGender().equals("none")) {
                Intent intent = new Intent(this, SetGenderActivity.class);
                startActivity(intent);
            } else {
                HomeActivity.launch(this);
            }
        } else {
            Toast.makeText(this, "需要绑定手机号", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, BindNuberActivity.class);
            intent.putExtra("uid", userModel.getId());
            startActivity(intent);
        }

    }

    /**
     * Dismisses the dialog and shows the presenter's error text.
     */
    @Override
    public void onLoginError(String error) {
        loadingDialog.dismiss();
        Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
    }
}

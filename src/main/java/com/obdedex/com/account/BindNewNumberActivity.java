/*
 * Binds a phone number to the logged-in user by verification code. The user can pick a country
 * prefix in DistrictNumberActivity, which comes back as a CountryCodeEvent over EventBus. The user
 * then sends a code to the number and confirms with the received code. MobileBindPresenter does
 * the requests and reports through the MobileCodeListener callbacks implemented here. On success
 * the session user's mobile is updated, the prefix is saved in preferences, and the screen
 * finishes with RESULT_OK. A user who is not logged in is sent back at once.
 */
package com.obdedex.com.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.project.MobileBindPresenter;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.artist.ui.ResendCodeTimer;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.login.DistrictNumberActivity;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindNewNumberActivity extends BaseActivity2 implements View.OnClickListener, MobileBindPresenter.MobileCodeListener {

    /**
     * Preference key under which the chosen prefix, such as "+86", is saved after a successful
     * bind.
     */
    static final String COUNTRY_CODE_KEY = "COUNTRYCODE";

    TextView preNumberText;

    TextView checkNumberText;

    TextView confirmButton;

    TextView titleText;

    TextView sendCodeButton;// 发送验证码

    EditText codeEdit;

    EditText numberEdit;

    private ResendCodeTimer countDownTimer;

    private ProgressDialog loadingDialog;

    private String number; // 手机号

    private String code; // 验证码

    private int pendingStatus;

    private MobileBindPresenter mobileCodeRequest;

    /**
     * Read from the "NoCheckOldNumber" extra. When set, the title and button switch to the plain
     * bind wording, and a tracking event is sent on success.
     */
    private boolean noCheckOldNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout or EventBus work, so a logged-out user never sees the screen.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_new_number);
        showLoading();
        // Registered so onEvent receives the prefix chosen in DistrictNumberActivity. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Despite its name, it finds the views, attaches the click listeners, creates the resend
     * timer, the presenter and the progress dialog, and applies the intent extra.
     */
    private void showLoading() {
        preNumberText = (TextView) findViewById(R.id.text_pre_number);
        checkNumberText = (TextView) findViewById(R.id.text_check_number);
        sendCodeButton = (TextView) findViewById(R.id.btn_code_send);
        sendCodeButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.text_comfirm_chage);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        // Runs 60000 ms in 1000 ms ticks and drives sendCodeButton while the resend wait lasts.
        countDownTimer = new ResendCodeTimer(60000, 1000, sendCodeButton);
        codeEdit = (EditText) findViewById(R.id.edit_code);
        numberEdit = (EditText) findViewById(R.id.edit_number);
        mobileCodeRequest = new MobileBindPresenter(this);
        loadingDialog = new ProgressDialog(this);
        titleText = (TextView) findViewById(R.id.title);

        preNumberText.setOnClickListener(this);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables confirm once the code reaches 3 characters. Nothing here disables it
                // again if the code is shortened.
                if (codeEdit.getText().toString().length() >= 3) {
                    confirmButton.setEnabled(true);
                }
            }
        });

        noCheckOldNumber = getIntent().getBooleanExtra("NoCheckOldNumber", false);
        if (noCheckOldNumber) {
            titleText.setText(R.string.text_title_bind_phone);
            confirmButton.setText(R.string.text_bind);
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code_send: { // 发送验证码
                number = numberEdit.getText().toString().trim();
                String codeNumber = preNumberText.getText().toString().trim();

                // Only the "+86" prefix checks the format. For example, "13800000000" (11 digits)
                // is sent, and "12ab" shows the format toast. Other prefixes are sent unchecked.
                if (codeNumber.equals("+86")) {
                    if (number.matches(MOBILE_PATTERN)) {
                        mobileCodeRequest.sendVerifyCode(number, "account_binding_mobile", preNumberText.getText().toString().trim());
                        countDownTimer.start();
                        // The button is disabled here so another code can't be requested during
                        // the countdown.
                        sendCodeButton.setEnabled(false);
                        KeyboardUtils.hideKeyboard(codeEdit);
                    } else {
                        Toast.makeText(this, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    mobileCodeRequest.sendVerifyCode(number, "account_binding_mobile", preNumberText.getText().toString().trim());
                    sendCodeButton.setEnabled(false);
                    countDownTimer.start();
                    KeyboardUtils.hideKeyboard(codeEdit);
                }
                break;
            }
            case R.id.text_comfirm_chage: { // 绑定手机
                // The number is read again from the field at confirm time, and the current prefix
                // and session user id go with it.
                number = numberEdit.getText().toString().trim();
                code = codeEdit.getText().toString().trim();
                if (number == null || code == null){
                    return;
                }
                loadingDialog.show();
                int userID = ApiManager.getUserSession().getUserId();
                mobileCodeRequest.bindMobile("binding", number, code,preNumberText.getText().toString().trim(),userID);
                KeyboardUtils.hideKeyboard(codeEdit);
                break;
            }
            case R.id.text_pre_number:{
                // 跳转到查看国家区号
                DistrictNumberActivity.start(this);
                break;
            }
        }
    }

    @Override
    public void onVerifyCodeSent(boolean success) {
        if (!success) {
            ToastUtil.showToast(null, getString(R.string.text_get_code_fail));
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showToast(null, msg);
    }


    @Override
    public void onMobileBound() {
        if (noCheckOldNumber) {
            StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE_SUCCESS");
        }
        loadingDialog.dismiss();
        ToastUtil.showToast(null, R.string.text_bind_success);
        ApiManager.getUserSession().getUser().setMobile(number);
        setResult(RESULT_OK);

        // 绑定成功后将国家编号存储下来
        PrefsUtil.putStringPref(this,BindNewNumberActivity.COUNTRY_CODE_KEY,preNumberText.getText().toString());
        finish();

    }

    @Override
    public void onMobileBindError(String msg) {
        loadingDialog.dismiss();
        ToastUtil.showToast(null, msg);
    }

    /**
     * Used with String.matches, so the whole number must be 3 to 15 digits.
     */
    public static final String MOBILE_PATTERN = "\\d{3,15}";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mobileCodeRequest != null) {
            mobileCodeRequest = null;
        }
    }

    @Subscribe
    public void onEvent(DistrictNumberActivity.CountryCodeEvent event) {
        preNumberText.setText(String.valueOf("+"+event.getCountryCode()));
    }
}

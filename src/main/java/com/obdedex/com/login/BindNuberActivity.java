/*
 * Lets a signed-in user attach a phone number to the account whose id arrives in the "uid" intent
 * extra. The user picks a country prefix, asks BindNumberPresenter for a verification code, then
 * submits the number and code. The prefix comes from DistrictNumberActivity as an EventBus
 * CountryCodeEvent handled by onEvent, so the activity registers on the bus in onCreate and
 * unregisters in onDestroy. The presenter answers through the BindListener methods: onVerifyResult
 * stops the resend timer when a code request fails, showLoading handles a successful bind and
 * onError a failed one. Leaving the screen is recorded as a skip event.
 */
package com.obdedex.com.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.login.account.BindNumberPresenter;
import com.obdedex.com.artist.ui.ResendCodeTimer;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BindNuberActivity extends BaseActivity2 implements View.OnClickListener ,BindNumberPresenter.BindListener {
    /**
     * The whole string must be 3 to 15 digits, because String.matches tests the entire input:
     * "12345" passes, while "12" and "12a45" fail. It is only checked when the prefix reads "+86".
     */
    public static final String PHONE_PATTERN = "\\d{3,15}";
    /**
     * 发送验证码按钮
     */
    TextView sendCodeButton;
    /**
     * 清除验证码
     */
    ImageView clearCodeButton;
    /**
     * 号码
     */
    EditText phoneEdit;
    /**
     * 验证码
     */
    EditText codeEdit;

    /**
     * Shown while the phone field has text. A tap empties the field, and the watcher then hides
     * the button again.
     */
    ImageView clearPhoneButton;
    /**
     * Timer tied to the send-code button. It is started after each code request, reset on every
     * non-empty phone edit, stopped when a request fails, and nulled in onDestroy.
     */
    private ResendCodeTimer countDownButton;
    private TextView prefixText;
    /**
     * 绑定号码的presenter
     */
    private BindNumberPresenter bindPresenter;
    /**
     * 验证码参数
     */
    private String phoneText;
    /**
     * Account id from the "uid" extra, 0 when the extra is absent. It is passed unchanged to
     * bindMobile.
     */
    private int userId;
    private String phoneValue;
    private String codeValue;
    /**
     * Shown on submit and dismissed by showLoading or onError, whichever callback the presenter
     * makes.
     */
    private ProgressDialog loadingDialog;
    /**
     * Starts disabled. The code watcher enables it once the code reaches 3 characters.
     */
    private TextView loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_nuber);
        phoneEdit = (EditText) findViewById(R.id.edit_mobile_number);
        codeEdit = (EditText) findViewById(R.id.edit_check_code);
        loginButton = (TextView) findViewById(R.id.text_login);
        sendCodeButton = (TextView) findViewById(R.id.btn_code_send);
        sendCodeButton.setOnClickListener(this);
        prefixText = (TextView) findViewById(R.id.text_pre_number);
        prefixText.setOnClickListener(this);
        countDownButton = new ResendCodeTimer(60000, 1000, sendCodeButton);
        clearCodeButton = (ImageView) findViewById(R.id.img_code_clear);
        clearCodeButton.setOnClickListener(this);
        clearPhoneButton = (ImageView) findViewById(R.id.img_number_clear);
        clearPhoneButton.setOnClickListener(this);
        loadingDialog = new ProgressDialog(this);
        bindPresenter = new BindNumberPresenter(this);
        loginButton.setOnClickListener(this);
        loginButton.setEnabled(false);
        // Registration has to happen before the prefix picker can be opened, or the
        // CountryCodeEvent posted there would not reach onEvent.
        EventBus.getDefault().register(this);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling only goes one way: after "123" is typed the button stays enabled even
                // if the code is later cleared.
                if (codeEdit.getText().toString().length() >= 3) {
                    loginButton.setEnabled(true);
                }
                if (codeEdit.getText().toString().length() >= 1) {
                    clearCodeButton.setVisibility(View.VISIBLE);
                }else {
                    clearCodeButton.setVisibility(View.GONE);
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEdit.getText().toString().length() >= 1) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                    // Any edit that leaves text in the field also resets the resend timer.
                    countDownButton.reset();
                }else {
                    clearPhoneButton.setVisibility(View.GONE);
                }

            }
        });
        Intent intent = getIntent();
        userId = intent.getIntExtra("uid", 0);
    }

    /**
     * Goes through onBackPressed rather than finish, so leaving by this button is also tracked as
     * a skip.
     */
    public void finishClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code_send:
                phoneText = phoneEdit.getText().toString().trim();
                // Only the "+86" prefix checks the number against PHONE_PATTERN. Any other prefix
                // sends whatever was typed, even an empty string.
                if (prefixText.getText().toString().trim().equals("+86")) {
                    if (phoneText.matches(PHONE_PATTERN)) {
                        // The purpose string and the prefix as shown, including its "+", go to the
                        // presenter. The timer starts at once, before the result is known, and
                        // onVerifyResult(false) undoes this.
                        bindPresenter.requestVerifyCode(phoneText, "account_binding_mobile",prefixText.getText().toString().trim());
                        countDownButton.start();
                        KeyboardUtils.hide(codeEdit);
                    } else {
                        Toast.makeText(this, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    bindPresenter.requestVerifyCode(phoneText, "account_binding_mobile",prefixText.getText().toString().trim());
                    countDownButton.start();
                    KeyboardUtils.hide(codeEdit);
                }
                break;
            case R.id.img_number_clear:
                phoneEdit.setText("");
                break;
            case R.id.img_code_clear:
                codeEdit.setText("");
                break;
            case R.id.text_login:
                // trim() returns a non-null string, so the null check below passes and the submit
                // runs whenever the button is enabled.
                phoneValue = phoneEdit.getText().toString().trim();
                codeValue = codeEdit.getText().toString().trim();
                if (phoneValue != null && codeValue !=null){
                    loadingDialog.show();
                    // Sends the type "binding", the number, the code, the uid from the intent and
                    // the current prefix text.
                    bindPresenter.bindMobile("binding",phoneValue,codeValue,userId,prefixText.getText().toString().trim());
                }
                break;
            case R.id.text_pre_number:
                // The picked code comes back later through onEvent, not as an activity result.
                DistrictNumberActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * A true result leaves the countdown running. A false one stops the timer that onClick started
     * before the request returned.
     */
    @Override
    public void onVerifyResult(boolean b) {
        if (!b) {
            // The timer field is nulled in onDestroy, so it is checked before use.
            if (countDownButton != null) {
                //如果验证失败，当按钮点击后不需要执行倒计时
                countDownButton.cancel();
                countDownButton.onFinish();
            }
        }
    }

    /**
     * Called by the presenter when the bind succeeds. It dismisses the dialog, tracks the success
     * event, shows a toast, opens HomeActivity and saves the displayed prefix, "+" included, under
     * "COUNTRYCODE". It does not finish this activity.
     */
    @Override
    public void showLoading() {
        loadingDialog.dismiss();
        StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE_SUCCESS");
        ToastUtil.show(null,R.string.text_bind_success);
        HomeActivity.launch(this);
        PrefsUtil.putStringPref(this,"COUNTRYCODE",prefixText.getText().toString());
    }

    /**
     * Dismisses the dialog and shows the presenter's message. The resend timer is left as it is.
     */
    @Override
    public void onError(String message) {
        loadingDialog.dismiss();
        ToastUtil.showError(null,message);
    }

    /**
     * Unregisters only when registered, so the bus call is skipped if registration never happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (bindPresenter != null) {
            bindPresenter = null;
        }
        if (countDownButton != null) {
            countDownButton = null;
        }
    }

    /**
     * The event carries the bare code, for example "44", which becomes "+44" here. onClick
     * compares this text with "+86".
     */
    @Subscribe
    public void onEvent(DistrictNumberActivity.CountryCodeEvent event){
        prefixText.setText("+"+event.getCountryCode());
    }

    /**
     * The skip event is tracked before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE_SKIP");
        super.onBackPressed();
    }
}

/*
 * Confirms that the signed-in user still has the phone number stored on their account before they
 * can bind a new one. The stored number is shown masked and cannot be edited. The user requests an
 * SMS code for it, and once at least three characters are typed, the next button sends the code to
 * MobileVerifyPresenter, which answers through the SmsCodeCallback methods. A passed check opens
 * BindNewNumberActivity for a result, and an OK result from it is passed up as this screen closes.
 * The country prefix starts from saved preferences and can be replaced by a CountryCodeEvent on
 * EventBus.
 */
package com.obdedex.com.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.project.MobileVerifyPresenter;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.artist.ui.ResendCodeTimer;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.login.DistrictNumberActivity;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 此页面进行验证旧手机号码
 */
public class CheckOldNumberActivity extends BaseActivity2 implements View.OnClickListener, MobileVerifyPresenter.SmsCodeCallback {
    /**
     * Used with String.matches, so the whole number must be 3 to 15 digits; "12" or "+8612345"
     * fail.
     */
    public static final String MOBILE_PATTERN = "\\d{3,15}";
    /**
     * Request code for BindNewNumberActivity; onActivityResult only acts on results that carry it.
     */
    public static final int requestBindNumber = 101;
    private TextView btnCodeSend, textSend, textPreNumber;
    private EditText editNumber, editCheckCode;
    /**
     * mobile keeps the full stored number; only the field on screen is masked, and code requests
     * use this value.
     */
    private String mobile, checkCode;
    private MobileVerifyPresenter smsCodeSender;
    private ProgressDialog loadingDialog;
    private ResendCodeTimer codeTimer;
    /**
     * Preference key for the saved country prefix; when it is absent the prefix starts as "+86".
     */
    static final String COUNTRY_CODE_KEY = "COUNTRYCODE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the activity closes before it inflates its layout or registers with
        // EventBus, since the steps below read the signed-in user.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_check_old_number);
        EventBus.getDefault().register(this);
        textPreNumber = (TextView) findViewById(R.id.text_pre_number);
        textPreNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The prefix is display-only here; it changes only through the country code event below.
        textPreNumber.setEnabled(false);
        editNumber = (EditText) findViewById(R.id.edit_number);
        mobile = ApiManager.getUserSession().getUser().getMobile();
        if(!TextUtils.isEmpty(mobile)){
            // Numbers longer than eight characters keep the first three and last four around four
            // stars, so "12345678901" shows as "123****8901"; shorter ones appear unmasked.
            if (mobile.length()>8){
                editNumber.setText(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length()));
            }else {
                editNumber.setText(mobile);
            }
        }else{
            editNumber.setText("");
        }
        // The number field is display-only as well, so the masked text on screen is never what
        // gets sent.
        editNumber.setEnabled(false);
        editCheckCode = (EditText) findViewById(R.id.edit_check_code);
        btnCodeSend = (TextView) findViewById(R.id.btn_code_send);
        textSend = (TextView) findViewById(R.id.text_send);
        btnCodeSend.setOnClickListener(this);
        // Timer built with a 60000 ms span and 1000 ms ticks, tied to the same send button that
        // each request disables.
        codeTimer = new ResendCodeTimer(60000, 1000, btnCodeSend);

        textSend.setOnClickListener(this);
        textSend.setEnabled(false);
        smsCodeSender = new MobileVerifyPresenter(this);
        loadingDialog = new ProgressDialog(this);
        textPreNumber.setText(PrefsUtil.getStringPref(this, COUNTRY_CODE_KEY, "+86"));
        editCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next button turns on at three or more characters of untrimmed text: "12"
                // keeps it off, "123" turns it on, and deleting back to two turns it off again.
                if(editCheckCode.getText().toString().length()>=3){
                    textSend.setBackgroundResource(R.drawable.bg_login);
                    textSend.setEnabled(true);
                }else {
                    textSend.setBackgroundResource(R.drawable.bg_check_number_next);
                    textSend.setEnabled(false);
                }

            }
        });

    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_code_send:

                // Only the "+86" prefix is validated locally. Other prefixes send the stored
                // number without a format check.
                if (mobile == null) {
                    Toast.makeText(this, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                } else if (textPreNumber.getText().toString().trim().equals("+86")) {
                    //请求验证自己的手机号
                    if (mobile.matches(MOBILE_PATTERN)) {
                        smsCodeSender.sendVerifyCode(mobile, "verify_mobile", textPreNumber.getText().toString().trim());
                        // Disabling the button blocks repeat taps; the timer started next is
                        // handed this same button.
                        btnCodeSend.setEnabled(false);
                        codeTimer.start();
                        KeyboardUtils.hideKeyboard(editCheckCode);
                    } else {
                        Toast.makeText(this, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    smsCodeSender.sendVerifyCode(mobile, "verify_mobile", textPreNumber.getText().toString().trim());
                    btnCodeSend.setEnabled(false);
                    codeTimer.start();
                    KeyboardUtils.hideKeyboard(editCheckCode);
                }

                break;
            case R.id.text_send:
                //请求下一步
                checkCode = editCheckCode.getText().toString().trim();
                if (mobile != null && checkCode != null) {
                    // The dialog shown here is closed either in onMobileVerified or in showError,
                    // whichever the presenter calls.
                    loadingDialog.show();
                    // The check carries the stored number, the typed code, the current prefix and
                    // the signed-in user's id.
                    int usid = ApiManager.getUserSession().getUserId();
                    smsCodeSender.verifyMobile(mobile, checkCode, textPreNumber.getText().toString().trim(), usid);
                    KeyboardUtils.hideKeyboard(editCheckCode);
                }
                break;
        }
    }

    @Override
    public void onVerifyCodeSent(boolean ok) {
        if (ok) {
            ToastUtil.show(null, R.string.get_code_success);
        } else {
            // On a failed send the countdown is stopped and its finish handler is run at once, so
            // the end-of-countdown handling happens now rather than after 60 seconds.
            codeTimer.cancel();
            codeTimer.onFinish();
        }
    }

    @Override
    public void onMobileVerified() {
        loadingDialog.dismiss();
        Intent intent =new Intent(this, BindNewNumberActivity.class);
        // The result of BindNewNumberActivity comes back in onActivityResult under
        // requestBindNumber.
        startActivityForResult(intent,requestBindNumber);
    }

    @Override
    public void showError(String s) {
        ToastUtil.showText(null, s);
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers the early finish in onCreate, where the presenter was never
        // created.
        if (smsCodeSender != null) {
            smsCodeSender.cancel();
            smsCodeSender = null;
        }
    }


    @Subscribe
    public void onEvent(DistrictNumberActivity.CountryCodeEvent event) {
        // The plus sign is added here, so a code of 44 shows as "+44".
        textPreNumber.setText(String.valueOf("+"+event.getCountryCode()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the bind screen is forwarded; a cancelled bind leaves the user on
        // this screen to try again.
        if (requestCode==requestBindNumber&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}

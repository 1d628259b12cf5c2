/*
 * Lets the user enter an Alipay account and real name, pre-filled from preferences, and stores
 * both plus a bound flag when confirmed. A TextWatcher on both fields keeps the confirm button
 * clickable only while both trimmed values are non-empty. WithdrawActivity reads the same
 * preference keys through the public constants.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

public class BindingAlipayActivity extends BaseActivity2 implements TextWatcher,View.OnClickListener {
    private EditText accountEdit;//输入支付宝账号的EditText
    private EditText nameEdit;//输入支付宝实名的EditText
    private String alipayAccount,trueName;
    private View confirmButton;
    /**
     * These keys are shared with WithdrawActivity, which reads the stored account and name before
     * sending a withdrawal.
     */
    public static final String TRUE_NAME_KEY = "true_name";
    public static final String ALIPAY_ACCOUNT_KEY = "USER_ALIPAY_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtil.trackEvent(this,"EVENT_ACTIVE_ME_ARTIST_BINDALIPAY");
        // Despite the name, showLoading only builds the form and fills it from preferences.
        showLoading();
    }

    private void showLoading() {
        alipayAccount=PrefsUtil.getStringPref(this, ALIPAY_ACCOUNT_KEY,null);
        trueName=PrefsUtil.getStringPref(this, TRUE_NAME_KEY,null);
        setContentView(R.layout.activity_binding_alipay);

        //添加监听时间
        accountEdit = (EditText) findViewById(R.id.edittext_alipay_account);
        nameEdit = (EditText) findViewById(R.id.edittext_alipay_name);
        // The listeners are attached before the setText calls below, so restoring both stored
        // values runs onTextChanged and enables the button at once.
        accountEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(alipayAccount)) {//如果有填好账号，显示在EditText中
            accountEdit.setText(alipayAccount);
        }
        if (!TextUtils.isEmpty(trueName)) {
            nameEdit.setText(trueName);
        }
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    public static void start(Activity activity) {
        Intent intent= new Intent(activity, BindingAlipayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are re-read whichever one changed, and text made only of spaces counts as
        // empty.
        String account = accountEdit.getText().toString().trim();
        String name =nameEdit.getText().toString().trim();
        boolean accountReady = account.length() > 0;
        boolean nameReady = name.length() > 0;
        if (accountReady && nameReady) {
            confirmButton.setBackgroundResource(R.color.colorPrimaryV2);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundResource(R.color.shadow_color);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            alipayAccount = accountEdit.getText().toString().trim();
            trueName = nameEdit.getText().toString().trim();
            // The account is saved before the name is checked, so an empty name still leaves the
            // account stored, but without the bound flag.
            if (TextUtils.isEmpty(alipayAccount)) {
                ToastUtil.showToast(null,"账号不能为空");
                return;
            }
            PrefsUtil.putStringPref(this,ALIPAY_ACCOUNT_KEY,alipayAccount);
            if (TextUtils.isEmpty(trueName)) {
                ToastUtil.showToast(null,"姓名不能为空");
                return;
            }
            PrefsUtil.putStringPref(this,TRUE_NAME_KEY,trueName);
            // The bound flag is written only after both the account and the name have been stored.
            PrefsUtil.putBooleanPref(this,"BINDING_ALIPAY_STATUS",true);
            ToastUtil.showToast(this,"绑定成功");
            StatUtil.trackEvent(BindingAlipayActivity.this,"EVENT_ACTIVE_ME_ARTIST_BINDALIPAY_SUCESS");
            // Disabling the button before finish keeps a second tap from saving again while the
            // screen closes.
            confirmButton.setBackgroundResource(R.color.shadow_color);
            confirmButton.setClickable(false);
            finish();
        }
    }
}

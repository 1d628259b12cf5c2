/*
 * Withdrawal form: the balance arrives in cents through the intent, and the user types an amount
 * in yuan. The button is enabled only when the amount is within the balance, at least 10000 cents,
 * and the day of the month is before the 6th. A debounced click reads the account and name saved
 * by BindingAlipayActivity and posts to artists/{uid}/withdraw; on success WithdrawDetailsActivity
 * opens with the returned record. When an OK result for REQUEST_CODE_WITHDRAW arrives, this screen
 * returns withdrawmoney to its caller and closes. onResume re-reads the account so a change made
 * through BindingAlipayActivity shows on return.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.artist.model.RecordModel;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WithdrawActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener {
    /**
     * In cents; for example 12345 is shown in the hint as 123.45.
     */
    private int balance;//用户账户余额
    EditText moneyEdit;//用户输入金额的控件
    private TextView withdrawAllView;
    private Button withdrawButton;
    private TextView moneyTipView,alipayAccountView;
    private String alipayAccount;
    public static final String EXTRA_BALANCE = "BALANCE";
    public static final int REQUEST_CODE_WITHDRAW = 1212;
    /**
     * Holds the typed amount times 100, set on click and returned to the caller as the
     * "withdrawmoney" extra in onActivityResult.
     */
    double withdrawMoney;
    //设置debounce的button点击事件，防止短时间内多次调用网络请求
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onSingleClick(View v) {
            if (v.getId() == R.id.btn_withdraw) {
                String number = moneyEdit.getText().toString().trim();
                double money = 0;
                if (number !=null) {
                    money = Double.parseDouble(number);
                    withdrawMoney = money * 100;
                }
                // The account and name are read from preferences at click time rather than from
                // the cached field; if either is missing, the click returns without sending a
                // request.
                String alipayAcc = PrefsUtil.getStringPref(WithdrawActivity.this,BindingAlipayActivity.ALIPAY_ACCOUNT_KEY,null);
                String truePerson = PrefsUtil.getStringPref(WithdrawActivity.this,BindingAlipayActivity.TRUE_NAME_KEY,null);
                if (TextUtils.isEmpty(alipayAcc)  || TextUtils.isEmpty(truePerson)) {
                    return;
                }
                withdraw(alipayAcc,truePerson, money);
            }
        }
    };
    private boolean earlyInMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtil.trackEvent(this, "EVENT_ACTIVE_ME_ARTIST_ACCOUNT_WITHDRAW");
        balance = getIntent().getIntExtra(EXTRA_BALANCE, 0);
        showLoading();
    }

    private void showLoading() {
        setContentView(R.layout.activity_withdraw);
        DecimalInputFilter decimalInputFilter = new DecimalInputFilter();
        InputFilter[] filters = {decimalInputFilter};
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        // Calendar.DATE is the day of the month, so only days 1 to 5 allow a withdrawal; the value
        // is computed once when the form is built.
        earlyInMonth = today < 6;
        moneyEdit = (EditText) findViewById(R.id.edit_money);
        withdrawButton = (Button) findViewById(R.id.btn_withdraw);
        //设置不可点击
        withdrawButton.setOnClickListener(clickListener);
        // The button starts disabled, and onTextChanged is the only place that enables it.
        withdrawButton.setClickable(false);
        moneyEdit.addTextChangedListener(this);
        //设置数字和小数点输入
        moneyEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        moneyEdit.setFilters(filters);

        withdrawAllView = (TextView) findViewById(R.id.textview_withdraw_all);
        withdrawAllView.setOnClickListener(this);
        findViewById(R.id.image_change).setOnClickListener(this);
        moneyTipView = (TextView) findViewById(R.id.textview_money_tip);
        alipayAccountView = (TextView) findViewById(R.id.text_alipay_account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置显示可提现的金额
        alipayAccount = PrefsUtil.getStringPref(this, BindingAlipayActivity.ALIPAY_ACCOUNT_KEY, null);
        if (!TextUtils.isEmpty(alipayAccount)) {//如果有填好，显示在TextView中
            alipayAccountView.setText(getResources().getString(R.string.text_whitdraw_to_alipay,alipayAccount));
        }
        moneyEdit.setHint(getResources().getString(R.string.text_repayable_amount,balance/ 100f));
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    public static void start(Activity activity, int balance) {
        Intent intent= new Intent(activity, WithdrawActivity.class);
        intent.putExtra(EXTRA_BALANCE, balance);
        activity.startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String number = moneyEdit.getText().toString().trim();
        // Empty input resets the text size to 15 and disables the button without checking any
        // limits.
        if (TextUtils.isEmpty(number) || number.length() <= 0) {
            //重置textview字号为15，提现按钮设置为灰色，不可点击
            moneyEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            withdrawButton.setBackgroundResource(R.color.shadow_color);
            withdrawButton.setClickable(false);
        } else {
            //重置文字大小
            moneyEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            int currentAmount = 0;
            boolean details = false;
            boolean largeAmount = false;
            try {
                // Rounded to the nearest cent, e.g. "200.15" gives 20015 cents. Unparsable text
                // leaves both flags false.
                currentAmount = (int) Math.round(Double.parseDouble(number) * 100);
                // For a balance of 15000, typing "120" gives 12000, which is within the balance
                // and large enough; typing "80" gives 8000, which hides the tip but keeps the
                // button disabled.
                details = currentAmount <= balance;
                largeAmount = currentAmount >= 10000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The tip shows only when the amount is over the balance or cannot be parsed.
            if (details) {
                moneyTipView.setVisibility(View.INVISIBLE);
            } else {
                moneyTipView.setVisibility(View.VISIBLE);
            }

            // All three conditions must hold together: within the balance, at least 10000 cents,
            // and early in the month.
            if (details && largeAmount&&earlyInMonth) {
                withdrawButton.setBackgroundResource(R.color.colorPrimaryV2);
                withdrawButton.setClickable(true);
            } else {
                withdrawButton.setBackgroundResource(R.color.shadow_color);
                withdrawButton.setClickable(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.textview_withdraw_all){
            // balance*100/10000.0F equals balance/100 in yuan, so 12345 fills "123.45", and
            // setting the text runs onTextChanged to re-check the button.
            moneyEdit.setText(""+ balance*100/10000.0F);
        } else if (v.getId() == R.id.image_change) {
            BindingAlipayActivity.start(this);
        }
    }

    //发起提现
    private void withdraw(String alipayAccount,String truePerson ,double money) {
        // The session uid fills the %d in the request path.
        int uid = ApiManager.getUserSession().getUid();

        Map<String, Object> params = new HashMap<>();
        params.put("alipay_account", alipayAccount);
        params.put("truename", truePerson);
        // Sent as whole cents, rounded to the nearest cent: 50.5 gives "5050".
        params.put("money", "" + Math.round(money * 100));
        // The response is parsed into WithdrawResult, and its RecordModel payload is what
        // WithdrawDetailsActivity receives.
        ApiManager.getDefaultRequest().requestTyped("post",
                ApiUrls.getApiUrl("artists/%d/withdraw", uid), params, null, WithdrawResult.class,
                new HttpService.ResponseCallback<WithdrawResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(WithdrawResult result) {
                        //统计地址钱包提现成功
                        StatUtil.trackEvent(null, "EVENT_ACTIVE_ME_ARTIST_ACCOUNT_WITHDRAW_SUCCESS");
                        WithdrawDetailsActivity.start(WithdrawActivity.this,"withdraw",result.getData());
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int code) {
                        ToastUtil.showToast(null, "提现失败：" + message);
                        return null;
                    }
                });
    }

    /**
     * This concrete subclass fixes the generic payload type so that requestTyped can parse a
     * RecordModel.
     */
    class WithdrawResult extends ResultModel<RecordModel> {
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code passes withdrawMoney back to the caller and
        // closes the form.
        if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("withdrawmoney", withdrawMoney);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Clicks within 2000 ms of the last accepted one are dropped and do not restart the timer. The
     * first click always passes because lastClickTime starts at 0. With clicks at t, t+1500 and
     * t+2500, the first and third run and the second is ignored.
     */
    public abstract class DebouncedClickListener implements View.OnClickListener{
        public static final int DEBOUNCE_INTERVAL = 2000;
        private long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            long time = Calendar.getInstance().getTimeInMillis();
            if (time-lastClickTime > DEBOUNCE_INTERVAL) {
                lastClickTime = time;
                onSingleClick(v);
            }
        }

        protected abstract void onSingleClick(View v);
    }
}

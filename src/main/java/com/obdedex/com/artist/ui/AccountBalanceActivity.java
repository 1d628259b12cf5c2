/*
 * Shows an artist's total earnings and withdrawable balance, fetched from the artists/{uid} API.
 * It routes to withdrawal, Alipay binding, the FAQ, earnings detail and withdrawal records.
 * onCreate starts the request and then builds the views, and updateAmounts, called from the
 * request callback, writes into the views that showLoading assigns. onResume requests again, so
 * the amounts refresh on every return to the screen. After a successful withdrawal the balance is
 * lowered locally from the result extra until the next load replaces it.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.artist.model.ArtistModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;

import java.text.DecimalFormat;

public class AccountBalanceActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Preference key read as a boolean. If it is missing or false, the withdraw button opens
     * BindingAlipayActivity instead of WithdrawActivity.
     */
    public static final String bindingAlipayStatusKey = "BINDING_ALIPAY_STATUS";
    private TextView earningsView;
    private TextView balanceView;

    private ArtistModel artist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty model so artist is non-null before any response, which the withdraw
        // click and onActivityResult rely on.
        artist = new ArtistModel();
        StatUtil.trackEvent(AccountBalanceActivity.this, "EVENT_ACTIVE_ME_ARTIST_ACCOUNT");
        loadArtist();
        showLoading();
    }

    private void showLoading(){
        setContentView(R.layout.activity_account_balance);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        TextView faqButton = (TextView) findViewById(R.id.text_faq);
        faqButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        faqButton.setOnClickListener(this);

        balanceView = (TextView)findViewById(R.id.text_balance);
        earningsView = (TextView) findViewById(R.id.text_earnings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadArtist();
    }

    private void updateAmounts(){
        if(artist != null){
            // Amounts are held in hundredths and divided by 100 before formatting. The pattern
            // groups thousands with commas and always prints two decimals: for example, 123456
            // gives 1,234.56 and 5 gives 0.05.
            DecimalFormat decimalFormat = new DecimalFormat("##,###,###,###,##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.

            earningsView.setText(getResources().getString(R.string.text_earnings) +" "+ decimalFormat.format(artist.getEarning() / 100.f));
            balanceView.setText(decimalFormat.format(artist.getBalance() / 100.f));
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }




    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountBalanceActivity.class));
    }

    public void onReturnsDetailedClicked(View view) {
        StatUtil.trackEvent(AccountBalanceActivity.this, "EVENT_ACTIVE_ME_ARTIST_INCOME");
        WebViewActivity.start(this, "收益明细", WebViewActivity.getEarningsDetailUrl());
    }

    public void onWithdrawalRecordClicked(View view) {
        StatUtil.trackEvent(AccountBalanceActivity.this, "EVENT_ACTIVE_ME_ARTIST_WITHDRAWRECORD");
        if(artist != null) {
            WithdrawalRecordActivity.start(this);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.btn_withdraw){
            if(PrefsUtil.getBooleanPref(this, bindingAlipayStatusKey, false)){
                WithdrawActivity.start(this, artist.getBalance());
            }else{
                BindingAlipayActivity.start(this);
            }
        }else if(resId == R.id.text_faq){
            WebViewActivity.start(this, "常见问题", WebViewActivity.getFaqUrl());
        }
    }

    private void loadArtist(){
        // A uid of 0 means no logged-in user, so no request is sent and the amounts keep their
        // previous text.
        int uid = ApiManager.getUserSession().getUid();
        if(uid == 0){
            return;
        }
        ApiManager.getDefaultRequest().requestTyped("get", ApiUrls.getApiUrl("artists/%d", uid), null, null, ArtistResult.class, new HttpService.ResponseCallback<ArtistResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(ArtistResult result) {
                if (artist == null) {
                    artist = new ArtistModel();
                }
                // A null result or null data keeps the previous model, so a bad response leaves
                // the shown amounts as they were.
                if (result != null && result.getData() != null) {
                    artist = result.getData();
                }
                if(artist != null) {
                    updateAmounts();
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errMessage, int errCode) {
                return null;
            }
        });
    }

    /**
     * A named subclass gives requestTyped a class object that carries the ArtistModel type
     * argument, which a generic class literal cannot do.
     */
    class ArtistResult extends ResultModel<ArtistModel> {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subtracts the withdrawmoney extra from the local balance and truncates to int. For
        // example, a balance of 10000 minus 2500.0 gives 7500. A missing extra defaults to 0 and
        // leaves the balance unchanged.
        if(requestCode == WithdrawActivity.REQUEST_CODE_WITHDRAW && Activity.RESULT_OK == resultCode){
            double withdrawMoney =data.getDoubleExtra("withdrawmoney",0);
            artist.setBalance((int) (artist.getBalance() - withdrawMoney));
            updateAmounts();
        }
    }
}

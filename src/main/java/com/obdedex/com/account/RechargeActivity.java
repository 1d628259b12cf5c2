/*
 * Shows a grid of recharge options loaded by ChargeSettingLoader and starts an Alipay payment when
 * one is tapped. onCreate asks for login, builds the grid and loading dialog, registers the
 * "alipay" payment source, then calls showLoading. showLoading fetches the option list and
 * refreshes the reward footer from the user session. The loader reports back through onRefresh2 or
 * onRefreshError, and both dismiss the dialog that loadChargeList showed. onDestroy cancels the
 * loader and unregisters the payment source that onCreate registered.
 */
package com.obdedex.com.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.adapter.ChargeAdapter;
import com.obdedex.com.account.adapter.GridDividerDecoration;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.ChargeSettingLoader;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.pay.AliPaySource;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线充值
 */
public class RechargeActivity extends BaseActivity2 implements PagedListLoader.PageCallback<ChargeModel>, BaseRecyclerAdapter.OnItemClickListener<ChargeModel> {
    private ChargeAdapter chargeAdapter;
    /**
     * Shared by list loading and payment; its cancel listener finishes the whole activity.
     */
    ProgressDialog loadingDialog;
    ChargeSettingLoader request;
    private TextView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        StatusBarCompat.setStatusBarTranslucent(this);

        LoginDialog loginDialog = new LoginDialog(this);
        // 登录取消后关闭Activity
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        loginDialog.showIfNotLoggedIn();
        // The callback is set after showIfNotLoggedIn; a result with a null name calls showLoading
        // again, so the list and footer are reloaded.
        loginDialog.setCallback(new LoginDialog.LoginResultListener() {
            @Override
            public void onLoginResult(String name) {
                if (name == null) {
                    showLoading();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        MyGridLayoutManager layout = new MyGridLayoutManager(null, 2);
        recyclerView.setLayoutManager(layout);
        // The 11dp gap is converted to pixels for the current screen density before the decoration
        // uses it.
        recyclerView.addItemDecoration(new GridDividerDecoration(DensityUtil.dip2px(this, 11)));
        loadingDialog = new ProgressDialog(this);
        // Cancelling the loading dialog closes the screen rather than just hiding the spinner,
        // whether it was shown for the list or for a payment.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        chargeAdapter = new ChargeAdapter(this);
        recyclerView.setAdapter(chargeAdapter);
        chargeAdapter.setOnItemClickListener(this);

        request = new ChargeSettingLoader();
        // The "alipay" key must match the one passed to charge in onItemClick2 and to
        // unregisterSource in onDestroy.
        PaymentManager.getInstance().registerSource("alipay", new AliPaySource());
        footerView = (TextView) findViewById(R.id.footerView);
        TextView seeArgument = (TextView) findViewById(R.id.seeArgument);
        seeArgument.getPaint().setUnderlineText(true); // 下划线

        showLoading();
    }

    /**
     * Fills the footer at once from the cached user, then refreshes the user info and fills it
     * again when the reply arrives; the handler ignores the reply string and returns no follow-up
     * request.
     */
    private void showLoading() {
        loadChargeList();
        updateFooter();
        ApiManager.getUserSession().refreshUserInfo(new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String s) {
                updateFooter();
                return null;
            }
        });
    }

    private void updateFooter() {
        // Falls back to "0" when the session has no user; the value is inserted into the
        // text_recharge_task_reward format string.
        UserModel userInfo = ApiManager.getUserSession().getUser();
        String rewardGold = "0";
        if (userInfo != null) {
            rewardGold = userInfo.getRewardGold();
        }
        footerView.setText(String.format(getString(R.string.text_recharge_task_reward), rewardGold));
    }

    private void loadChargeList() {
        // The dialog is dismissed by onRefresh2 or onRefreshError when the loader answers.
        loadingDialog.show();
        request.load(this);

    }

    private void fillChargeList() {
        ArrayList<ChargeModel> list = new ArrayList<>();
        list.add(new ChargeModel(6,6));
        list.add(new ChargeModel(25,30));
        list.add(new ChargeModel(50,70));
        list.add(new ChargeModel(98,150));
        list.add(new ChargeModel(308,400));
        list.add(new ChargeModel(618,999));

        chargeAdapter.setData(list);
        loadingDialog.dismiss();
        request.load(this);
    }


    @Override
    public void onRefresh2(List<ChargeModel> list) {
        loadingDialog.dismiss();
        // Replaces the adapter's whole data set with the loaded list.
        chargeAdapter.setData(list);
    }

    @Override
    public void onRefreshError(String error, int code) {
        ToastUtil.showError(this, error, code);
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending charge-setting load before the activity goes away.
        request.cancel();
        PaymentManager.getInstance().unregisterSource("alipay");
        super.onDestroy();
    }



    @Override
    public void finish() {
        super.finish();
        // No enter animation and a slide out to the right; placing it in finish gives every exit
        // path, including the cancel listeners, the same animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public void onAgreementClick(View view) {
    }

    public void onGetCoinClick(View view) {
    }

    /**
     * Shows the loading dialog and charges the tapped ChargeModel through the "alipay" source;
     * both callbacks dismiss the dialog.
     */
    @Override
    public void onItemClick2(ChargeModel item, int position) {
        loadingDialog.show();
        PaymentManager.getInstance().charge(this, "alipay", item, new PaymentManager.PayCallback<String>() {
            @Override
            public void onSuccess(String source, String model) {
                // Success is reported only when model is null; any non-null model counts as a
                // failed payment.
                if (model == null) {
                    showPayResult(true);
                }else {
                    showPayResult(false);
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String errorCode, String errorMsg, int code) {
                showPayResult(false);
                // showPayResult(false) has already shown msg_pay_failed; this adds errorMsg, or
                // the same failure text again when errorMsg is null.
                ToastUtil.showText(RechargeActivity.this, errorMsg == null ? getString(R.string.msg_pay_failed) : errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    protected void showPayResult(boolean isSuccess) {
        if (isSuccess) {
            ToastUtil.showText(this, getString(R.string.msg_pay_success));
        }else {
            ToastUtil.show(this, R.string.msg_pay_failed);
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
        overridePendingTransition(0,R.anim.slide_right_out);
    }
}

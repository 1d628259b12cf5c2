/*
 * Shows a modal pay dialog that lets the user pick Alipay or WeChat Pay and then buy one resource
 * for one user id. The uid and resource id arrive as fragment arguments from newInstance and are
 * read in onCreate. onCreate registers both pay sources with the shared PayService under the keys
 * "alipay" and "wxpay", and onDestroy unregisters them. The chosen key is kept in mPaySource and
 * passed to buyResource when the pay button is clicked. A successful payment dismisses the dialog,
 * notifies the PayCallback and saves the key so the same method is preselected next time.
 */
package com.obdedex.com.pay.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdedex.com.R;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.pay.AliPaySource;
import com.obdedex.com.api.service.pay.PayService;
import com.obdedex.com.api.service.pay.WXPaySource;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.log.Lg;

import java.util.Calendar;

/**
 * 支付弹层
 */
public class PayDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String RES_ID = "res_id";
    public static final String UID = "uid";
    public static final String PATTERN_OF_PAYMENT = "PATTERN_OF_PAYMENT";
    public static final String TAG = "PayDialogFragment";
    /**
     * Resource to buy, read from the arguments under RES_ID; it stays null if no arguments were
     * set.
     */
    private String mResId;
    private int mUid;
    private HttpClient.Task mPayTask;
    private View mAliPay;
    private View mWeixinPay;
    /**
     * Key of the chosen pay source; it must be one of the keys registered in onCreate.
     */
    private String mPaySource;
    /**
     * Plain field, not stored in the arguments, so a fragment recreated by the system has no
     * callback until setPayCallback is called again.
     */
    private PayCallback mCallbacks;
    /**
     * Progress overlay shown while a payment runs; it is null until onViewCreated runs, hence the
     * null checks elsewhere.
     */
    private View mMaskView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_noAnimation);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUid = bundle.getInt(UID);
            mResId = bundle.getString(RES_ID);
        }
        // These keys are the same strings that onViewCreated and onClick store in mPaySource and
        // that onDestroy unregisters.
        PayService.getInstance().registerPaySource("alipay", new AliPaySource());
        PayService.getInstance().registerPaySource("wxpay", new WXPaySource(getActivity().getApplicationContext(), "WX_APP_ID_PLACEHOLDER"));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides a progress mask still left visible when the fragment resumes.
        if (mMaskView!=null)
        mMaskView.setVisibility(View.GONE);

    }

    /**
     * Arguments go into a Bundle rather than fields, because Android restores fragment arguments
     * when it recreates the fragment.
     */
    public static PayDialogFragment newInstance(int uid, String resId) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(UID, uid);
        bundle.putString(RES_ID, resId);
        fragment.setArguments(bundle); // 绑定参数
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pay_close).setOnClickListener(this);
        mWeixinPay = view.findViewById(R.id.weixin_pay);
        mWeixinPay.setOnClickListener(this);
        mAliPay = view.findViewById(R.id.alipay);
        mAliPay.setOnClickListener(this);
        mMaskView = view.findViewById(R.id.progressMask);
        view.findViewById(R.id.payment).setOnClickListener(mClickListener);
        // Any saved value other than "wxpay" preselects Alipay, while a missing (null) value or
        // "wxpay" preselects WeChat Pay.
        String payment = PrefrenceUtil.getValue(getContext(), PATTERN_OF_PAYMENT, null);
        if (payment != null && !TextUtils.equals("wxpay", payment)) {
            mPaySource = "alipay";
            mAliPay.setSelected(true);
        }else{
            mPaySource = "wxpay";
            mWeixinPay.setSelected(true);
        }

    }

    /**
     * The pay button goes through this throttled listener, so a second tap within two seconds
     * cannot start a second buyResource call.
     */
    private NoDoubleClickListener mClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            if (v.getId() == R.id.payment) {
                // The mask is shown first and then faded to full opacity over 240 ms, covering the
                // dialog while the request runs.
                mMaskView.setVisibility(View.VISIBLE);
                mMaskView.animate().alpha(1.0f).setDuration(240).start();
                mPayTask = PayService.getInstance().buyResource(getActivity(), mResId, mUid, mPaySource, new PayService.PayCallback<String>() {
                    @Override
                    public void onPayComplete(String type, String result) {
                        // Success closes the dialog before notifying the caller, and only then
                        // saves the method used as the new default.
                        dismissAllowingStateLoss();
                        if (mCallbacks != null) {
                            mCallbacks.onPaySuccess(type, result);
                        }
                        PrefrenceUtil.setValue(getContext(), PATTERN_OF_PAYMENT, mPaySource);
                        Lg.i(TAG, "支付成功");                    }

                    @Override
                    public void onPayError(String type, String msg, int code) {
                        // On failure the dialog stays open and the mask is hidden, so the user can
                        // switch method and try again.
                        if (mMaskView!=null){
                            mMaskView.setVisibility(View.GONE  );
                        }
                        if (mCallbacks != null) {
                            mCallbacks.onPsyError(type, msg, code);
                        }
                        Lg.i(TAG, "支付失败"+msg);

                    }
                });
            }
        }

    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) { // 设置 dialog 出现和退场动画
            window.setWindowAnimations(R.style.fadeAnimation);
        }
        // With the dialog not cancelable, back presses and outside touches do not close it, so the
        // close button is the only way out.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // These calls undo the registrations made in onCreate. The last started pay task is also
        // cancelled, so its request does not outlive the fragment.
        PayService.getInstance().unregisterPaySource("alipay");
        PayService.getInstance().unregisterPaySource("wxpay");
        if (mPayTask != null) {
            mPayTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_close:
                cancel();
                break;
            case R.id.alipay:
                mAliPay.setSelected(true);
                // The pay source key is read from the clicked view's tag, and the other option is
                // deselected so only one stays selected.
                mPaySource = (String) v.getTag();
                mWeixinPay.setSelected(false);
                break;
            case R.id.weixin_pay:
                mWeixinPay.setSelected(true);
                mPaySource = (String) v.getTag();
                mAliPay.setSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void setPayCallback(PayCallback payStatus) {
        mCallbacks = payStatus;
    }

    public interface PayCallback {
        void onPaySuccess(String type, String result);
        void onPsyError(String type, String msg, int code);
    }

    /**
     * Drops clicks that come within MIN_CLICK_DELAY_TIME ms of the last accepted one. The check is
     * strict: after a click at time t, one at t+2000 is dropped and one at t+2001 passes. Since
     * lastClickTime starts at 0, the first click always passes.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        public static final int MIN_CLICK_DELAY_TIME = 2000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}

/*
 * Full-screen, non-cancelable payment dialog that lets the user pick the "wxpay" or "alipay"
 * source and then starts a purchase. onCreate reads uid and resId from the arguments and registers
 * both sources with the PaymentManager singleton. onDestroy unregisters them, cancels any pending
 * request or delegate and clears the callback field. The pay button shows a progress mask and
 * either hands off to a PaymentDelegate, if one was set, or calls purchaseResource directly.
 * Results return through callback, which notifies the optional PayResultListener and, on success,
 * saves the chosen method as the default for next time.
 */
package com.obdedex.com.pay;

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
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.pay.AliPaySource;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.api.service.pay.WxPaySource;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;

import java.util.Calendar;

public class PayDialogFragment extends FullScreenDialogFragment implements View.OnClickListener{
    public static final String KEY_UID = "uid";

    public static final String TAG = "PayDialogFragment";

    public static final String KEY_RES_ID = "res_id";

    public static final String KEY_PATTERN_OF_PAYMENT = "PATTERN_OF_PAYMENT";

    /**
     * Filled from the arguments in onCreate; without arguments uid stays 0 and resId null.
     */
    int uid;

    String resId;

    /**
     * Holds a source key, "wxpay" or "alipay". It is set in onViewCreated from the saved
     * preference and changed by the selection clicks.
     */
    String paymentMethod;

    View progressMask;

    private PayResultListener resultListener;

    private View weixinView;

    private View alipayView;

    /**
     * Kept only so onDestroy can cancel it; it is set only on the path without a delegate.
     */
    HttpService.RequestHandle request;

    PaymentDelegate paymentDelegate;

    PaymentManager.PayCallback<String> callback = new PaymentManager.PayCallback<String>() {
        @Override
        public void onSuccess(String s, String s1) {
            if (resultListener != null) {
                resultListener.onPaySuccess(s, s1);
            }
            // The method is stored only after success, so the next onViewCreated preselects the
            // one that last worked.
            PrefsUtil.putStringPref(getContext(), KEY_PATTERN_OF_PAYMENT, paymentMethod);
            LogHelper.Logger.log(TAG, "支付成功");
            dismissAllowingStateLoss();
        }

        @Override
        public void onError(String s, String s1, int i) {
            // Hiding the mask lets the user try again; the null check covers a result arriving
            // when the view was never set up.
            if (progressMask != null) {
                progressMask.setVisibility(View.GONE);
            }
            if (resultListener != null) {
                resultListener.onPayFailure(s, s1, i);
            }

            // Only code -2 closes the dialog; any other failure leaves it open for another
            // attempt.
            if (i == -2) {
                dismissAllowingStateLoss();
            }
            LogHelper.Logger.log(TAG, "支付失败" + s1);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_noAnimation);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getInt(KEY_UID);
            resId = bundle.getString(KEY_RES_ID);
        }
        // These keys must match the paymentMethod values and the keys unregistered in onDestroy.
        PaymentManager.getInstance().registerSource("alipay", new AliPaySource());
        PaymentManager.getInstance().registerSource("wxpay", new WxPaySource(getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a mask still showing from before a pause, since a result may not have arrived.
        if (progressMask != null) {
            progressMask.setVisibility(View.GONE);
        }
    }

    public static PayDialogFragment newInstance(int uid, String resId){
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UID, uid);
        bundle.putString(KEY_RES_ID, resId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pay_close).setOnClickListener(this);
        weixinView = view.findViewById(R.id.weixin_pay);
        weixinView.setOnClickListener(this);
        alipayView = view.findViewById(R.id.alipay);
        alipayView.setOnClickListener(this);
        progressMask = view.findViewById(R.id.progressMask);
        // The pay button uses the debounced listener instead of this, so repeated taps cannot
        // start parallel payments.
        view.findViewById(R.id.payment).setOnClickListener(payClickListener);

        String pattern = PrefsUtil.getStringPref(getContext(), KEY_PATTERN_OF_PAYMENT, null);
        // A missing preference or "wxpay" selects wxpay; any other stored value selects alipay.
        if (pattern == null || TextUtils.equals("wxpay", pattern)) {
            paymentMethod = "wxpay";
            weixinView.setSelected(true);
        } else {
            paymentMethod = "alipay";
            alipayView.setSelected(true);
        }
    }

    private DebouncedClickListener payClickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            if (v.getId() == R.id.payment) {
                progressMask.setVisibility(View.VISIBLE);
                progressMask.animate().alpha(1.0f).setDuration(240L).start();
                // A delegate, when present, replaces the built-in purchase, and request then stays
                // null.
                if (paymentDelegate != null) {
                    paymentDelegate.startPayment(paymentMethod, callback);
                } else {
                    request = PaymentManager.getInstance().purchaseResource(getActivity(), resId, uid, paymentMethod, callback);
                }
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.fadeAnimation);
        }
        // With cancel disabled, back presses and outside touches do nothing, leaving the close
        // button as the way out in this code.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        PaymentManager.getInstance().unregisterSource("alipay");
        PaymentManager.getInstance().unregisterSource("wxpay");
        if (request != null) {
            request.cancel();
        }
        // Nulling the field drops only this reference; anything already handed the callback still
        // holds the same object.
        callback = null;
        if (paymentDelegate != null) {
            paymentDelegate.cancel2();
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
                alipayView.setSelected(true);
                // The method comes from the clicked view's tag, so the layout tags must be Strings
                // that equal the registered keys.
                paymentMethod = (String) v.getTag();
                weixinView.setSelected(false);
                break;
            case R.id.weixin_pay:
                weixinView.setSelected(true);
                paymentMethod = (String) v.getTag();
                alipayView.setSelected(false);
                break;
        }
    }

    public void setPaymentDelegate(PaymentDelegate delegate) {
        this.paymentDelegate = delegate;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    public interface PayResultListener {
        void onPaySuccess(String resId, String price);
        void onPayFailure(String resId, String price, int errorCode);
    }

    public interface  PaymentDelegate {
        /**
         * 重写支付流程
         * @param payMethod
         * @param callback
         */
        void startPayment(String payMethod, PaymentManager.PayCallback<String> callback);

        /**
         * 对话框销毁时调用,取消支付请求
         */
        void cancel2();
    }


    /**
     * Inner class tied to its fragment; it passes a click on only if more than MIN_CLICK_INTERVAL
     * milliseconds have passed since the last accepted one.
     */
    public abstract class DebouncedClickListener implements View.OnClickListener {

        public static final int MIN_CLICK_INTERVAL = 2000;

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: a click accepted at t=1000 makes a click at t=2500 ignored (gap 1500) and
            // one at t=3001 accepted (gap 2001). Rejected clicks do not move lastClickTime.
            if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        protected abstract void onDebouncedClick(View v);
    }
}

/*
 * Drives the server side of a print order. createOrder posts the order fields to api/print/create
 * and stores the returned order id on the order, requestPay asks /api/print/pay for payment data,
 * and showPayDialog opens a PayDialogFragment whose payment delegate is a PrintOrderPayPresenter.
 * The presenter runs requestPay on the io scheduler, handles the reply on the main thread, caches
 * it per pay type and hands it to PaymentManager. Both requests go through executeSync and report
 * failures by throwing RuntimeException.
 */
package com.obdedex.com.print.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
    private static final String TAG = "OrderUtil";


    /**
     * If the order already has an id, it is returned with no request, so repeated calls do not
     * create duplicate orders. Otherwise a failure throws a RuntimeException whose message is the
     * server msg when code is not 200, or one of the fixed texts for network error, data error,
     * parse error or missing order id.
     */
    public static String createOrder(Order order,String printJson){
        // 后台创建订单
        if(!TextUtils.isEmpty(order.getOrderId())){
            return order.getOrderId();
        }
        Map<String,Object> params = new HashMap<>();
        params.put("res_id",order.getResId());
        params.put("page_num_id",order.getPageNumId());
        params.put("amount",order.getAmount());
        params.put("price",order.getPrice());
        params.put("freight",order.getFreight());
        params.put("name",order.getName());
        params.put("phone",order.getPhone());
        params.put("province",order.getProvince());
        params.put("city",order.getCity());
        params.put("area",order.getArea());
        params.put("address",order.getAddress());
        // The caller's print JSON string is sent as-is in the print_json field.
        params.put("print_json",printJson);
        params.put("book_page_num",order.getBookPageNum());
        String url = ApiUrls.buildFormattedUrl(null, "api/print/create");

        HttpService.HttpResponse res = ApiManager.getRequest((String) null).executeSync("post", url, params, null);
        if (res.isSuccess()) {
            String text = res.getText();
            try {
                JSONObject json = new JSONObject(text);
                // optInt yields 0 when code is absent, so a reply without a code is treated as a
                // failure.
                int code = json.optInt("code");
                if (code != 200) {
                    throw new RuntimeException(json.optString("msg"));
                }
                JSONObject data = json.optJSONObject("data");
                String orderId = data.optString("order_id");
                // optString returns an empty string for a missing order_id, so this check also
                // covers an absent field.
                if(TextUtils.isEmpty(orderId)){
                    throw new RuntimeException("创建订单失败");
                }
                // Storing the id on the order is what makes a later call return early.
                order.setOrderId(orderId);
                return orderId;
            } catch (JSONException e) {
                throw new RuntimeException("解析数据异常",e);
            }

        } else if (res.error != null) {
            throw new RuntimeException("网络异常", res.error);
        } else {
            throw new RuntimeException("数据异常");
        }
    }

    /**
     * Returns the Gson-parsed reply on success, throws on a network error, and returns null for an
     * unsuccessful response without an error; the presenter checks the reply's code and message
     * itself.
     */
    private static PayOrderModel requestPay(String orderId,String payType){
        HashMap<String, Object> payParams = new HashMap<>();
        payParams.put("pay_type", payType);
        payParams.put("order_id", orderId);
        String url = ApiUrls.buildFormattedUrl(null, "/api/print/pay");
        HttpService.HttpResponse res = ApiManager.getRequest((String) null).executeSync("post", url, payParams, null);
        if (res.isSuccess()) {
            String text = res.getText();
            PayOrderModel payOrder = GsonProvider.getGson().fromJson(text, PayOrderModel.class);
            return payOrder;
        } else if (res.error != null) {
            throw new RuntimeException("网络异常", res.error);
        }
        return null;
    }

    public static PayDialogFragment showPayDialog(AppCompatActivity activity,
                                                  String orderId,
                                                  PayDialogFragment.PayResultListener resultListener,
                                                  DialogInterface.OnCancelListener cancelListener){

        // The dialog is created with the id of the current session user.
        PayDialogFragment payDialogFragment = PayDialogFragment.newInstance(ApiManager.getUserSession().getUser().getId(), null);
        // A new presenter is made for each dialog, so its per-pay-type cache lasts only as long as
        // this dialog.
        payDialogFragment.setPaymentDelegate(new PrintOrderPayPresenter(activity,orderId));//设置订单对象的代理
        payDialogFragment.setResultListener(resultListener);//设置结果回调接口
        payDialogFragment.setCancelListener(cancelListener);
        payDialogFragment.show(activity.getSupportFragmentManager(), "print-order-pay");
        return payDialogFragment;
    }

    /**
     * Payment delegate for one order: startPayment fetches or reuses payment data for the chosen
     * pay type and starts the payment, and cancel2 stops a pending fetch. paySubscription holds
     * the fetch in flight.
     */
    public static class PrintOrderPayPresenter implements PayDialogFragment.PaymentDelegate{
        private Subscription paySubscription;
        private Activity activity;
        /**
         * Keyed by pay type and filled only after a reply with code 200, so retrying the same type
         * skips the server.
         */
        private Map<String,PayOrderModel> payModelCache;
        private PaymentManager.PayCallback<String> callback;
        private String orderId;


        public PrintOrderPayPresenter(Activity activity, String orderId) {
            this.activity = activity;
            this.orderId = orderId;
            payModelCache = new HashMap<>();
        }

        @Override
        public void startPayment(final String payType, PaymentManager.PayCallback<String> callback) {
            // The field, not the parameter, is read when the reply arrives, so cancel2 clearing it
            // stops the payment from starting.
            this.callback = callback;
            PayOrderModel payOrder = payModelCache.get(payType);
            if(payOrder != null) {
                PaymentManager.getInstance().pay(activity, payOrder, payType, this.callback);
                return;
            }
            // Dropping the earlier fetch means only the reply for the most recent pay type is
            // acted on.
            if (paySubscription != null) {
                paySubscription.unsubscribe();
            }
            // A RuntimeException thrown by requestPay here is routed by RxJava to onError, whose
            // toast then shows that exception's message.
            paySubscription = Observable.unsafeCreate(new Observable.OnSubscribe<PayOrderModel>() {
                @Override
                public void call(Subscriber<? super PayOrderModel> subscriber) {
                    PayOrderModel payOrder = OrderUtil.requestPay(orderId, payType);
                    subscriber.onNext(payOrder);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PayOrderModel>() {
                @Override
                public void onCompleted() {
                    // Clearing the field lets the next startPayment skip unsubscribing a finished
                    // fetch.
                    paySubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    paySubscription = null;
                    ToastUtil.show(null, e.getLocalizedMessage());
                    LogHelper.Logger.error(TAG,"PrintOrderPayPresenter.OnPay",e);
                }

                @Override
                public void onNext(PayOrderModel payOrder) {
                    // A null reply comes from an unsuccessful response without an error, and is
                    // shown as an order-placement failure.
                    if (payOrder == null) {
                        ToastUtil.show(null, "下单失败");
                        return;
                    }
                    // Failed replies are not cached, so the next tap on this pay type asks the
                    // server again.
                    if (payOrder.getCode() != 200) {
                        ToastUtil.show(null, payOrder.getMessage());
                        return;
                    }

                    // A null callback means cancel2 ran while the fetch was pending; the reply is
                    // then dropped without caching.
                    if (PrintOrderPayPresenter.this.callback == null) {
                        return;
                    }
                    payModelCache.put(payType, payOrder);
                    PaymentManager.getInstance().pay(activity, payOrder, payType, PrintOrderPayPresenter.this.callback);
                }
            });
        }

        @Override
        public void cancel2() {
            // The cache is kept, so a later startPayment on this presenter can still reuse earlier
            // replies.
            if (paySubscription != null && !paySubscription.isUnsubscribed()) {
                paySubscription.unsubscribe();
            }
            callback = null;
        }
    }
}

/*
 * Loads one print order and acts on it: copying its id, cancelling, paying, confirming receipt and
 * opening the FAQ page. Each server action sends a blocking request on the io scheduler, handles
 * the answer on the main thread, and on success changes the held order's status locally and hands
 * the order to the callback's onOrderLoaded, so the screen redraws without a reload. The held
 * order comes from setOrder or a finished loadOrder and is shared by every action. release should
 * be called when the screen goes away.
 */
package com.obdedex.com.print.order.controller;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.order.OrderUtil;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailController {
    Context context;
    OrderDetailCallback listener;

    /**
     * Called for a freshly loaded order and again after each successful cancel, payment or receipt
     * confirmation, with the same order object carrying its new status.
     */
    public interface OrderDetailCallback{
        void onOrderLoaded(Order order);
    }

    public OrderDetailController(Context context,OrderDetailCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private Order order;
    public void setOrder(Order order){
        this.order = order;
    }

    private Subscription loadSubscription;

    /**
     * A load still in flight is unsubscribed first, so only the latest order id can reach the
     * listener. A failed load shows a toast and leaves the listener untouched.
     */
    public void loadOrder(final String orderId){
        if(loadSubscription != null && !loadSubscription.isUnsubscribed()){
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<Order>() {
            @Override
            public void call(Subscriber<? super Order> subscriber) {
                ResultModel<Order> result = fetchOrder(orderId);
                // The body's code must be 200. An HTTP failure arrives here as a null result from
                // fetchOrder and takes the same error path.
                if (result != null && result.getCode() == 200){
                    subscriber.onNext(result.getData());
                }else{
                    subscriber.onError(new RuntimeException());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Order>() {
            @Override
            public void onCompleted() {
                // Cleared only on success. After onError, RxJava's subscriber wrapper unsubscribes
                // and skips onCompleted, so the field keeps a finished subscription that the
                // isUnsubscribed check in the next call passes over.
                loadSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showText(null,"数据加载失败");
            }

            @Override
            public void onNext(Order order) {
                if (listener != null){
                    listener.onOrderLoaded(order);
                    // The order is stored only while a listener is set, so after release a load no
                    // longer changes the held order.
                    OrderDetailController.this.order = order;
                }
            }
        });
    }

    /**
     * Blocks on the network, so it must run off the main thread, as loadOrder does. The TypeToken
     * keeps the generic Order type for Gson, which a plain class literal would lose.
     */
    public ResultModel<Order> fetchOrder(String orderId){
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get",
                ApiUrls.buildFormattedUrl(null,"/api/print/order/"+orderId),null,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ResultModel<Order>>(){}.getType());
    }

    /**
     * Needs the held order to be set first, by setOrder or a finished load.
     */
    public void copyOrderId() {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(order.getOrderId());
        ToastUtil.showRes(null,R.string.text_copy_success);
    }

    public void confirmCancel() {
        // The neutral button confirms and the positive button only closes the dialog, so
        // cancelOrder runs only after the user agrees.
        new CustomDialog(context).setMessage("确认取消该订单？")
                .setNeutralButton(R.string.text_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private Subscription cancelSubscription;

    /**
     * Follows the same steps as loadOrder: any earlier cancel request is dropped, the post runs on
     * io, and the result is handled on the main thread.
     */
    private void cancelOrder() {
        if(cancelSubscription != null && !cancelSubscription.isUnsubscribed() ){
            cancelSubscription.unsubscribe();
        }
        cancelSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultModel<String> response = postCancelOrder();
                if(response != null && response.getCode() == 200){
                    subscriber.onNext(response.getData());
                }else{
                    subscriber.onError(new RuntimeException("网络请求失败"));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                cancelSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showText(null,context.getString(R.string.text_order_cancel_fail));
            }

            @Override
            public void onNext(String s) {
                // status after a successful cancellation
                order.setStatus(5);
                if (listener != null){
                    // The listener gets the locally updated order rather than a fresh copy from
                    // the server.
                    listener.onOrderLoaded(order);
                }

            }
        });
    }
    /**
     * Without a held order the post is sent with no order_id. The path has no leading slash,
     * unlike the one in fetchOrder.
     */
    public ResultModel<String> postCancelOrder(){
        Map<String,Object> params = new HashMap<>();
        if (order != null){
            params.put("order_id", order.getOrderId());
        }

        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("post",
                ApiUrls.buildFormattedUrl(null,"api/print/order/cancel"),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ResultModel<String>>(){}.getType());
    }

    public void showOrderDialog() {
        if (order == null){
            return;
        }
        // The cast needs the context to be an AppCompatActivity. Cancelling the pay dialog does
        // nothing.
        OrderUtil.showPayDialog((AppCompatActivity) context, order.getOrderId(), new PayDialogFragment.PayResultListener() {
            @Override
            public void onPaySuccess(String s, String s1) {
                // status after a successful payment
                order.setStatus(2);
                // The status changes even when no listener is left, but only a listener learns of
                // it.
                if (listener != null){
                    listener.onOrderLoaded(order);
                }
            }

            @Override
            public void onPayFailure(String s, String s1, int i) {
                ToastUtil.showText(null,s1);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private CustomDialog confirmDialog;
    private Subscription confirmSubscription;
    public void showConfirmReceipt() {
        // The dialog is built once and reused. An open one is dismissed before it is shown again,
        // and its confirm listener is set again on each call.
        if(confirmDialog == null){
            confirmDialog = new CustomDialog(context);
            confirmDialog.setMessage("确认已收到货了吗？\n该操作完成后将不可撤销");
            confirmDialog.setPositiveButton(R.string.text_cancel,null);
        }else{
            confirmDialog.dismiss();
        }
        confirmDialog.setNeutralButton("确认收货", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doConfirmReceipt();
            }
        });
        confirmDialog.show();
    }

    private void doConfirmReceipt(){
        if(confirmSubscription != null && !confirmSubscription.isUnsubscribed()){
            confirmSubscription.unsubscribe();
        }
        confirmSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultModel<String> response = postConfirmReceipt();
                if (response != null && response.getCode() == 200){
                    subscriber.onNext(response.getData());
                }else{
                    subscriber.onError(new RuntimeException());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // Cleared only after success, as in loadOrder.
                confirmSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showText(null,"确认收货失败");
            }

            @Override
            public void onNext(String s) {
                // Here the status changes only while a listener is set, unlike after payment.
                if (listener != null){
                    // status after the receipt is confirmed
                    order.setStatus(4);
                    listener.onOrderLoaded(order);
                }
            }
        });
    }

    /**
     * Unlike postCancelOrder, this needs a held order and reads its id without a check. The raw
     * ResultModel return is assigned unchecked to ResultModel<String> in doConfirmReceipt.
     */
    private ResultModel postConfirmReceipt() {
        Map<String,Object> params = new HashMap<>();
        params.put("order_id", order.getOrderId());
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("post",
                ApiUrls.buildFormattedUrl(null,"api/print/order/conform"),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ResultModel<String>>(){}.getType());

    }

    /**
     * Unsubscribing drops any answer still to come, so no callback reaches a screen that has gone.
     * Dropping the listener also silences later pay results.
     */
    public void release() {
        if(cancelSubscription != null){
            cancelSubscription.unsubscribe();
        }
        if (confirmSubscription != null){
            confirmSubscription.unsubscribe();
        }
        if(loadSubscription != null){
            loadSubscription.unsubscribe();
        }
        if (listener != null){
            listener = null;
        }
    }

    public void callService() {
        // Opens the FAQ path in the web view, titled with the common-problem string.
        WebHelper.openWebView(context, context.getString(R.string.text_common_problem), "/shop/print/FAQ?showNav=1");
    }
}

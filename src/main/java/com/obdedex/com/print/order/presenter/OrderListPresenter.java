/*
 * Loads the signed-in user's print orders for a list screen and runs the actions offered on each
 * order: cancel, confirm receipt and pay. Each network call is a blocking HTTP request made inside
 * an RxJava Observable on the io scheduler. Its result is handled on the Android main thread and
 * passed to an OrderListCallback or shown as a toast. Refresh and load-more share listSubscription
 * and pageNum, so starting either one unsubscribes any list request still pending. Cancel, confirm
 * and a successful payment each end by calling refreshOrders.
 */
package com.obdedex.com.print.order.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.order.OrderUtil;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
public class OrderListPresenter {

    /**
     * Receives list results on the main thread: onRefresh replaces the list (null after a failed
     * refresh), onLoadMore appends a page, and onEmpty reports a refresh that returned no orders.
     */
    public interface OrderListCallback {
        void onRefresh(List<Order> orderList);
        void onLoadMore(List<Order> orderList);
        void onEmpty();
    }

    /**
     * Set in the constructor and cleared by release; every list subscriber checks it for null
     * before use.
     */
    private OrderListCallback callback;

    /**
     * Used to build the cancel dialog and, in showOrderDialog, cast to AppCompatActivity, so
     * payment needs the presenter built with such an activity.
     */
    Context context;
    public OrderListPresenter(Context context,OrderListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * pageNum counts pages already requested by load-more. fetchOrderPage raises it before each
     * request, so successive load-more calls ask for pages 1, 2, 3, each of pageSize (20) orders.
     * A refresh sets it back to 0 and a failed load-more takes its page back.
     */
    int pageNum = 0;
    int pageSize = 20;

    public void refreshOrders(){
        // Dropping the earlier list request keeps a slow load-more from delivering its page after
        // this refresh has started.
        if (listSubscription != null && !listSubscription.isUnsubscribed()){
            listSubscription.unsubscribe();
        }
        // Resets paging so the next load-more asks for page_num 1; the refresh request itself
        // sends no paging parameters.
        pageNum = 0;
        listSubscription = Observable.create(new Observable.OnSubscribe<List<Order>>() {
            @Override
            public void call(Subscriber<? super List<Order>> subscriber) {
                ListResultModel<Order> response = fetchOrderList();
                // If the body carries no data, nothing is emitted: the callback hears neither a
                // list nor onEmpty, and only onCompleted runs.
                if (response.getData() != null){
                    response.getData().getDataList();
                    subscriber.onNext(response.getData().getDataList());
                }
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Order>>() {
            @Override
            public void onCompleted() {
                // Clearing the field on completion lets the next list call skip the unsubscribe
                // step.
                listSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                // A failed refresh reaches onRefresh as a null list, which keeps it distinct from
                // onEmpty.
                ToastUtil.showRes(null, R.string.text_load_fail);
                if (callback != null){
                    callback.onRefresh(null);
                }
            }

            @Override
            public void onNext(List<Order> orders) {
                if (callback != null){
                    // An empty list goes to onEmpty rather than to onRefresh.
                    if (orders.size() > 0){
                        callback.onRefresh(orders);
                    } else {
                        callback.onEmpty();
                    }

                }
            }
        });
    }

    /**
     * Requests the next page and hands it to onLoadMore. An empty page or a body without data
     * emits nothing, so the callback is not called, and pageNum keeps its raised value.
     */
    public void loadMoreOrders(){
        if (listSubscription != null && !listSubscription.isUnsubscribed()){
            listSubscription.unsubscribe();
        }
        listSubscription = Observable.create(new Observable.OnSubscribe<List<Order>>() {
            @Override
            public void call(Subscriber<? super List<Order>> subscriber) {
                // fetchOrderPage raises pageNum here, on the io thread, before the request is
                // sent.
                ListResultModel<Order> response = fetchOrderPage();
                if (response.getData() != null){
                    if(response.getData().getDataList().size() > 0){
                        subscriber.onNext(response.getData().getDataList());
                    }

                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Order>>() {
            @Override
            public void onCompleted() {
                listSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                // Failure only shows a toast and the callback is not told. pageNum is stepped
                // back, so the next load-more asks for the failed page again.
                pageNum -= 1;
                ToastUtil.showRes(null, R.string.text_load_fail);
            }

            @Override
            public void onNext(List<Order> orders) {
                if (callback != null){
                    callback.onLoadMore(orders);
                }
            }
        });
    }

    /**
     * Builds the paged query for the user's list. With pageNum 0 after a refresh, it sends
     * page_num=1 and per_page=20 to the list path formatted with the session user id. Returns null
     * when the HTTP response is not successful, otherwise the body parsed by Gson into
     * ListResultModel<Order>.
     */
    private ListResultModel<Order> fetchOrderPage(){
        Map<String,Object> params = new HashMap<>();
        // Raised before the request is known to succeed; the onError in loadMoreOrders lowers it
        // again.
        pageNum += 1;
        params.put("page_num",pageNum);
        params.put("per_page",pageSize);
        int userId = ApiManager.getUserSession().getUserId();
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get",
                ApiUrls.buildFormattedUrl(null,"/api/print/list",userId),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ListResultModel<Order>>(){}.getType());
    }

    /**
     * Fetches the list for refresh with an empty parameter map and no user id in the path. Returns
     * null on an unsuccessful HTTP response, otherwise the parsed body.
     */
    private ListResultModel<Order> fetchOrderList(){
        HashMap<String,Object> params = new HashMap<>();
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get",
                ApiUrls.buildFormattedUrl(null,"api/print/list"),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ListResultModel<Order>>(){}.getType());
    }

    /**
     * Holds the pending cancel request, so a new cancel unsubscribes the earlier one first.
     */
    private Subscription cancelSubscription;
    /**
     * Sends nothing directly; the request goes out only after the user confirms in the dialog.
     */
    public void cancelOrder(final Order order){
        showCancelConfirm(order);
    }

    /**
     * The neutral button, labelled with R.string.text_comfirm, sends the cancel request; the
     * positive button, labelled with R.string.text_cancel, only closes the dialog.
     */
    private void showCancelConfirm(final Order order){
        new CustomDialog(context).setMessage("确认取消该订单？")
                .setNeutralButton(R.string.text_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelOrder(order);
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

    private void doCancelOrder(final Order order){
        if (cancelSubscription != null && !cancelSubscription.isUnsubscribed()){
            cancelSubscription.unsubscribe();
        }
        cancelSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultModel<String> response = postCancelOrder(order);
                // Only code 200 in the parsed body counts as success. A null response comes from a
                // null order or an unsuccessful HTTP call.
                if (response != null && response.getCode() == 200){
                    subscriber.onNext(response.getData());
                }else{
                    // The error carries the server message or a fixed network-failure text, but
                    // onError below shows its own fixed toast and does not read it.
                    String msg = (response != null && !TextUtils.isEmpty(response.getMessage()))
                            ? response.getMessage()
                            : "网络请求失败";
                    subscriber.onError(new RuntimeException(msg));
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
                ToastUtil.showText(null, "订单取消失败");
            }

            @Override
            public void onNext(String msg) {
                // On success the list is reloaded, so the cancelled order shows its new state.
                refreshOrders();
            }
        });



    }

    private Subscription confirmSubscription;
    /**
     * Posts a receipt confirmation for the order. Code 200 shows a success toast and refreshes the
     * list; any other code, a null order or an HTTP failure shows a fixed failure toast.
     */
    public void confirmReceipt(final Order order){
        if (confirmSubscription != null && !confirmSubscription.isUnsubscribed()){
            confirmSubscription.unsubscribe();
        }
        confirmSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ResultModel<String> response = postConfirmReceipt(order);
                if (response != null && response.getCode() == 200){
                    subscriber.onNext(response.getData());
                }else{
                    String msg = (response != null && !TextUtils.isEmpty(response.getMessage()))? response.getMessage() : "";
                    subscriber.onError(new RuntimeException());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                confirmSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showText(null, "确认收货失败");
            }

            @Override
            public void onNext(String msg) {
                ToastUtil.showText(null, "收货成功");
                refreshOrders();
            }
        });
    }

    /**
     * Runs the request on the calling thread; doCancelOrder calls it on the io scheduler. Returns
     * null for a null order or an unsuccessful response, otherwise the body parsed as
     * ResultModel<String>.
     */
    public ResultModel<String> postCancelOrder(Order order){
        if(order == null){
            return null;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("order_id", order.getOrderId());
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("post",
                ApiUrls.buildFormattedUrl(null,"api/print/order/cancel"),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ResultModel<String>>(){}.getType());
    }

    /**
     * Follows the same pattern as postCancelOrder, posting order_id to the order conform path, and
     * returns the raw ResultModel type even though the body is parsed as ResultModel<String>.
     */
    private ResultModel postConfirmReceipt(Order order){
        if(order == null){
            return null;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("order_id",order.getOrderId());
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("post",
                ApiUrls.buildFormattedUrl(null,"api/print/order/conform"),params,null);
        if (!response.isSuccess()){
            return null;
        }
        return GsonProvider.getGson().fromJson(response.getText(),new TypeToken<ResultModel<String>>(){}.getType());
    }

    /**
     * Shared by refreshOrders and loadMoreOrders, so starting one unsubscribes the other.
     */
    private Subscription listSubscription;
    /**
     * Clears the stored subscriptions and the callback. Because the list subscribers check
     * callback for null, list results arriving afterwards reach no callback, though their toasts
     * still show.
     */
    public void release(){
        if (listSubscription != null){
            listSubscription = null;
        }
        if (cancelSubscription != null){
            cancelSubscription = null;
        }
        if (confirmSubscription != null){
            confirmSubscription = null;
        }
        if (callback != null){
            callback = null;
        }
    }



    /**
     * Opens the payment dialog for the order through OrderUtil; a null order does nothing. A
     * successful payment reloads the list, a failure shows a toast of the listener's second
     * string, and cancelling only dismisses the dialog.
     */
    public void showOrderDialog(Order order) {
        if (order == null){
            return;
        }
        OrderUtil.showPayDialog((AppCompatActivity) context, order.getOrderId(), new PayDialogFragment.PayResultListener() {
            @Override
            public void onPaySuccess(String s, String s1) {
                refreshOrders();
            }

            @Override
            public void onPayFailure(String s, String s1, int i) {
                ToastUtil.showText(null,s1);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }
}

/*
 * Runs an Alipay payment for an order the server has created and reports the result through a
 * PaymentManager.PayCallback. pay wraps the order in an RxJava Observable. It pulls out the Alipay
 * order string and runs the blocking SDK call on a new thread. It then delivers the callbacks on
 * the Android main thread. payWithAlipay turns the SDK result status into an integer code: 0 for
 * success, -2 (the same value as PaymentManager.CANCEL_CODE), or 1 for any other status.
 */
package com.obdedex.com.api.service.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.util.LogHelper.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付源
 */

public class AliPaySource implements PaymentManager.PaySource{

    /**
     * This is the key looked up in the order's JSON data, and it is also the source name passed to
     * every callback from this class.
     */
    public static final String SOURCE_NAME = "alipay";

    @Override
    public void pay(final Activity activity, final PayOrderModel chargeOrder, final PaymentManager.PayCallback<String> callback) {



        // subscribeOn moves the map step, and with it PayTask.payV2, off the main thread.
        // observeOn brings the subscriber back to the main thread, so callers may touch views from
        // their callbacks.
        Observable.just(chargeOrder)
                .map(new Func1<PayOrderModel, Integer>() {
                    @Override
                    public Integer call(PayOrderModel payOrderModel) {
                        return payOrder(payOrderModel);
                    }

                    public Integer payOrder(PayOrderModel order) {
                        // Reads the captured chargeOrder rather than the parameter; both are the
                        // same object, because just emits chargeOrder.
                        String data = chargeOrder.getData();

                        // When data parses as a JSON object, the value under "alipay" replaces it.
                        // When parsing fails, the raw data string goes to the SDK unchanged.
                        try{
                            JSONObject json = new JSONObject(data);
                            String aliData = json.optString(SOURCE_NAME);

                            if (aliData != null) {
                                data = aliData;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return payWithAlipay(activity, data);

                    }

                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown in the map step ends up here and is reported with
                        // code 1, the same code as a generic payment failure.
                        callback.onError(SOURCE_NAME,"",1);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Example: a status of 6001 becomes -2 in payWithAlipay and reaches the
                        // caller as onError with code -2.
                        if (integer == 0) {
                            callback.onSuccess(SOURCE_NAME,null);
                        } else {
                            callback.onError(SOURCE_NAME,"",integer);
                        }
                    }
                });


    }

    private int payWithAlipay(Activity activity, String payOrderInfo) {

        PayTask payTask = new PayTask(activity);
        // Blocks until the payment flow finishes, then returns a map of result fields.
        Map<String, String> result = payTask.payV2(payOrderInfo, true);
        Logger.info("AliPaySource",result.toString());


        String status = result.get("resultStatus");

        if ("9000".equals(status)) {
            return 0;
        } else if ("6001".equals(status)){
            return -2;
        } else {
            // An unrecognised status is also sent to Bugly with the full result map before the
            // method returns 1.
            CrashReport.postCatchedException(new RuntimeException("支付宝支付失败："+result));
            return 1;
        }


    }

}

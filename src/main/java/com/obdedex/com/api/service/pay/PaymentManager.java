/*
 * Keeps a registry of named payment sources and drives two server-backed flows: recharge and
 * resource purchase. Each flow posts a request that creates an order. It then hands the returned
 * PayOrderModel to the PaySource registered under the chosen name, and that source reports the
 * outcome through the caller's PayCallback. A source must be registered with registerSource before
 * charge, purchaseResource or pay is called with its name. getInstance creates one shared instance
 * lazily.
 */
package com.obdedex.com.api.service.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.LogHelper.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentManager {

    /**
     * Error code that sources pass to onError when the user cancels. AliPaySource returns -2
     * directly, and WxPaySource uses this constant.
     */
    public static final int CANCEL_CODE =  -2;

    /**
     * msg carries a payload on success and an error text on failure. code tells failures apart:
     * for example -1 for an unsupported source and 0 for an empty or unreadable order.
     */
    public interface PayCallback<T> {
        void onSuccess(String source, T msg);
        void onError(String source, String msg, int code);
    }

    public interface PaySource {
        void pay(Activity activity, PayOrderModel chargeOrder, PayCallback<String> callback);
    }

    public static PaymentManager instance;

    /**
     * Keyed by source name, such as AliPaySource.SOURCE_NAME. Registering the same name twice
     * replaces the earlier source.
     */
    public Map<String, PaySource> sources;

    public static PaymentManager getInstance() {
        if (instance == null)  {
            instance = new PaymentManager();
        }
        return instance;
    }

    protected PaymentManager () {
        sources = new HashMap<String, PaySource>();
    }


    public void registerSource(String name, PaySource source) {
        sources.put(name, source);
    }

    public void unregisterSource(String name) {
        sources.remove(name);
    }


    /**********充值*************/

    /**
     *
     * @param sourceName 支付源名称
     */
    public HttpService.RequestHandle charge(final Activity activity, final String sourceName, ChargeModel charge, final PayCallback<String> callback) {

        // Checked before any network request, so an unknown name sends no request. onError gets a
        // null source and code -1, and the method returns null instead of a request handle.
        final PaySource source = sources.get(sourceName);
        if (source == null) {
            callback.onError(null, "不支持的支付方式", -1);
            return  null;
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Tells the server which source the order data must be prepared for.
        params.put("pay_source", sourceName);
        HttpService request = ApiManager.getDefaultRequest();
        String url = ApiUrls.getRechargeUrl(charge.getId());

        return request.requestTyped("post", url, params, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(PayOrderModel model) {

                Logger.debug("ChargeActivity", "data=" + model.getData());

                Map<String, String> params = new HashMap<>();
                // An empty data field means the server produced nothing to pay. This is reported
                // with code 0, and the source is never called.
                if (TextUtils.isEmpty(model.getData())) {
                    callback.onError(sourceName,"获取订单失败", 0);
                } else {
                    source.pay(activity, model, callback);
                }

                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                // Server errors pass through with the server's own message and code.
                Logger.debug("ChargeActivity", msg+":code");
                callback.onError(sourceName, msg, code);
                return null;
            }
        });

    }

    /**********购买模板*************/
    public static class ResourceResultModel extends ResultModel<ResourceData> {}


    /**
     * 模板购买
     * 1. 调服务端接口生成订单
     * 2. 使用对应的支付源调用支付App
     * 3. 支付结果返回
     */
    public HttpService.RequestHandle purchaseResource(final @NonNull Activity activity, final @NonNull String resourceId, int textbookId,  final @NonNull String payType, final @NonNull PayCallback<String> callback) {

        HttpService request = ApiManager.getDefaultRequest();
        HashMap<String, Object> params = new HashMap<>();
        // Builds a one-element JSON array string; for example, resourceId "r1" becomes ["r1"].
        params.put("pay_data", new StringBuffer("[\"").append(resourceId).append("\"]"));
        params.put("purpose", "buy_res");
        // 支付方式
        params.put("pay_type", payType);

        // The order URL is built from textbookId, while the resource id travels in pay_data.
        String url = ApiUrls.getOrderUrl(textbookId);

        return request.requestTyped("post", url, params, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(PayOrderModel model) {
                // The source is looked up only after the order exists, and payType must name a
                // registered source.
                PaySource source = sources.get(payType);

                source.pay(activity, model, callback);
                return null;

            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                callback.onError(payType, msg, code);
                return null;
            }
        });

    }



    /**********支付源*************/

    public void pay (Activity activity, PayOrderModel model, @NonNull String source, @NonNull PayCallback<String> callback) {
        // Skips order creation and pays an order the caller already holds. The named source must
        // be registered.
        PaySource paySource = sources.get(source);
        paySource.pay(activity, model, callback);

    }





}

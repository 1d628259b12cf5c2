/*
 * Runs in-app payments through pluggable payment sources held by one lazily created shared
 * instance. Callers register a PaySource under a name before paying. recharge and buyResource each
 * post to the server to create an order, then pass the returned PayOrderModel to the PaySource
 * registered under the caller's name. The caller's PayCallback goes straight to that source, which
 * reports completion itself. Server and lookup failures are reported through the same callback's
 * onPayError.
 */
package com.obdedex.com.api.service.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.log.Lg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayService {

    public static class ResourceResultModel extends ResultModel<ResourceData> {

    }

    public interface PayCallback<T> {
        void onPayComplete(String paySource, T result);

        void onPayError(String paySource, String msg, int code);
    }

    public interface PaySource {
        void pay(Activity activity, PayOrderModel order, PayCallback<String> callback);
    }


    /**
     * Created on the first getInstance call and reused after that; the protected constructor keeps
     * other classes outside the package and subclasses from building their own.
     */
    public static PayService sInstance;

    /**
     * Keys are the same names sent to the server as pay_source or pay_type. Registering a name
     * twice replaces the earlier source, because HashMap.put overwrites.
     */
    public Map<String,PaySource> mPaySources = new HashMap<>();

    public static PayService getInstance() {
        if(sInstance == null) {
            sInstance = new PayService();
        }
        return sInstance;
    }

    protected PayService() {
    }

    public void registerPaySource(String sourceName, PaySource paySource) {
        mPaySources.put(sourceName, paySource);
    }

    public void unregisterPaySource(String sourceName) {
        mPaySources.remove(sourceName);
    }

    /**
     * 充值
     * @return
     */
    public HttpClient.Task recharge(final Activity activity, final String paySource, ChargeModel chargeModel, final PayCallback<String> callback) {
        // The source is looked up before any request is sent. An unknown name fails at once with
        // code -1 and a null source name, no request is made, and the returned task is null.
        final PaySource source = mPaySources.get(paySource);
        HttpClient.Task task = null;
        if(source == null) {
            callback.onPayError(null, "不支持的支付方式", -1);
        } else {
            Map<String, Object> params = new LinkedHashMap<>();

            params.put("pay_source", paySource);

            // The order is created for the charge item's id and parsed into a PayOrderModel. The
            // server's order payload is then read back through getData.
            task = Api.getHttpClient().sendData("post", ApiUrl.payOrder(chargeModel.getId()), params, null, PayOrderModel.class, new HttpClient.Callback<PayOrderModel>() {
                @Override
                public HttpClient.Task onResponse(final PayOrderModel data) {
                    Lg.e("ChargeActivity", "data=" + data.getData());
                    Map<String,String> params = new HashMap();
                    // Null or empty order data counts as a failed order and is reported with code
                    // 0, so the source never sees an order with nothing to pay.
                    if(TextUtils.isEmpty(data.getData())) {
                        callback.onPayError(paySource, "获取订单失败", 0);
                    } else {
                        // The caller's callback is handed on as-is, so the source's own completion
                        // or error reaches the caller directly.
                        source.pay(activity, data, callback);
                    }
                    return null;
                }

                @Override
                public HttpClient.Task onError(String msg, int code) {
                    Lg.e("ChargeActivity", msg + ":" + code);
                    callback.onPayError(paySource, msg, code);
                    return null;
                }
            });
        }

        return task;
    }

    /**
     * 购买模板
     * @return
     */
    public HttpClient.Task buyTemplate(ProjectModel template, String paySource, PayCallback<ProjectModel> callback) {
        return null;
    }


    /**
     * 购买素材
     * @param resId 资源id
     * @param uid  用户id
     * @param paySource  支付方式
     * @param callback  回调
     * @return
     */
    public HttpClient.Task buyResource(@NonNull final Activity activity, @NonNull final String resId, final int uid, @NonNull final String paySource, @NonNull final PayCallback<String> callback) {
        Map<String,Object> params = new HashMap<>();
        // pay_data is a one-element JSON array of the id as a string; for example, resId 42
        // becomes ["42"].
        final StringBuffer payData = new StringBuffer("[\"");
        payData.append(resId).append("\"]");
        params.put("pay_data", payData);
        params.put("purpose", "buy_res");
        // The name goes under pay_type here, while recharge sends it as pay_source.
        params.put("pay_type", paySource);

        return Api.getHttpClient().sendData("post", ApiUrl.payResource(uid), params, null, PayOrderModel.class, new HttpClient.Callback<PayOrderModel>() {
            @Override
            public HttpClient.Task onResponse(final PayOrderModel data) {
                // Unlike recharge, the source is looked up only when the response arrives, so
                // registration changes made while the request is in flight take effect.
                PaySource source = mPaySources.get(paySource);
                source.pay(activity, data, callback);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                callback.onPayError(paySource, msg, code);
                return null;
            }
        });
    }
}

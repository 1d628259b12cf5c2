/*
 * Starts a WeChat Pay request through the WeChat open SDK and matches the asynchronous result to
 * the right caller. pay parses the order JSON and builds a PayReq. When the SDK accepts the
 * request, pay parks the callback in a static field. The result arrives later through the static
 * handleResponse, which must be given the SDK's response message and error code. It notifies the
 * parked callback once and then clears it. Callbacks from this class report the source as
 * "wechat".
 */
package com.obdedex.com.api.service.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.util.LogHelper.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPaySource implements PaymentManager.PaySource{
    public static final String SOURCE_NAME = "wxpay";

    private String appId;
    /**
     * Created and registered with appId once in the constructor, then reused by every pay call.
     */
    private final IWXAPI api;

    public WxPaySource(Context context, String appId) {
        this.api = WXAPIFactory.createWXAPI(context, null);
        this.appId = appId;
        this.api.registerApp(appId);
    }

    @Override
    public void pay(Activity activity, PayOrderModel model, PaymentManager.PayCallback<String> callback) {
        JSONObject data;
        try {
            data = new JSONObject(model.getData());
        } catch (JSONException e) {
            e.printStackTrace();
            // An order whose data is not a JSON object fails with code 0 before any request is
            // sent.
            callback.onError("wechat", "订单异常", 0);
            return;
        }
        // A callback left over from an earlier, unanswered payment is dropped, so only the newest
        // payment receives a result.
        if (pendingCallback != null) {
            // 上一次还没回调
            pendingCallback = null;
        }
        IWXAPI api = this.api;
        PayReq req = new PayReq();
        req.appId = this.appId;
        // The order fields come from the server JSON keys mch_id, prepay_id, timestamp and
        // nonce_str. Missing keys become empty strings.
        req.partnerId = data.optString("mch_id");
        req.prepayId = data.optString("prepay_id");
        req.timeStamp = data.optString("timestamp");
        req.nonceStr = data.optString("nonce_str");
        req.packageValue = "Sign=WXPay";
        req.sign = "sign";
        boolean success = api.sendReq(req);

        // When sendReq returns false, the request never reached WeChat and no response will
        // follow, so the callback is not parked.
        if (!success) {
            callback.onError("wechat", "发送支付请求失败", -1);
        } else {
            pendingCallback = callback;
        }


    }

    /**
     * Static so that handleResponse can reach it without an instance; it is shared by all
     * WxPaySource objects.
     */
    private static PaymentManager.PayCallback<String> pendingCallback = null;
    public static void handleResponse (String msg, int code) {
        if (pendingCallback != null) {
            if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                pendingCallback.onError("wechat", "支付已取消", PaymentManager.CANCEL_CODE);
                Logger.info("WXPaySource", "支付已取消");
            } else if (code==0){
                Logger.info("WXPaySource", "支付成功");
                pendingCallback.onSuccess("wechat", msg);
            } else {
                Logger.info("WXPaySource", "支付失败"+msg+", code="+code);
                // A nonzero code whose message equals the success text produces no callback at
                // all.
                if (!TextUtils.equals("支付成功", msg)) {

                    pendingCallback.onError("wechat", "支付失败："+msg, code);
                }
            }
        }
        // Cleared on every call, so a duplicate response finds no callback to notify.
        pendingCallback = null;
    }
}

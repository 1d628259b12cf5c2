/*
 * Sends the verification-code request and the mobile bind request through Api.getHttpClient() and
 * reports each outcome to the Callbacks given to the constructor. Both requests strip the first
 * character of area_code before sending. Each result goes to an anonymous HttpClient.Callback,
 * which counts a ResultModel error value of 0 as success. The two requests share no state besides
 * the callbacks.
 */
package com.obdedex.com.login.misson;

import android.util.Log;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

public class BindNumberMission {
    private static final String TAG = "BindNewNumberMssion";
    /**
     * Receives every result; getVerifyCode's onResponse checks it for null before reporting.
     */
    private Callbacks mCallbacks;

    public BindNumberMission(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

//    获取验证码
    public void getVerifyCode(String mobile, String type, String area_code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);
        // Drops the first character, so "+86" is sent as "86"; an empty area_code makes substring
        // throw before any request goes out.
        params.put("area_code", area_code.substring(1));
        Api.getHttpClient().sendData("get", ApiUrl.buildUrl("/verifycodes"), params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                if (mCallbacks != null) {
                    // A null body and a non-zero error both count as failure; the server message
                    // is shown as a toast only when a body arrived.
                    if (data != null && data.getError() == 0){
                        mCallbacks.onGetCodeStatus(true);
                    }else {
                        mCallbacks.onGetCodeStatus(false);
                        if (data != null) {
                            ToastUtil.toast(null,data.getMessage());
                        }
                    }
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                // Transport errors report failure too, and toast the message when there is one.
                mCallbacks.onGetCodeStatus(false);
                if (message != null) {
                    ToastUtil.toast(null,message);
                }
                return null;
            }
        });
    }

//    绑定新手机号，修改手机号
    public void loginBindMobile(String action, String mobile, String verify_code,final int uid,String area_code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify_code", verify_code);
        params.put("action", action);
        // Same leading-character strip as getVerifyCode, e.g. "+86" becomes "86".
        params.put("area_code", area_code.substring(1));
        Api.getHttpClient().sendData("post", ApiUrl.buildUrl("/user/" + uid + "/mobile"), params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                Log.i(TAG, "onResponse: " + data);
                // An error value of 0 marks a successful bind; any other value fails with the
                // server message.
                if (data != null && data.getError() == 0) {
                    mCallbacks.bindNumberSuccess();
                } else {
                    // Passes an empty message when no body came back.
                    mCallbacks.bindNumberFail(data != null ? data.getMessage() : "");
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                // A network error passes its message to bindNumberFail and logs it.
                mCallbacks.bindNumberFail(message);
                Log.i(TAG, "onResponse: " + message);
                return null;
            }
        });
    }

    /**
     * getVerifyCode reports through onGetCodeStatus, and loginBindMobile reports through the two
     * bind methods.
     */
    public interface Callbacks {
//        验证码回调
        void onGetCodeStatus(boolean success);
//        绑定成功的回调
        void bindNumberSuccess();
//        绑定失败的回调
        void bindNumberFail(String message);
    }
}

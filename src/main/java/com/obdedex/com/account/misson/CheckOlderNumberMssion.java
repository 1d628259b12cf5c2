/*
 * Verifies a mobile number by SMS code in two asynchronous steps. getVerifyCode sends a code, and
 * verify posts it with action "verify" to the user's mobile endpoint. Results go to the Callbacks
 * from the constructor. cancel clears that reference, and every callback site checks for null, so
 * responses arriving later are silently dropped.
 */
package com.obdedex.com.account.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.HashMap;

public class CheckOlderNumberMssion {

    public interface Callbacks {
        void onGetCodeStatus(boolean success);
        void checkCodeSuccess();
        void checkCodeFail(String msg);
    }
    private Callbacks mCallbacks;

    public CheckOlderNumberMssion(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public void getVerifyCode(String number, String type, String areaCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", number);
        params.put("type", type);
        // areaCode must be non-null and non-empty, because its first character is always removed
        // as if it were a leading plus.
        params.put("area_code", areaCode.substring(1));
        String url = ApiUrl.buildUrl("/verifycodes");
        Api.getHttpClient().sendData("get", url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                if (mCallbacks != null) {
                    if(data != null && data.getError() == 0){
                        mCallbacks.onGetCodeStatus(true);
                    }else {
                        mCallbacks.onGetCodeStatus(false);
                    }
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                if (mCallbacks != null) {
                    // Network or server errors report the same false as a rejected response, and
                    // the message is dropped, since this step has no separate failure callback.
                    mCallbacks.onGetCodeStatus(false);
                }
                return null;
            }
        });
    }

    public void verify(String mobile, String mcode, String areaCode, int uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (areaCode != null) {
            // Here a plus is stripped only when present, and a null area code leaves the field
            // out.
            params.put("area_code",areaCode.startsWith("+") ? areaCode.substring(1) : areaCode);
        }
        // The fixed "verify" action distinguishes this post from the caller-chosen action that
        // BindNewNumberMssion sends to the same endpoint.
        params.put("action", "verify");
        params.put("mobile",mobile);
        params.put("verify_code", mcode);
        String controller = "/user/";
        String url = ApiUrl.buildUrl(controller + uid +  "/mobile");
        Api.getHttpClient().sendData("post", url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                if (mCallbacks != null) {
                    if (data != null && data.getError() == 0) {
                        mCallbacks.checkCodeSuccess();
                    } else {
                        mCallbacks.checkCodeFail(data != null ? data.getMessage() : "");
                    }
                }
                return null;
            }
            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                if (mCallbacks != null) {
                    mCallbacks.checkCodeFail(msg);
                }
                return null;
            }
        });
    }

    /**
     * After cancel, pending and future responses skip their callbacks, so the instance still sends
     * requests but reports nothing.
     */
    public void cancel(){
        mCallbacks = null;
    }

}

/*
 * Requests an SMS verification code for a new mobile number and then binds that number to a user.
 * Each result is reported through the Callbacks passed to the constructor. getVerifyCode is the
 * first step and bindMobile submits the received code. Both calls are asynchronous and keep no
 * state between them beyond the callback.
 */
package com.obdedex.com.account.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.HashMap;

public class BindNewNumberMssion {

    public interface Callbacks{
        void onGetCodeStatus(boolean success);
        void getCodeFail(String msg);
        void bindNumberSuccess();
        void bindNumberFail(String msg);
    }
    private Callbacks mCallbacks;

    public BindNewNumberMssion(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public void getVerifyCode(String number, String type, String code) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", number);
        params.put("type", type);
        // The area code must be non-null and at least one character long. Its first character is
        // always dropped, so "+44" becomes "44", but "44" would become "4".
        params.put("area_code", code.substring(1));
        String url = ApiUrl.buildUrl("/verifycodes");
        Api.getHttpClient().sendData("get", url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                if (mCallbacks != null) {
                    // A response arriving here can still report failure, so a missing body or a
                    // non-zero error reports false.
                    if (data != null && data.getError() == 0) {
                        mCallbacks.onGetCodeStatus(true);
                    }else {
                        mCallbacks.onGetCodeStatus(false);
                    }
                }

                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                mCallbacks.getCodeFail(msg);
                return null;
            }
        });
    }

    public void bindMobile(String type, String number, String mcode, String areaCode, int uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (areaCode != null) {
            // Unlike getVerifyCode, a leading plus is removed only when present, and a null area
            // code leaves the field out entirely.
            params.put("area_code",areaCode.startsWith("+") ? areaCode.substring(1) : areaCode);
        }
        params.put("mobile",number);
        params.put("verify_code", mcode);
        params.put("action", type);
        String controller = "/user/";
        // The bind goes to the uid passed in, and the action value comes from the caller's type
        // argument.
        String url = ApiUrl.buildUrl(controller + uid + "/mobile");
        Api.getHttpClient().sendData("post", url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                if (data != null && data.getError() == 0) {
                    mCallbacks.bindNumberSuccess();
                } else {
                    // A missing body gives an empty message instead of null.
                    mCallbacks.bindNumberFail(data != null ? data.getMessage() : "");
                }
                return null;
            }
            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                mCallbacks.bindNumberFail(msg);
                return null;
            }
        });
    }

}

/*
 * Sends account-linking requests for third-party logins and reports each outcome through the one
 * Callbacks object given at construction. thirdBinding posts to the given user's third_binding
 * endpoint, and unbindThird posts to the current user's third_unbinding endpoint. Both run
 * asynchronously and call back from the HTTP client's response handlers. No callback is
 * null-checked, so the Callbacks must stay non-null while a request is pending.
 */
package com.obdedex.com.account.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.HashMap;

public class AdminAccountMssion {

    public interface Callbacks {
        void unBindThirdSuccess();
        void unBindThirdFail();

        void bindSuccess();
        void bindFail(String msg);

        //传递回来一些第三方的信息
        void hasBind(String type, String openid, String unionid);


    }

    Callbacks mCallbacks;

    public AdminAccountMssion(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public void thirdBinding(final String type, String id, int uid, String xx_unionid, int violence) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type",type);
        params.put("id", id);
        // The unionid key is built from the type, so type "wx" sends the value under "wx_unionid".
        params.put(type + "_" + "unionid", xx_unionid);
        params.put("violence",violence);

        String thirdApi = "/user/";
        String url = ApiUrl.buildUrl(thirdApi+uid+"/third_binding");
        Api.getHttpClient().sendData("post" , url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                // Any successful response counts as bound, and the ResultModel's fields are not
                // inspected.
                mCallbacks.bindSuccess();
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                // 1010: the third-party account is already bound elsewhere
                if (errorCode == 1010) {
                    // Hands back the exact type, id and unionid this call sent.
                    mCallbacks.hasBind(type,id,xx_unionid);
                }else {
                    mCallbacks.bindFail(msg);
                }
                return null;
            }
        });
    }

    public void unbindThird(String thirdType) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type",thirdType);

        String thirdApi = "/user/";
        // The uid is read from the user service at call time instead of being passed in, unlike
        // thirdBinding.
        int uid = Api.getUserService().getUid();
        String url = ApiUrl.buildUrl(thirdApi+ uid +"/third_unbinding");
        Api.getHttpClient().sendData("post" , url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                mCallbacks.unBindThirdSuccess();
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                // The server message and error code are dropped, so the caller only learns that
                // unbinding failed.
                mCallbacks.unBindThirdFail();
                return null;
            }
        });
    }


}

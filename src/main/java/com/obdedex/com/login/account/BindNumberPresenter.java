/*
 * Requests verification codes and binds a mobile number to a user account, and reports each
 * outcome to the BindListener given at construction. Both requests go through the default
 * ApiManager request with a parameter map, and both drop the first character of the area code
 * before sending it. A response counts as a success only when it is non-null and its error field
 * is 0. Any other response, or a transport error, goes to the listener's failure callbacks.
 */
package com.obdedex.com.login.account;

import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

public class BindNumberPresenter {

    private static final String TAG="BindNewNumberMssion";

    /**
     * Set once in the constructor and shared by both request callbacks, so every result goes to
     * this one listener.
     */
    private BindListener listener;

    public BindNumberPresenter(BindListener listener){
        this.listener = listener;
    }

    /**
     * Sends a GET to /verifycodes with type passed through unchanged; the outcome arrives through
     * onVerifyResult, and server messages are shown as a toast.
     */
    public void requestVerifyCode(String phoneOrEmail, final String type,String areaCode){
        HashMap<String,Object> params = new HashMap<>();
        params.put("mobile",phoneOrEmail);
        params.put("type",type);
        // Drops the leading character, so "+86" is sent as "86"; areaCode must be non-null and at
        // least one character long, or substring throws.
        params.put("area_code",areaCode.substring(1));
        ApiManager.getDefaultRequest().requestTyped("get", ApiUrls.getApiUrl("/verifycodes"),params,null,ResultModel.class
                ,new HttpService.ResponseCallback<ResultModel>(){
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel response) {
                        // With no listener the response is ignored entirely, toast included.
                        if (listener != null) {
                            if (response!=null&&response.getError() == 0 ) {
                                //验证码请求成功
                                listener.onVerifyResult(true);
                            }else{
                                listener.onVerifyResult(false);
                                if(response!=null){
                                    String errorMsg = response.getMessage();
                                    ToastUtil.showToast(null,errorMsg);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        listener.onVerifyResult(false);
                        if (errorMessage!=null){
                            ToastUtil.showToast(null,errorMessage);
                        }
                        return null;
                    }
                });
    }


    /**
     * 绑定手机
     * @param action 绑定类型
     * @param areaCode 国家地区号
     * @param mobile 手机号码
     * @param verifyCode 验证码
     */
    public void bindMobile(String action,String mobile,String verifyCode,int userId,String areaCode){
        // Posts to /user/{userId}/mobile, so userId 42 targets /user/42/mobile; the area code is
        // trimmed the same way as for verification codes.
        HashMap<String,Object> body = new HashMap<>();
        body.put("mobile",mobile);
        body.put("verify_code",verifyCode);
        body.put("action",action);
        body.put("area_code",areaCode.substring(1));
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/"+userId+"/mobile"),body,null,ResultModel.class
                ,new HttpService.ResponseCallback<ResultModel>(){
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel response) {
                        Log.i(TAG, "onResponse: "+response);
                        // Success only calls showLoading; a rejected response passes its message
                        // to onError, or an empty string when the response itself is null.
                        if (response!=null&&response.getError() == 0) {
                            listener.showLoading();
                        }else{
                            listener.onError(response!=null ? response.getMessage() : "");
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        listener.onError(errorMessage);
                        Log.i(TAG, "onResponse: "+errorMessage);
                        return null;
                    }
                });
    }

    /**
     * onVerifyResult answers code requests, while showLoading and onError answer binding.
     */
    public interface BindListener{
        void showLoading();
        void onError(String errorMess);
        void onVerifyResult(boolean isSuccess);
    }

}

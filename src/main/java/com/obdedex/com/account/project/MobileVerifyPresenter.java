/*
 * Requests SMS codes and confirms that the user owns a phone number. It uses the same request
 * shapes as the bind flow, but the action is fixed to "verify". verifyMobile submits the code that
 * sendVerifyCode asked the server to send. The view is optional: every callback checks it for
 * null, and cancel() clears it so that responses arriving after the screen has gone are dropped.
 */
package com.obdedex.com.account.project;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;

import java.util.HashMap;

public class MobileVerifyPresenter {
    private SmsCodeCallback view;
    public MobileVerifyPresenter(SmsCodeCallback view) {
        this.view = view;
    }
    public void sendVerifyCode(String mobile, String bindMobile, String areaCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", bindMobile);
        // Removes the first character, expecting a leading "+"; a null or empty areaCode throws
        // before the request is made.
        params.put("area_code",areaCode.substring(1));
        ApiManager.getDefaultRequest().requestTyped("get", ApiUrls.getApiUrl("/verifycodes"),
                params, null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel model) {
                        if (view != null) {
                            if(model!=null&&model.getError()==0){
                                view.onVerifyCodeSent(true);
                            }else {
                                view.onVerifyCodeSent(false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int errorCode) {
                        // A transport or server error is reported as an unsent code, with no
                        // message, unlike MobileBindPresenter, which shows the message.
                        if(view!=null){
                            view.onVerifyCodeSent(false);
                        }
                        return null;
                    }
                });
    }

    public void verifyMobile(String mobile, String verifyCode, String areaCode, int userId) {
        HashMap<String, Object> params = new HashMap<>();
        if(areaCode!=null){
            areaCode = areaCode.startsWith("+")?areaCode.substring(1):areaCode;
            params.put("area_code",areaCode);
        }
        // The fixed "verify" action is what separates this call from a bind posted to the same
        // user mobile path.
        params.put("action", "verify");
        params.put("mobile", mobile);
        params.put("verify_code", verifyCode);
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/" + userId + "/mobile"),
                params, null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel model) {
                        if (view != null) {
                            if (model != null && model.getError() == 0) {
                                view.onMobileVerified();
                            } else {
                                // A null model gives the view an empty string instead of null.
                                view.showError(model != null ? model.getMessage() : "");
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int errorCode) {
                        if (view != null) {
                            view.showError(message);
                        }
                        return null;
                    }
                });
    }

    /**
     * Clearing the view turns every pending callback into a no-op; requests already queued still
     * run to completion.
     */
    public void cancel() {
        view = null;
    }


    public interface SmsCodeCallback {
        void showError(String message);
        void onVerifyCodeSent(boolean success);
        void onMobileVerified();
    }
}

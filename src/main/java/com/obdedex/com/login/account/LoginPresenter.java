/*
 * Fetches SMS verification codes and logs users in three ways: by mobile number and code, or by a
 * third-party token, both posted to /user/third_login, or with third-party profile data through
 * the user session. Each request runs asynchronously through ApiManager and reports back to the
 * LoginView given at construction. A successful login stores both the full response and the user
 * in the shared user session before the view is told, so the view can read the session when
 * notified. The cancelled flag lets verification-code results be dropped after they arrive.
 */
package com.obdedex.com.login.account;

import android.util.Log;

import com.google.gson.Gson;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.util.LogHelper;

import java.util.HashMap;

public class LoginPresenter {
    /**
     * Receives the results of every request made by this presenter.
     */
    private LoginView view;


    /**
     * 是否取消了当前Mission，即使后台已经返回数据，也不处理直接忽略
     */
    private boolean cancelled;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /**
     * Sends a GET to /verifycodes with the area code minus its first character, so "+1" is sent as
     * "1".
     */
    public void fetchVerifyCode(String phone, String type,String areaCode) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("mobile",phone);
        params.put("type",type);
        params.put("area_code",areaCode.substring(1));
        ApiManager.getDefaultRequest().requestTyped("get", ApiUrls.getApiUrl("/verifycodes"),params,null,ResultModel.class,new HttpService.ResponseCallback<ResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ResultModel response) {
                Gson gson = GsonProvider.getGson();
                if (cancelled) {
                    // 已取消，直接忽略结果
                    return null;
                }
                if (view != null) {
                    if (response != null&&response.getError() == 0) {
                        // The data payload is turned back into a JSON string and parsed into
                        // VerifyCode, which is handed to the view.
                        VerifyCode r = gson.fromJson(response.getData().toString(), VerifyCode.class);
                        view.onVerifyCodeReceived(r);
                    } else {
                        // A null response gives the view a null message rather than an error
                        // string.
                        String msg = response != null ? response.getMessage() : null;
                        view.onGetCodeError(msg);
                    }
                }

                return null;
            }
            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                if (cancelled) {
                    // 已取消，直接忽略结果
                    return null;
                }
                view.onGetCodeError(errorMessage);
                return null;
            }
        });
    }

    /**
     * Uses the same /user/third_login endpoint as token login; the type value and the extra
     * mobile, code and area-code fields mark it as a mobile login.
     */
    public void loginByMobile(String type, String phone, String code,String areaCode) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("mobile",phone);
        params.put("verify_code",code);
        params.put("area_code",areaCode.substring(1));
        LogHelper.Logger.log("","type="+type);

        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/third_login"),params,null,LoginResponse.class
                ,new HttpService.ResponseCallback<LoginResponse>() {

            public static final String TAG="LoginByMobileMission";

            @Override
            public HttpService.RequestHandle onSuccess(LoginResponse response) {
                // The full result is saved before the user, so the session holds both by the time
                // the view is notified.
                ApiManager.getUserSession().saveUserResult(response);
                UserModel user = response.getData();
                ApiManager.getUserSession().saveUser(user);
                if (view != null) {
                    view.onLoginSuccess(user);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                Log.i(TAG, "");
                view.onLoginError(errorMessage);
                return null;
            }
        });
    }

    // 第三方登录
    public void loginByThirdInfo(ThirdInfo third) {

        UserModel u =third.toUserModel();

        // The session performs the request itself; the handler's String is an error message when
        // non-null, and null on success, in which case the logged-in user is read back from the
        // session.
        ApiManager.getUserSession().thirdLogin(u, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String s) {

                if (view == null) {
                    return null;
                }

                if (s != null) {
                    view.onLoginError(s);
                } else {
                    UserModel user = ApiManager.getUserSession().getUser();
                    LoginResponse response = new LoginResponse();
                    response.setData(user);
                    view.onLoginSuccess(user);
                }
                return null;
            }
        });
    }

    // 第三方登录
    public void loginByThirdToken(String type, String token) {

        // Sends only the provider type and the token under the id key, with no verification code
        // or area code; on success the session is stored exactly as in mobile login.
        HashMap<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("id",token);
        LogHelper.Logger.log("","type="+type);

        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/third_login"),params,null,LoginResponse.class
                ,new HttpService.ResponseCallback<LoginResponse>() {

            public static final String TAG="LoginByMobileMission";

            @Override
            public HttpService.RequestHandle onSuccess(LoginResponse response) {
                ApiManager.getUserSession().saveUserResult(response);
                UserModel user = response.getData();
                ApiManager.getUserSession().saveUser(user);
                if (view != null) {
                    view.onLoginSuccess(user);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                Log.i(TAG, "");
                view.onLoginError(errorMessage);
                return null;
            }
        });
    }

    /**
     * Adds nothing to UserService.UserResult; both login posts name it as their response type.
     */
    public class LoginResponse extends UserService.UserResult {

    }

    /**
     * onGetCodeError may receive null when the server response itself was null.
     */
    public interface LoginView {
        void onVerifyCodeReceived(VerifyCode verifyCode);

        void onGetCodeError(String errorMessage);

        void onLoginSuccess(UserModel user);

        void onLoginError(String errorMessage);
    }
}

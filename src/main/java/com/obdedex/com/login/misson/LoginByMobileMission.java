/*
 * Runs the mobile login flow against the server: it requests a verification code, posts the code
 * to /user/third_login, and offers two third-party login paths, each ending in a call on the
 * Callbacks given to the constructor. Successful logins store the returned result and user through
 * Api.getUserService() before onLoginSuccess fires. LoginResultModel is the response class handed
 * to sendData for both login posts. The verification-code reply is parsed separately with the
 * shared Gson into a VerifyCode.
 */
package com.obdedex.com.login.misson;

import android.util.Log;

import com.google.gson.Gson;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.util.log.Lg;

import java.util.HashMap;

public class LoginByMobileMission {

    private Callbacks mCallbacks;
    /**
     * Checked only by the verification-code handlers; while it is true they drop the result
     * instead of calling back.
     */
    private boolean mCancelled;

    public LoginByMobileMission(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

//    获取验证码
    public void getVerifyCode(String mobile, String type, String area_code) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("mobile",mobile);
        params.put("type",type);
        // Strips the leading character, e.g. "+1" is sent as "1", so area_code must be at least
        // one character long.
        params.put("area_code",area_code.substring(1));
        Api.getHttpClient().sendData("get", ApiUrl.buildUrl("/verifycodes"), params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                Gson gson = GsonUtil.getDefault();
                if (!mCancelled && mCallbacks != null) {
                    if (data != null && data.getError() == 0){
                        // The data payload is turned back into its string form and parsed with the
                        // shared Gson into a VerifyCode, which goes to onGetCodeStatusSuccess.
                        VerifyCode verifyCode = gson.fromJson(data.getData().toString(), VerifyCode.class);
                        mCallbacks.onGetCodeStatusSuccess(verifyCode);
                    }else {
                        // A null body or a non-zero error gives onGetCodeStatusFail, which carries
                        // no message.
                        mCallbacks.onGetCodeStatusFail();
                    }
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                if (!mCancelled) {
                    mCallbacks.onGetCodeStatusFail();
                }
                return null;
            }
        });
    }

//    手机号登录
    public void loginByMobile(String type, String mobile, String verify_code, String area_code) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("mobile",mobile);
        params.put("verify_code",verify_code);
        params.put("area_code",area_code.substring(1));

        // Logs only the parameter names, so the mobile number and code stay out of the log.
        Lg.d("上传的数据",params.keySet().toString());

        Api.getHttpClient().sendData("post",ApiUrl.buildUrl("/user/third_login"),params,null,LoginResultModel.class,new HttpClient.Callback<LoginResultModel>(){
            public static final String TAG = "LoginByMobileMission";

            @Override
            public HttpClient.Task onResponse(LoginResultModel data) {
                // The full result and the user inside it are both saved before the caller is
                // notified, so a handler of onLoginSuccess can already read the user from the user
                // service.
                Api.getUserService().saveUserResult(data);
                UserModel user = data.getData();
                Api.getUserService().saveUser(user);
                if (mCallbacks != null){
                    mCallbacks.onLoginSuccess(user);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                Log.i(TAG, "onError: 登录错误 ");
                // Network or server errors pass their message straight to loginFail.
                mCallbacks.loginFail(message);
                return null;
            }
        });
    }

    /**
     * Hands the converted user to the user service, whose handler signals failure with a non-null
     * string. On success the user is read back from the user service rather than taken from the
     * request.
     */
    public void loginByThird(ThirdInfo thirdInfo) {
        UserModel user = thirdInfo.toUserModel();
        Api.getUserService().thirdLogin(user, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String s) {
                if (mCallbacks != null) {
                    if (s != null) {
                        // Any non-null reply counts as failure and is reported with a fixed
                        // message instead of the returned string.
                        mCallbacks.loginFail("第三方登录错误");
                    } else {
                        UserModel user = Api.getUserService().getUser();
                        LoginResultModel loginResultModel = new LoginResultModel();
                        loginResultModel.setData(user);
                        mCallbacks.onLoginSuccess(user);
                    }
                }
                return null;
            }
        });
    }
    /**
     * Posts the provider type and id to the same endpoint as loginByMobile and handles the reply
     * the same way.
     */
    public void loginByThird(String type,String id) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("id",id);

        // Unlike the mobile path, this logs the whole map, values included.
        Lg.d("上传的数据",params.toString());

        Api.getHttpClient().sendData("post",ApiUrl.buildUrl("/user/third_login"),params,null,LoginResultModel.class,new HttpClient.Callback<LoginResultModel>(){
            public static final String TAG = "LoginByMobileMission";

            @Override
            public HttpClient.Task onResponse(LoginResultModel data) {
                Api.getUserService().saveUserResult(data);
                UserModel user = data.getData();
                Api.getUserService().saveUser(user);
                if (mCallbacks != null){
                    mCallbacks.onLoginSuccess(user);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int code) {
                Log.i(TAG, "onError: 登录错误 ");
                mCallbacks.loginFail(message);
                return null;
            }
        });
    }

    /**
     * Gives sendData a concrete class for parsing the login reply, whose getData() yields the
     * UserModel.
     */
    public class LoginResultModel extends UserService.UserResult {
    }

    /**
     * The two code-status methods answer getVerifyCode, and onLoginSuccess and loginFail answer
     * all three login calls.
     */
    public interface Callbacks {
        void onGetCodeStatusSuccess(VerifyCode verifyCode);

        void onGetCodeStatusFail();

        void onLoginSuccess(UserModel userModel);

        void loginFail(String message);
    }
}

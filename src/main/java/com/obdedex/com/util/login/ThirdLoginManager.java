/*
 * Drives third-party sign-in through the Umeng UMShareAPI and, for QQ, through a chain of Tencent
 * SDK calls. It then turns the platform's raw key/value data into a ThirdInfo and hands that to a
 * LoginCallback. login starts OAuth; its callbacks dismiss the shared progress dialog, and on
 * success they call buildThirdInfo and then onLoginSuccess. The QQ chain runs onQqAuthComplete,
 * then loadQqUserInfo, then loadQqUnionId on a background thread, then onQqLoginSuccess, which
 * ends in a UMAuthListener's onComplete with the merged map. The context must be an Activity, the
 * callback should be set through setListener before login, and buildThirdInfo records the token
 * that getAccessToken returns.
 */
package com.obdedex.com.util.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方授权管理
 * (微信、qq、微博等)
 */
public class ThirdLoginManager {
    final Context context;
    /**
     * One dialog per manager, shared by login and authListener; every outcome callback dismisses
     * it, even when it was never shown.
     */
    ProgressDialog loadingDialog;

    private static ThirdLoginManager sInstance;

    private ThirdLoginManager(Context context) {
        this.context = context;
        loadingDialog = new ProgressDialog(context);
    }

    /**
     * Each call builds a fresh manager with its own dialog, so the listener and access token
     * belong only to the returned object.
     */
    public synchronized static ThirdLoginManager newInstance(Context context) {
        return new ThirdLoginManager(context);
    }

    /**
     * 第三方授权登录
     *
     * @param platform 授权平台
     */
    public void login(final SHARE_MEDIA platform) {
        final UMShareAPI umShareAPI = UMShareAPI.get(context);
        // The context is cast to Activity here and again below, so passing any other Context
        // throws ClassCastException. Only Sina is checked for an installed client; without it a
        // toast is shown and no authorization starts.
        if (platform == SHARE_MEDIA.SINA && !umShareAPI.isInstall((Activity) context, SHARE_MEDIA.SINA)) {
            ToastUtil.showToast(context, "请安装微博客户端");
            return;
        }

        umShareAPI.doOauthVerify((Activity) context, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The progress dialog is skipped for Sina; for every other platform it is shown
                // and made cancelable.
                if (platform != SHARE_MEDIA.SINA) {
                    // Any Throwable from show is swallowed so that authorization still goes ahead.
                    try {
                        loadingDialog.show();
                    } catch (Throwable e) {
                    }
                    loadingDialog.setCancelable(true);
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA plat, int action, final Map<String, String> data) {
                // Only the key set is logged; the values, which buildThirdInfo reads as token and
                // profile fields, stay out of the log.
                Logger.info("LoginView", "onLoginSuccess:plat=" + plat + ",data=" + (data == null ? null : data.keySet()));
                loadingDialog.dismiss();
                // A completed authorization that brings no data counts as a failure to get user
                // info, not as a success.
                if (data == null) {
                    //获取用户信息失败
                    if (listener != null) {
                        listener.onError2(context.getString(R.string.msg_failed_to_get_user_info));
                    }
                    return;
                }
                //登陆成功

                ThirdInfo info = buildThirdInfo(plat, data);
                onLoginSuccess(info);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                loadingDialog.dismiss();
                Logger.error("LoginView", "第三方授权失败", throwable);
                if (listener != null) {
                    // Authorization errors here use a different message from the null-data case
                    // above, while authListener reports both cases with the user-info message.
                    listener.onError2(context.getString(R.string.msg_auth_failed));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loadingDialog.dismiss();
                Logger.warn("LoginView", "第三方授权取消");
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });
    }


    /**
     * Handles outcomes the same way as the listener inside login, but shows no dialog on start and
     * logs through android.util.Log.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.info("LoginView", "onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA plat, int action, final Map<String, String> data) {
            Logger.info("LoginView", "onLoginSuccess:plat=" + plat + ",data=" + (data == null ? null : data.keySet()));

            loadingDialog.dismiss();

            if (data == null) {
                //获取用户信息失败
                if (listener != null) {
                    listener.onError2(context.getString(R.string.msg_failed_to_get_user_info));
                }
                return;
            }
            //登陆成功

            ThirdInfo info = buildThirdInfo(plat, data);
            onLoginSuccess(info);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.d("LoginView", "onError: ");
            loadingDialog.dismiss();

            if (listener != null) {
                listener.onError2(context.getString(R.string.msg_failed_to_get_user_info));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            loadingDialog.dismiss();

            Log.d("LoginView", "onCancel: ");
            if (listener != null) {
                listener.onCancel2();
            }
        }
    };
//============================ QQ授权处理 开始===========================================================
    protected void onQqAuthComplete(Object value, Tencent tencent, UMAuthListener listener) {
        // value must be the JSONObject the Tencent SDK returns, or this cast throws
        // ClassCastException. The token and openid are applied to tencent only when all three
        // fields are non-empty, but the user-info request runs either way, using whatever token
        // tencent already holds.
        JSONObject json = (JSONObject) value;

        Log.e("LoginView", "onComplete");

        String token = json.optString("access_token");
        String expires = json.optString("expires_in");
        String openId = json.optString("openid");

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
            tencent.setAccessToken(token, expires);
            tencent.setOpenId(openId);
        }

        Log.i("text","qqLogin: 被执行");
        loadQqUserInfo(tencent, json, listener);
    }

    private void loadQqUserInfo(final Tencent tencent, final JSONObject loginInfo, final UMAuthListener listener) {

        UserInfo info = new UserInfo(context, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object value) {

                JSONObject json = (JSONObject) value;
                // 获取用户信息失败时只用授权信息继续
                if (json.optInt("ret") == 100030) {
                    loadQqUnionId(tencent, loginInfo, listener);
                    return;
                }

                // Login fields are copied into the profile object as strings, overwriting any
                // profile key of the same name; the JSONException from put is ignored.
                Iterator<String> iter = loginInfo.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        json.put(key, loginInfo.optString(key));
                    } catch (JSONException e) {
                    }
                }
                Log.i("text","getQQUserInfo:被执行 ");
                loadQqUnionId(tencent, json, listener);
            }

            @Override
            public void onError(UiError uiError) {
                // SDK errors and cancels go straight to the UMAuthListener passed in, with the SDK
                // error code used as the action.
                listener.onError(SHARE_MEDIA.QQ, uiError.errorCode, new RuntimeException(uiError.errorDetail));
            }

            @Override
            public void onCancel() {
                listener.onCancel(SHARE_MEDIA.QQ, 0);
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }
    /**
     * 加载QQ的UnionID
     */
    private void loadQqUnionId(final Tencent tencent, JSONObject loginInfo, final UMAuthListener listener) {
        // The unionid request runs on an AsyncTask background thread, and onPostExecute hands the
        // result back on the main thread, so listener callbacks run there.
        new AsyncTask<JSONObject, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject loginInfo= params[0];
                try {
                    String unionIdUrl = String.format("https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1", tencent.getAccessToken());
                    String content = FileUtils.readStream(NetworkUtils.getInputStream(unionIdUrl, 30));
                    // The reply is JSON wrapped in callback( and ); so removing both leaves a
                    // parseable object: callback( {"unionid":"u"} ); becomes {"unionid":"u"} with
                    // surrounding spaces that JSONObject ignores.
                    content = content.replace("callback(","");
                    content = content.replace(");","");
                    JSONObject json = new JSONObject(content);
                    // A missing unionid is stored as an empty string rather than treated as a
                    // failure.
                    loginInfo.put("unionid", json.optString("unionid"));
                    return loginInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure, whether in the network call, the read, the parse or the put, yields
                // null, which onUnionIdLoaded turns into an error.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject loginInfo) {
                onUnionIdLoaded(loginInfo);
            }

            protected void onUnionIdLoaded(JSONObject loginInfo) {

                if (loginInfo == null) {
                    listener.onError(SHARE_MEDIA.QQ, 0, new RuntimeException("获取unionid失败"));
                    return;
                }
                Log.i("text", "loadQQUnionId: 被执行");
                onQqLoginSuccess(loginInfo, listener);
            }
        }.execute(loginInfo);
    }
    /**
     * QQ授权成功
     */
    protected void onQqLoginSuccess(JSONObject response, UMAuthListener listener) {
        // Flattens the JSON into a string map so that QQ results take the same path as Umeng's.
        // Nested values become their JSON text, and a null response gives an empty map.
        Map<String, String> data = new HashMap<>();
        if (response != null) {
            Iterator<String> iter = response.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                data.put(key, response.optString(key));
            }
        }
        Log.i("text","onQQLoginSuccess:被执行 ");
        listener.onComplete(SHARE_MEDIA.QQ, 0, data);
    }
    //============================ QQ授权处理 结束=========================================================================================
    LoginCallback listener;

    /**
     * With no listener set, outcomes are only logged or toasted; set it before login to receive
     * them.
     */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    public interface LoginCallback {
        void onSuccess(ThirdInfo thirdInfo);

        void onError2(String message);

        void onCancel2();
    }


    /**
     * 第三方登陆成功
     */
    protected void onLoginSuccess(ThirdInfo info) {

        // The toast appears on every success, whether or not a listener is set.
        ToastUtil.showSuccess(context, "第三方授权成功");

        if (listener != null) {
            listener.onSuccess(info);
        }
    }

    /**
     * Maps each platform's raw keys onto ThirdInfo, trying alternative key names in a fixed order
     * and keeping the first non-null one. Platforms outside the switch leave type at its default.
     */
    @NonNull
    private ThirdInfo buildThirdInfo(SHARE_MEDIA plat, Map<String, String> data) {
        ThirdInfo info = new ThirdInfo();

        switch (plat) {
            case QQ:
            case QZONE:
                info.type = "qq";
                break;
            case SINA:
                info.type = "sina";
                break;
            case WEIXIN:
            case WEIXIN_CIRCLE:
                info.type = "wx";
                break;
            case FACEBOOK:
                info.type = "facebook";
                break;
            case TWITTER:
                info.type = "twitter";
                break;
            case LINE:
                info.type = "line";
                break;
        }

        //昵称
        String name = data.get("screenname");
        // Name order is screenname, then screen_name, then name; an empty string counts as found
        // and stops the search.
        if (name == null) {
            name = data.get("screen_name");
        }
        if (name == null) {
            name = data.get("name");
        }
        info.name = name;

        //用户id
        info.id = data.get("id");
        // Id order is id, openid, idstr, then uid; if all four are missing, id stays null.
        if (info.id == null) {
            info.id = data.get("openid");
        }
        if (info.id == null) {
            info.id = data.get("idstr");
        }
        if (info.id == null) {
            info.id = data.get("uid");
        }

        //联合ID
        info.unionId = data.get("unionid");

        //头像地址
        info.imageUrl = data.get("avatar_large");
        if (info.imageUrl == null) {
            info.imageUrl = data.get("profile_image_url");
        }
        if (info.imageUrl == null) {
            info.imageUrl = data.get("iconurl");
        }

        //性别
        String gender = data.get("gender");
        // Both the Chinese words for female and male and the codes 2 and 1 are accepted; any other
        // value, including null, leaves gender unset.
        if ("女".equals(gender) || "2".equals(gender)) {
            info.gender = "female";
        } else if ("男".equals(gender) || "1".equals(gender)) {
            info.gender = "male";
        }

        //地址
        info.city = data.get("city");
        info.province = data.get("province");
        info.location = data.get("location");
        // For Sina, spaces in the location become hyphens, so "Guangdong Shenzhen" becomes
        // "Guangdong-Shenzhen".
        if (info.location != null && plat == SHARE_MEDIA.SINA) {
            info.location = info.location.replace(' ', '-');
        }
        //拼接地址
        if (info.location == null) {
            // Without a location, one is built from province and city. Province P and city C give
            // "P-C", either one alone gives just that value, and neither leaves location null.
            if (info.province != null) {
                info.location = info.province;
            }
            if (info.city != null) {
                info.location = info.location == null ? info.city : info.location + "-" + info.city;
            }
        }

        //描述
        info.desc = data.get("msg");

        // Overwritten on every build, so getAccessToken returns the token from the latest
        // completed login, or null if there is none or the data had no access_token.
        accessToken = data.get("access_token");

        return info;
    }

    String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

}

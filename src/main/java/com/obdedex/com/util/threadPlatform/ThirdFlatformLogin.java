/*
 * Runs third-party sign-in and turns the platform's profile into a ThirdInfo for an
 * OnGetThirdInfoListener. For QQ it uses the Tencent SDK directly, in this order: login, qqLogin
 * stores the token, getQQUserInfo fetches the profile, loadQQUnionId adds the union id on a
 * background task, and onQQLoginSuccess flattens the JSON into a map. Every other platform goes
 * through UMShareAPI: OAuth verification, then getPlatformInfo. Both paths end in
 * mGetInfoListener, which closes the shared progress dialog, maps the data with getThirdInfo (this
 * also sets the token field) and reports success, cancel or error. The context is cast to
 * Activity, so it must be one.
 */
package com.obdedex.com.util.threadPlatform;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdFlatformLogin {
    /**
     * Used for SDK calls, resources and the progress dialog, and cast to Activity in doLogin.
     */
    final Context mContext;

    ProgressDialog mProgressDialog;

    /**
     * Filled by getThirdInfo from the mapped data's access_token; stays null until a profile has
     * been mapped.
     */
    String token;

    OnGetThirdInfoListener mOnGetThirdInfoListener;

    /**
     * Every call builds a new object with its own dialog, token and listener.
     */
    public static synchronized ThirdFlatformLogin newInstance(Context context) {
        return new ThirdFlatformLogin(context);
    }

    private ThirdFlatformLogin(Context context) {
        super();
        mContext = context;
        mProgressDialog = new ProgressDialog(context);
    }

    /**
     * QQ shows the progress dialog at once. Other platforms show it in onStart, except Sina, which
     * gets no dialog.
     */
    public void doLogin(final SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ) {
            // Any failure while showing the dialog is ignored, so login goes on without it.
            try {
                mProgressDialog.show();
            } catch (Throwable e) {
            }
            mProgressDialog.setCancelable(true);
            final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
            tencent.login((Activity) mContext, "all", new IUiListener() {
                @Override
                public void onComplete(Object arg0) {
                    // Passes mGetInfoListener so that the QQ path ends in the same handler as
                    // every other platform.
                    qqLogin(arg0, tencent, mGetInfoListener);
                    Log.i("test", "doLogin: 被执行");
                }

                @Override
                public void onError(UiError uiError) {
                    mProgressDialog.dismiss();
                    Lg.e("LoginView", "QQ第三方授权失败",
                            new RuntimeException(uiError.errorDetail));
                    if (mOnGetThirdInfoListener != null) {
                        mOnGetThirdInfoListener
                                .onGetThirdInfoError(mContext.getString(R.string.msg_auth_failed));
                    }
                }

                @Override
                public void onCancel() {
                    mProgressDialog.dismiss();
                    Lg.e("LoginView", "QQ第三方授权取消");
                    if (mOnGetThirdInfoListener != null) {
                        mOnGetThirdInfoListener.onGetThirdInfoCancel();
                    }
                }
            });
        } else {
            // Verifies OAuth first; only on success is the profile requested, and its result goes
            // to mGetInfoListener.
            UMShareAPI api = UMShareAPI.get(mContext);
            api.doOauthVerify((Activity) mContext, platform, new UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    if (platform != SHARE_MEDIA.SINA) {
                        try {
                            mProgressDialog.show();
                        } catch (Throwable e) {
                        }
                        mProgressDialog.setCancelable(true);
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action,
                                       Map<String, String> data) {
                    api.getPlatformInfo((Activity) mContext, platform, mGetInfoListener);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
                    mProgressDialog.dismiss();
                    Lg.e("LoginView", "第三方授权失败", t);
                    if (mOnGetThirdInfoListener != null) {
                        mOnGetThirdInfoListener
                                .onGetThirdInfoError(mContext.getString(R.string.msg_auth_failed));
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    mProgressDialog.dismiss();
                    Lg.e("LoginView", "第三方授权取消");
                    if (mOnGetThirdInfoListener != null) {
                        mOnGetThirdInfoListener.onGetThirdInfoCancel();
                    }
                }
            });
        }
    }

    /**
     * The token and open id are set on the Tencent object only when all three fields are
     * non-empty. The profile request runs either way.
     */
    protected void qqLogin(Object arg0, Tencent tencent, UMAuthListener listener) {
        JSONObject data = (JSONObject) arg0;
        Log.e("LoginView", "onComplete:openid=" + data.optString("openid"));
        String token = data.optString("access_token");
        String expires = data.optString("expires_in");
        String openId = data.optString("openid");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
            tencent.setAccessToken(token, expires);
            tencent.setOpenId(openId);
        }
        Log.i("text", "qqLogin: 被执行");
        getQQUserInfo(tencent, data, listener);
    }


    public void setOnGetThirdInfoListener(OnGetThirdInfoListener onGetThirdInfoListener) {
        mOnGetThirdInfoListener = onGetThirdInfoListener;
    }

    /**
     * The single place where both login paths end. Every outcome dismisses the progress dialog
     * before the listener (if set) is called.
     */
    private UMAuthListener mGetInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Lg.d("LoginView", "onLoginSuccess:plat=" + platform + ",keys="
                    + (data == null ? null : data.keySet()));
            mProgressDialog.dismiss();
            // A null map counts as a failure to get the user info, not as a cancel.
            if (data == null) {
                if (mOnGetThirdInfoListener != null) {
                    mOnGetThirdInfoListener.onGetThirdInfoError(mContext.getString(
                            R.string.msg_failed_to_get_user_info));
                }
            } else {
                // 成功
                ThirdInfo info = getThirdInfo(platform, data);

                onGetThirdInfoSuccess(info);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("text", "onError: ");
            mProgressDialog.dismiss();
            if (mOnGetThirdInfoListener != null) {
                mOnGetThirdInfoListener
                        .onGetThirdInfoError(mContext.getString(R.string.msg_failed_to_get_user_info));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            mProgressDialog.dismiss();
            Log.i("text", "onCancel: ");
            if (mOnGetThirdInfoListener != null) {
                mOnGetThirdInfoListener.onGetThirdInfoCancel();
            }
        }
    };

    protected void onGetThirdInfoSuccess(ThirdInfo info) {
        ToastUtil.toastDebug(mContext, "第三方授权成功");
        if (mOnGetThirdInfoListener != null) {
            mOnGetThirdInfoListener.onGetThirdSuccess(info);
        }
    }

    @NonNull
    private ThirdInfo getThirdInfo(SHARE_MEDIA platform, Map<String, String> data) {
        ThirdInfo info = new ThirdInfo();

        switch (platform) {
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
        default:
            break;
        }

        String name = data.get("screenname");
        if (name == null) {
            name = data.get("screen_name");
        }
        if (name == null) {
            name = data.get("name");
        }
        info.name = name;

        // id openid idstr uid
        info.id = data.get("id");
        if (info.id == null) {
            info.id = data.get("openid");
        }
        if (info.id == null) {
            info.id = data.get("idstr");
        }
        if (info.id == null) {
            info.id = data.get("uid");
        }

        info.unionId = data.get("unionid");

        String iconUrl = data.get("avatar_large");
        if (iconUrl == null) {
            iconUrl = data.get("profile_image_url");
        }
        if (iconUrl == null) {
            iconUrl = data.get("iconurl");
        }
        info.imageUrl = iconUrl;

        String gender = data.get("gender");
        // "女" or "2" maps to female, and "男" or "1" to male; any other value leaves gender unset.
        if ("女".equals(gender) || "2".equals(gender)) {
            info.gender = "female";
        } else if ("男".equals(gender) || "1".equals(gender)) {
            info.gender = "male";
        }

        info.city = data.get("city");

        info.province = data.get("province");

        info.location = data.get("location");

        // For Sina, spaces in location become dashes: "A B" becomes "A-B". Without a location it
        // is built from province and city: "P" and "C" give "P-C", and a city alone gives "C".
        if (info.location != null) {
            if (platform == SHARE_MEDIA.SINA) {
                info.location = info.location.replace(' ', '-');
            }
        } else {
            if (info.province != null) {
                info.location = info.province;
            }
            if (info.city != null) {
                info.location = info.location == null ? info.city : info.location + "-" + info.city;
            }
        }
        info.desc = data.get("msg");
        // Read later through getToken(); a later mapping overwrites it.
        token = data.get("access_token");
        return info;
    }

    public String getToken() {
        return token;
    }

    /**
     * The error callback receives a localized message string, not the exception.
     */
    public interface OnGetThirdInfoListener {
        public void onGetThirdSuccess(ThirdInfo thirdInfo);
        public void onGetThirdInfoCancel();
        public void onGetThirdInfoError(String errorMsg);
    }

    /**
     * Sends all three outcomes to the given listener with SHARE_MEDIA.QQ, so they reach the common
     * handler.
     */
    private void getQQUserInfo(final Tencent tencent, final JSONObject data,
            final UMAuthListener listener) {
        UserInfo userInfo = new UserInfo(mContext, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                listener.onError(SHARE_MEDIA.QQ, arg0.errorCode,
                        new RuntimeException(arg0.errorDetail));
            }

            @Override
            public void onComplete(Object resp) {
                JSONObject userInfoDatas = (JSONObject) resp;
                // When ret equals 100030 the profile is dropped and only the login data goes on to
                // the union id step.
                if (userInfoDatas.optInt("ret") == 100030) {
                    loadQQUnionId(tencent, data, listener);
                } else {
                    // Copies every login field (token, openid and so on) into the profile JSON; a
                    // key present in both takes the login value.
                    Iterator<String> itr = data.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        try {
                            userInfoDatas.put(key, data.optString(key));
                        } catch (JSONException e) {
                        }
                    }
                    Log.i("text", "getQQUserInfo:被执行 ");
                    loadQQUnionId(tencent, userInfoDatas, listener);
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel(SHARE_MEDIA.QQ, 0);
            }
        });
    }

    private void loadQQUnionId(final Tencent tencent, JSONObject jsonObject,
            final UMAuthListener listener) {
        // The network call runs in doInBackground; onPostExecute runs on the main thread and
        // passes the result to the listener.
        new AsyncTask<JSONObject, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject userInfoDatas = params[0];
                try {
                    String url = String.format(
                            "https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1",
                            tencent.getAccessToken());
                    InputStream input = WebUtil.getStream(url, 30);
                    // The response is wrapped as callback( ... ); removing "callback(" and ");"
                    // leaves bare JSON, so `callback( {"unionid":"u"} );` becomes `
                    // {"unionid":"u"} `.
                    String result = IOUtils.readAsString(input).replace("callback(", "");
                    result = result.replace(");", "");
                    JSONObject json = new JSONObject(result);

                    // optString returns an empty string when the key is absent, and that empty
                    // value is still stored.
                    String unionid = json.optString("unionid");
                    userInfoDatas.put("unionid", unionid);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure nulls the result, and onPostExecute then reports it as an error.
                    userInfoDatas = null;
                }
                return userInfoDatas;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    listener.onError(SHARE_MEDIA.QQ, 0, new RuntimeException("获取unionid失败"));
                } else {
                    Log.i("text", "loadQQUnionId: 被执行");
                    onQQLoginSuccess(result, listener);
                }
            }
        }.execute(jsonObject);
    }

    /**
     * Converts each value to a string with optString, so nested objects become their JSON text.
     * Then calls onComplete with action 0, as the Umeng path would.
     */
    protected void onQQLoginSuccess(JSONObject userInfoDatas, UMAuthListener listener) {
        Map<String, String> datas = new HashMap<String, String>();
        if (userInfoDatas != null) {
            Iterator<String> itr = userInfoDatas.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                datas.put(key, userInfoDatas.optString(key));
            }
        }
        Log.i("text", "onQQLoginSuccess:被执行 ");
        listener.onComplete(SHARE_MEDIA.QQ, 0, datas);
    }

}

/*
 * Presents a login panel whose buttons start third-party sign-in and turn the platform's user data
 * into a ThirdInfo for the registered OnThirdInfoListener. A click goes through onClick to
 * startLogin. QQ uses the Tencent SDK directly and chains login, handleQqResponse,
 * fetchQqUserInfo, fetchQqUnionId and notifyQqComplete. Other platforms go through UMShareAPI in
 * doOauth, then getPlatformInfo. Both paths end in the shared authListener, which dismisses
 * loadingDialog and either reports failure or builds a ThirdInfo with buildThirdInfo and hands it
 * to notifyThirdInfo. The view's Context must be an Activity because both SDKs are called with it.
 */
package com.obdedex.com.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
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

public class LoginView extends FrameLayout implements View.OnClickListener {

    /**
     * Shown while a sign-in is in flight; the authListener callbacks and the SDK error and cancel
     * handlers dismiss it.
     */
    private ProgressDialog loadingDialog;
    private OnCloseListener closeListener;
    private View[] loginButtons;
    private final View closeButton;

    private boolean loggedIn;
    private float touchDownX;
    private float touchDownY;
    private float touchLastX;
    private float touchLastY;
    /**
     * Receives the outcome of each sign-in; it may be null, and every callback checks it before
     * use.
     */
    private OnThirdInfoListener thirdInfoListener;

    public LoginView(@NonNull Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Inflates the layout into this view first so that btnClose and login_btn_layout can be
        // found by the lookups that follow.
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        setBackgroundResource(android.R.color.white);
        closeButton = (View) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        loadingDialog = new ProgressDialog(context);
        // Wires every child of the button layout to onClick and hides the platforms that ShareUtil
        // reports it can't show.
        updateLoginButtons();
    }

    /**
     * Maps a platform's raw key/value user data onto ThirdInfo, trying several key names per field
     * because platforms name them differently; the first non-null key wins. Platforms outside the
     * switch leave type null.
     */
    @NonNull
    private ThirdInfo buildThirdInfo(SHARE_MEDIA platform, Map<String, String> data) {
        ThirdInfo thirdInfo = new ThirdInfo();
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                thirdInfo.type = "wx";
                break;
            case SINA:
                thirdInfo.type = "sina";
                break;
            case QQ:
            case QZONE:
                thirdInfo.type = "qq";
                break;
            case TWITTER:
                thirdInfo.type = "twitter";
                break;
            case FACEBOOK:
                thirdInfo.type = "facebook";
                break;
            case LINE:
                thirdInfo.type = "line";
                break;
        }
        // Name lookup order is screenname, screen_name, then name; for example, data {name=Ann}
        // gives Ann after two misses.
        String name = data.get("screenname");
        if (name == null) {
            name = data.get("screen_name");
        }
        if (name == null) {
            name = data.get("name");
        }
        thirdInfo.name = name;
        // Id falls back through id, openid, idstr and uid, so a map holding only uid=42 yields id
        // 42.
        thirdInfo.id = data.get("id");
        if (thirdInfo.id == null) {
            thirdInfo.id = data.get("openid");
        }
        if (thirdInfo.id == null) {
            thirdInfo.id = data.get("idstr");
        }
        if (thirdInfo.id == null) {
            thirdInfo.id = data.get("uid");
        }
        thirdInfo.unionId = data.get("unionid");
        // Avatar prefers avatar_large, then profile_image_url, then iconurl.
        thirdInfo.imageUrl = data.get("avatar_large");
        if (thirdInfo.imageUrl == null) {
            thirdInfo .imageUrl = data.get("profile_image_url");
        }
        if (thirdInfo.imageUrl == null) {
            thirdInfo.imageUrl = data.get("iconurl");
        }
        // Gender accepts either the character form or the numeric code 2 or 1; any other value,
        // including null, leaves gender unset.
        String gender = data.get("gender");
        if ("女".equals(gender) || "2".equals(gender)) {
            thirdInfo.gender = "female";
        } else if ("男".equals(gender) || "1".equals(gender)) {
            thirdInfo.gender = "male";
        }
        thirdInfo.city = data.get("city");
        thirdInfo.province = data.get("province");
        thirdInfo.location = data.get("location");
        // For SINA, spaces in location become hyphens, so "A B" becomes "A-B".
        if (thirdInfo.location != null && platform == SHARE_MEDIA.SINA) {
            thirdInfo.location = thirdInfo.location.replace(' ', '-');
        }
        // Without a location, one is built from province and city joined by a hyphen: province P
        // and city C give "P-C", and if only one is present that value is used alone.
        if (thirdInfo.location == null) {
            if (thirdInfo.province != null) {
                thirdInfo.location = thirdInfo.province;
            }
            if (thirdInfo.city != null) {
                thirdInfo.location = thirdInfo.location == null
                        ? thirdInfo.city
                        : thirdInfo.location + "-" + thirdInfo.city;
            }
        }
        thirdInfo.desc = data.get("msg");
        return thirdInfo;
    }
    
    /**
     * Buttons without a tag keep their current visibility but still get the click listener; a
     * tag's string is the key passed to ShareUtil.canShowButtons.
     */
    void updateLoginButtons() {
        ViewGroup btnLayout = (ViewGroup) findViewById(R.id.login_btn_layout);
        for (int i = 0; i < btnLayout.getChildCount(); i++) {
            View v = btnLayout.getChildAt(i);
            Object tag = v.getTag();
            v.setOnClickListener(this);
            if (tag != null) {
                String buttonType = tag.toString();
                if (ShareUtil.canShowButtons(getContext(), buttonType)) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * End of the success path: shows a toast and then forwards the ThirdInfo to the listener, if
     * one is set.
     */
    protected void notifyThirdInfo(ThirdInfo thirdInfo) {
        ToastUtil.show(getContext(), "第三方授权成功");
        if (thirdInfoListener != null) {
            thirdInfoListener.onSuccess(thirdInfo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    /**
     * Each platform button starts its sign-in before its analytics event is logged; ids not
     * handled here do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (id == R.id.btnWeixinLogin) {
            //微信登录
            startLogin(SHARE_MEDIA.WEIXIN);
            StatUtil.trackEvent(this.getContext(), "EVENT_WECHATLOGIN");
        } else if (id == R.id.btnQQLogin) {
            startLogin(SHARE_MEDIA.QQ);
            StatUtil.trackEvent(this.getContext(), "EVENT_QQLOGIN");
        } else if (id == R.id.btnSinaLogin) {
            //新浪登录
            startLogin(SHARE_MEDIA.SINA);
            StatUtil.trackEvent(this.getContext(), "EVENT_WEIBOLOGIN");
        } else if (id == R.id.btnFacebookLogin) {
            startLogin(SHARE_MEDIA.FACEBOOK);
            StatUtil.trackEvent(this.getContext(), "EVENT_FACEBOOKLOGIN");
        }
    }

    /**
     * Shared final stage of both flows. getPlatformInfo calls it for non-QQ platforms,
     * notifyQqComplete calls onComplete for QQ, and fetchQqUnionId calls onError when the union id
     * fetch fails. A null data map is reported as a failure instead of building an empty
     * ThirdInfo.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogHelper.Logger.debug("LoginView", "onLoginSuccess:plat=" + platform);

            loadingDialog.dismiss();
            if (data == null) {
                if (thirdInfoListener != null) {
                    thirdInfoListener.onFailure(getContext().getString(R.string.msg_failed_to_get_user_info));
                }
                return;
            }
            ThirdInfo thirdInfo = buildThirdInfo(platform, data);
            notifyThirdInfo(thirdInfo);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            loadingDialog.dismiss();
            if (thirdInfoListener != null) {
                thirdInfoListener.onFailure(getContext().getString(R.string.msg_failed_to_get_user_info));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            loadingDialog.dismiss();
            if (thirdInfoListener != null) {
                thirdInfoListener.onCancel();
            }
        }
    };

    /**
     * QQ bypasses UMShareAPI and uses the Tencent SDK directly. Other platforms first delete any
     * stored authorization for that platform, then doOauth verifies again.
     */
    private void startLogin(SHARE_MEDIA platform) {
        // The cast requires the view to be hosted in an Activity context; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) getContext();
        if (platform == SHARE_MEDIA.QQ) {
            try {
                // Any exception from show() is swallowed so that the login still starts.
                loadingDialog.show();
            } catch (Throwable e) {
            }
            loadingDialog.setCancelable(true);
            final Tencent tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getContext());
            tencent.login(activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // Success hands the raw response JSON to handleQqResponse, which continues the
                    // chain that ends in authListener.
                    handleQqResponse(o, tencent, authListener);
                }

                @Override
                public void onError(UiError uiError) {
                    loadingDialog.dismiss();
                    LogHelper.Logger.error("LoginView", "QQ第三方授权失败", new RuntimeException(uiError.errorDetail));
                    if (thirdInfoListener != null) {
                        thirdInfoListener.onFailure(getContext().getString(R.string.msg_auth_failed));
                    }
                }

                @Override
                public void onCancel() {
                    loadingDialog.dismiss();
                    LogHelper.Logger.warn("LoginView", "QQ第三方授权取消");
                    if (thirdInfoListener != null) {
                        thirdInfoListener.onCancel();
                    }
                }

                @Override
                public void onWarning(int i) {

                }
            });

        } else {
            UMShareAPI umShareAPI = UMShareAPI.get(getContext());
            umShareAPI.deleteOauth(activity, platform, null);
            doOauth(platform, activity, umShareAPI);
        }
    }

    /**
     * Two-step flow: doOauthVerify obtains authorization, then its onComplete calls
     * getPlatformInfo, whose result goes to authListener. The loading dialog is shown on start for
     * every platform except SINA.
     */
    private void doOauth(final SHARE_MEDIA platform, final Activity activity, final UMShareAPI umShareAPI) {
        umShareAPI.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (platform != SHARE_MEDIA.SINA) {
                    try {
                        loadingDialog.show();
                    } catch (Throwable e) {
                    }
                    loadingDialog.setCancelable(true);
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                LogHelper.Logger.debug("LoginView", "doOauthComplete:" + share_media);
                // The auth data from this step is not used; only getPlatformInfo's result reaches
                // buildThirdInfo.
                umShareAPI.getPlatformInfo(activity, platform, authListener);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                loadingDialog.dismiss();
                LogHelper.Logger.error("LoginView", "第三方授权失败", throwable);
                if (thirdInfoListener != null) {
                    thirdInfoListener.onFailure(getContext().getString(R.string.msg_auth_failed));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loadingDialog.dismiss();
                LogHelper.Logger.warn("LoginView", "第三方授权取消");
                if (thirdInfoListener != null) {
                    thirdInfoListener.onCancel();
                }
            }
        });
    }

    public LoginView.OnCloseListener getOnCloseListener() {
        return this.closeListener;
    }

    public void setOnCloseListener(LoginView.OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public OnThirdInfoListener getOnGetThirdInfoListener() {
        return this.thirdInfoListener;
    }

    public void setOnGetThirdInfoListener(OnThirdInfoListener listener) {
        this.thirdInfoListener = listener;
    }

    public void setClosable(boolean closable) {
        this.closeButton.setVisibility(closable? View.VISIBLE : View.GONE);
    }

    public void reset() {

    }

    public void release() {

    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * onFailure receives a localized message string, not an exception.
     */
    public interface OnThirdInfoListener {
        void onSuccess(ThirdInfo thirdInfo);

        void onFailure(String msg);

        void onCancel();
    }

    /**
     * Stores token, expiry and openid on the Tencent instance only when all three are non-empty,
     * because fetchQqUserInfo builds its UserInfo from tencent.getQQToken(). The login JSON is
     * passed on in either case.
     */
    protected void handleQqResponse(Object o, final Tencent tencent, UMAuthListener authListener) {
        JSONObject data = (JSONObject) o;
        Log.e("LoginView", "onComplete");
        String accessToken = data.optString("access_token");
        String expiresIn = data.optString("expires_in");
        String openid = data.optString("openid");
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openid)) {
            tencent.setAccessToken(accessToken, expiresIn);
            tencent.setOpenId(openid);
        }
        fetchQqUserInfo(tencent, data, authListener);
    }

    /**
     * Requests the QQ profile and merges every key of the login response into it as strings, so
     * login values overwrite profile values with the same key, then moves on to the union id step.
     * A ret of 100030 skips the merge and continues with the login response alone.
     */
    private void fetchQqUserInfo(Tencent tencent, final JSONObject oauthData, final UMAuthListener authListener) {
        UserInfo userInfo = new UserInfo(getContext(), tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject userInfo = (JSONObject) o;
                if (userInfo.optInt("ret") == 100030) {
                    fetchQqUnionId(tencent, oauthData, authListener);
                    return;
                }
                Iterator itor = oauthData.keys();
                while (itor.hasNext()) {
                    String name = (String)itor.next();
                    try {
                        userInfo.put(name, oauthData.optString(name));
                    } catch (JSONException e) {
                    }
                }
                fetchQqUnionId(tencent, userInfo, authListener);
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }
        });
    }
    /**
     * Calls the QQ OAuth "me" endpoint off the main thread, with 30 passed as the timeout, to get
     * the union id. It adds the id as unionid to the given JSON and reports to authListener back
     * on the main thread.
     */
    private void fetchQqUnionId(final Tencent tencent, JSONObject userInfo, final UMAuthListener authListener) {
        new AsyncTask<JSONObject, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject[] jsonObjects) {
                JSONObject userInfo = jsonObjects[0];
                String url = null;
                try {
                    url = String.format("https://graph.qq.com/oauth2.0/me?access_token=%s&unionid=1", tencent.getAccessToken());
                    String json = FileUtils.readStream(NetworkUtils.openUrl(url, 30));
                    // The response comes wrapped as callback(...); stripping the wrapper leaves
                    // plain JSON for JSONObject.
                    json = json.replace("callback(", "").replace(");", "");
                    JSONObject resultJson = new JSONObject(json);
                    // optString returns "" when the key is absent, so a missing union id still
                    // succeeds with an empty unionid.
                    String unionId = resultJson.optString("unionid");
                    userInfo.put("unionid", unionId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return userInfo;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                if (jsonObject == null) {
                    authListener.onError(SHARE_MEDIA.QQ, 0, new RuntimeException("获取unionid失败"));
                } else {
                    notifyQqComplete(jsonObject, authListener);
                }

            }
        }.execute(userInfo);
    }

    /**
     * Flattens the JSON into the String map that authListener.onComplete and buildThirdInfo
     * expect; a null JSON yields an empty map.
     */
    protected void notifyQqComplete(JSONObject userInfo, UMAuthListener authListener) {
        Map<String, String> info = new HashMap<>();
        if (userInfo != null) {
            Iterator itor = userInfo.keys();
            while (itor.hasNext()) {
                String name = (String)itor.next();
                info.put(name, userInfo.optString(name));
            }
        }
        authListener.onComplete(SHARE_MEDIA.QQ, 0, info);
    }
}

/*
 * Bridges a web page in the host's WebView to native features: the constructor configures the
 * WebView, `attach` registers the object as `androidApi`, and pages call its methods for sharing,
 * payment, login, opening URLs, the clipboard, location, picking and uploading images, and
 * statistics. Bridge methods run on the WebView's JavaBridge thread, so most of them post their
 * work through `handler` before touching dialogs, activities or the WebView. Many actions first
 * offer the host a chance to take over through `WebHost.handleAction` and fall back to a default
 * when it returns false. Results go back to the page as `window._onNativeMessage(name, payload)`
 * calls, built by `callJs`. The owning screen must forward `onActivityResult`, `notifyPause`,
 * `notifyResume`, `setUserVisible` and `release`, or pending tasks, image results and dialogs are
 * left dangling.
 */
package com.obdedex.com.web;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.AvatarPickerActivity;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.api.service.pay.AliPaySource;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.api.service.pay.WxPaySource;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.photopick.PhotoCropActivity;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.location.LocationPresenter;
import com.obdedex.com.location.PosInfo;
import com.obdedex.com.myevents.sharebook.ui.fragment.ShareFragment;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.CoordTransform;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one WebHost, and its mutable state (dialogs, the pending resume tasks, the
 * image options and the location callback script) belongs to that host's page.
 */
public class WebViewJsInterface {

    /**
     * Keys of the JSON object that `openUrl` builds and that `openUrlFromJson` and `invoke` read
     * back.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TARGET = "target";
    public static final String KEY_TITLE = "title";

    // 支付渠道
    public static final String PAY_WECHAT = "wechat";
    public static final String PAY_ALI = "ali";

    // 内部Event
    public static final String REFRESH_EVENT = "refresh";
    public static final String USER_INFO_CHANGE_EVENT = "user_info_change";
    /**
     * Message names that `startPayment`'s callback passes to `sendResult`, so the page receives
     * them through `_onNativeMessage` once it has loaded.
     */
    public static final String PAY_SUCCESS_EVENT = "pay_success";
    public static final String PAY_FAILED_EVENT = "pay_failed";
    public static final String BACK_PRESS_EVENT = "back_press";
    public static final String LOCATION_EVENT = "location";
    public static final String EVENT_BALANCE = "balance";
    public static final String GPS_SWITCH_CHANGE_EVENT = "gps_switch_change";
    public static final String PERMISSION_LOCATION_EVENT = "permission_location";

    // Web的动作
    public static final String SHARE_URL_ACTION = "shareUrl";
    /**
     * Action names offered to `host.handleAction`; `invoke` also switches on `open`, `openUrl`,
     * `showShareUrl` and `close` to call the matching bridge method directly.
     */
    public static final String REQUEST_BACK_ACTION = "requestBack";
    public static final String PAY_ACTION = "pay";
    public static final String CONFIG_TITLE_BAR_ACTION = "configTitleBar";
    public static final String OPEN_URL_ACTION = "openUrl";
    public static final String CLOSE_ACTION = "close";
    public static final String OPEN_ACTION = "open";
    public static final String SHOW_SHARE_URL_ACTION = "showShareUrl";

    /**
     * Request codes that `onActivityResult` dispatches on; a pick result leads to a crop request,
     * and a crop result leads to the upload.
     */
    public static final int REQUEST_PICK_AVATAR = 9010;
    private static final int REQUEST_CROP = 1202;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that ran the
     * constructor; the posted work shows dialogs and starts activities, which needs that thread to
     * be the UI thread.
     */
    private Handler handler;
    /**
     * Created lazily by `recordEvent` and then reused; `release` cancels it.
     */
    private ProjectOpener eventRecorder;
    private WebHost host;
    /**
     * Non-null while a dialog opened by `requestLogin` is showing; it stops a second dialog and is
     * cleared on success or cancel.
     */
    private LoginDialog loginDialog;
    private LocationPresenter locationPresenter;
    private LocationCallback locationCallback;
    /**
     * Whichever location prompt is currently showing; `startLocation` dismisses it before showing
     * another, and `release` dismisses it too.
     */
    private CustomDialog loadingDialog;
    private ProgressDialog uploadDialog;
    /**
     * Re-checks queued when the user leaves for the system settings from a location prompt;
     * `notifyResume` runs them all and then empties the list.
     */
    private List<Runnable> pendingTasks;
    /**
     * Options of the latest `selectImage` call, kept across the pick and crop activities so
     * `uploadImage` can read `uploadPath` afterwards.
     */
    private JSONObject pendingImageOptions;
    /**
     * Set by `setUserVisible`; `requestLogin` only opens its dialog while this is true.
     */
    private boolean userVisible;
    // 当前页面的地址, 随加载在主线程更新; 页面的调用在JavaBridge线程上读它
    private volatile String pageUrl;

    /**
     * `configureSettings` runs inside the constructor, so `host.getWebView()` must already return
     * the view. The callback is created before the presenter because the presenter reports results
     * to it.
     */
    public WebViewJsInterface(WebHost host) {
        this.host = host;
        this.handler = new Handler();
        this.pendingTasks = new LinkedList<>();
        configureSettings();
        locationCallback = new LocationCallback();
        locationPresenter = new LocationPresenter(this.host.getContext(), locationCallback);
        uploadDialog = new ProgressDialog(this.host.getContext());
    }

    /**
     * Overload for the platform WebView; pages then reach the bridge as `window.androidApi`.
     */
    public static WebViewJsInterface attach(android.webkit.WebView webView, WebHost host) {
        WebViewJsInterface jsInterface = new WebViewJsInterface(host);
        webView.addJavascriptInterface(jsInterface, "androidApi");
        return jsInterface;
    }

    /**
     * Overload for the Tencent X5 WebView, registered under the same `androidApi` name.
     */
    public static WebViewJsInterface attach(WebView webView, WebHost host) {
        WebViewJsInterface jsInterface = new WebViewJsInterface(host);
        webView.addJavascriptInterface(jsInterface, "androidApi");
        return jsInterface;
    }


    /// region WebSettings
    protected void configureSettings() {
        WebSettings settings = host.getWebView().getSettings();

        // The page is laid out at the width given by its viewport meta tag and zoomed out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowContentAccess(true);

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends the app's version code, e.g. code 57 adds " Mori_Android/57", so pages can
        // detect the app and its version from the user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " Mori_Android/" + AppState.getInstance().getVersionCode());

        // A minimum of 1 keeps the WebView from enlarging very small text.
        settings.setMinimumLogicalFontSize(1);
        settings.setMinimumFontSize(1);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(0);
        }

        // Lets script open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /// endregion

    /// region API

    /**
     * Get application version name
     */
    @JavascriptInterface
    public final String appVersion() {
        // Returns the version name, whereas the user agent carries the version code.
        return SystemUtils.getVersionName(AppState.getInstance().getAppContext());
    }

    @JavascriptInterface
    public boolean pay(String data, final String channel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebViewJsInterface.this.startPayment(data, channel);
            }
        });
        ToastUtil.debug(null, "testpay");
        return false;
    }

    @JavascriptInterface
    public boolean shareUrl(String data) {
        try {
            // Accepts either `thumbUrl` or `thumb` and either `description` or `desc`; e.g.
            // {"url":"u","thumb":"t","platform":"qq"} shares with thumbUrl "t" and an empty
            // description. Malformed JSON returns false.
            JSONObject object = new JSONObject(data);
            return shareUrl(object.optString("url"), object.optString("thumbUrl", object.optString("thumb")), object.optString("title"), object.optString("description", object.optString("desc")), object.optString("platform"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean shareUrl(String url, String thumbUrl, String title, String description, String shareChannel) {
        // Both a URL and a channel are required; without them nothing is posted and the page gets
        // false.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(shareChannel)) {
            return false;
        }
        ToastUtil.debug(null, "testShare");
        final ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent();
        shareContent.title = title;
        shareContent.linkUrl = url;
        shareContent.imagePath = thumbUrl;
        shareContent.text = description;
        // Several aliases map to one platform, e.g. "weibo" and "sina". An unknown channel leaves
        // `platform` null and the method returns false. For "system", title, description and URL
        // are joined with newlines, e.g. "T\nD\nU"; `shareBySystem` cannot parse that as JSON and
        // wraps it as {"content":"T\nD\nU"}.
        switch (shareChannel) {
            case "sina":
            case "weibo":
                shareContent.platform = SHARE_MEDIA.SINA;
                break;
            case "weixin":
            case "wx_friends":
                shareContent.platform = SHARE_MEDIA.WEIXIN;
                break;
            case "weixin_circle":
            case "wx_moment":
                shareContent.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qq":
                shareContent.platform = SHARE_MEDIA.QQ;
                break;
            case "qzone":
            case "qq_zone":
                shareContent.platform = SHARE_MEDIA.QZONE;
                break;
            case "facebook":
                shareContent.platform = SHARE_MEDIA.FACEBOOK;
                break;
            case "twitter":
                shareContent.platform = SHARE_MEDIA.TWITTER;
                break;
            case "system":
                return shareBySystem(title + "\n" + description + "\n" + url);
        }
        if (shareContent.platform == null) {
            return false;
        }

        // Echoed back as the `data` of every `share_result` message and handed to
        // `host.handleAction`, so both the page and the host see the request.
        final JSONObject params = new JSONObject();
        try {
            params.put("title", title);
            params.put("url", url);
            params.put("thumbUrl", thumbUrl);
            params.put("description", description);
            params.put("platform", shareChannel);
        } catch (Exception e) {

        }
        // The true return value only means the share was queued; the outcome arrives later as
        // `share_result` with code 0 (success), 1 (error) or -1 (cancel).
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (host.handleAction(SHARE_URL_ACTION, params)) return;
                ShareUtil.shareContent((Activity) host.getContext(), shareContent, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // `callJs` passes true only when the page's handler returns "true"; any
                        // other return lets the native success toast appear, so a page returning
                        // true suppresses it.
                        sendResult("share_result", 0, "分享成功", params, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                handleResult((Boolean) value);
                            }

                            public void handleResult(Boolean value) {
                                if (!value) {
                                    ToastUtil.show(null, R.string.msg_share_success);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        sendResult("share_result", 1, "分享失败：" + (t != null ? t.getMessage() : ""), params, null);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        sendResult("share_result", -1, "分享取消", params, null);
                    }
                });
            }
        };
        handler.post(runnable);

        return true;
    }

    @JavascriptInterface
    public boolean shareBySystem(String data) {
        JSONObject object;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
            try {
                object.put("content", data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Intent intent = ShareUtil.createShareIntent(object.optString("title"), object.optString("content"));
        intent.setType(object.optString("mime", "text/plain"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            host.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void requestBack() {
        // The host decides first; otherwise the page's screen is closed.
        if (host.handleAction(REQUEST_BACK_ACTION, null)) {
            return;
        }
        host.close();
    }

    /** 宿主在页面开始加载时告知其地址 */
    public void setPageUrl(String url) {
        pageUrl = url;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Returns null when nobody is logged in or the current page address is not one WebHelper
        // accepts as the app's own; otherwise it returns a JSON string of profile fields.
        UserModel user = ApiManager.getUserSession().getUser();
        // 用户信息(含token)只交给应用自己的页面
        if (user == null || !WebHelper.isAppUrl(pageUrl)) {
            return null;
        }
        // A JSONException while filling the object is swallowed, so the fields added before the
        // failure are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("id", user.getId());
            object.put("token", user.getToken());
            object.put("nickname", user.getNickname());
            object.put("gender", user.getGender());
            object.put("location", user.getLocation());
            object.put("birthday", user.getBirthday());
            object.put("age", user.getAge());
            object.put("is_artist", user.getIsArtist());
            object.put("thumb", user.getThumb());
        } catch (JSONException e) {

        }
        return object.toString();
    }

    @JavascriptInterface
    public boolean requestLogin(final String script) {
        if (userVisible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApiManager.getUserSession().logout();
                    // The session is already logged out at this point even if an existing dialog
                    // prevents a new one.
                    if (loginDialog != null) return;
                    loginDialog = LoginDialog.showLoginDialog((Activity) host.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            host.getWebView().evaluateJavascript(script, null);
                            loginDialog = null;
                        }
                    });
                    if (loginDialog != null) {
                        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                loginDialog = null;
                            }
                        });
                    }
                }
            });
        }
        return !ApiManager.getUserSession().isLoggedIn();
    }

    @JavascriptInterface
    public final void configTitleBar(final int theme, String data) {
        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONObject finalObject = object;
        handler.post(new Runnable() {
            @Override
            public void run() {
                host.sendResult(theme, finalObject);
            }
        });
    }

    @JavascriptInterface
    public final void toAppMarket() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SystemUtils.openAppMarket((Activity) host.getContext());
            }
        });
    }

    @JavascriptInterface
    public final void openUrl(String url) {
        // The default target is "_blank" and the title is empty.
        openUrl(url, "_blank", "");
    }

    @JavascriptInterface
    public final void openUrl(String url, String target) {
        openUrl(url, target, "");
    }

    @JavascriptInterface
    public final void openUrl(String url, String target, String title) {
        ToastUtil.debug(null, "openUrl:url=" + url + ", target=" + target + ", title=" + title);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A JavaScript `undefined` argument can arrive as the string "undefined" and is treated
        // the same as a missing target.
        if (target == null || "undefined".equals(target)) {
            target = "_blank";
        }
        JSONObject object;
        try {
            // The `url` argument may itself be a JSON object; then its own keys are used and the
            // `target` and `title` arguments are ignored, e.g. '{"url":"a.html","target":"_self"}'
            // opens with target "_self".
            object = new JSONObject(url);
        } catch (JSONException e) {
            object = new JSONObject();
            try {
                object.put("url", url);
                object.put("target", target);
                object.put("title", title);
            } catch (JSONException e1) {
            }
        }
        // The host is asked here on the bridge thread, and `openUrlFromJson` asks it again on the
        // handler's thread before opening.
        if (host.handleAction(OPEN_URL_ACTION, object)) {
            return;
        }
        final JSONObject finalObject = object;
        handler.post(new Runnable() {
            @Override
            public void run() {
                openUrlFromJson(finalObject);
            }
        });
    }

    @JavascriptInterface
    public final void close() {
        ToastUtil.debug(null, "testClose");
        // The host is asked twice: once on the bridge thread with null data, and again on the UI
        // thread with an empty object before `host.close()`.
        if (host.handleAction(CLOSE_ACTION, null)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (host.handleAction(CLOSE_ACTION, new JSONObject())) {
                    return;
                }
                host.close();
            }
        });
    }

    @JavascriptInterface
    public final boolean open(final String uriStr) {
        ToastUtil.debug(null, "open: uriStr = " + uriStr);
        if (TextUtils.isEmpty(uriStr)) {
            return false;
        }
        final Context context = host.getContext();
        JSONObject object = new JSONObject();
        try {
            object.put("uri", uriStr);
        } catch (JSONException e) {

        }
        final Intent intent = WebHelper.resolveIntent(uriStr, context);
        if (intent == null) {
            return false;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (host.handleAction(OPEN_ACTION, new JSONObject())) {
                    return;
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(runnable);
        return true;
    }

    @JavascriptInterface
    public boolean openRaw(String uriStr) {
        try {
            Intent intent = Intent.parseUri(uriStr, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            final Context context = host.getContext();
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public final void activitySignUp(String schemaJson) {
        if (host == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.obdedex.com.myevents.sharebook.ShareBookCreator.createShareBook((FragmentActivity) host.getContext());
            }
        });
    }

    @JavascriptInterface
    public final String invoke(String action) {
        // Calls the two-argument form with an empty JSON object.
        return invoke(action, "{}");
    }

    @JavascriptInterface
    public final String invoke(String action, String params) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new Throwable("invoke function error in WebViewJsInterface"));
        }
        switch (action) {
            case OPEN_ACTION:
                open(object.optString("uri"));
                break;
            case OPEN_URL_ACTION:
                openUrl(object.optString("url"), object.optString(KEY_TARGET), object.optString(KEY_TITLE));
                break;
            case SHOW_SHARE_URL_ACTION:
                if (host == null) {
                    return null;
                }
                Context context = host.getContext();
                if (context == null) {
                    return null;
                }
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                // Receives the raw params string rather than the parsed object.
                ShareFragment fragment = ShareFragment.newInstance(params);
                transaction.add(fragment, ShareFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();
                break;
            case CLOSE_ACTION:
                close();
                break;
            default:
                if (host.handleAction(action, object)) {
                    return object.optString("@result");
                }
                break;
        }
        return null;
    }

    @JavascriptInterface
    public void showToolbar() {
        // Fixed action names with no data; the host's return value is ignored.
        host.handleAction("showToolbar", null);
    }

    @JavascriptInterface
    public void hideToolbar() {
        host.handleAction("hideToolbar", null);
    }

    @JavascriptInterface
    public void clearHistory() {
        host.getWebView().clearHistory();
    }

    @Override
    @JavascriptInterface
    public int hashCode() {
        return super.hashCode();
    }

    /// endregion

    public void sendResult(String name, int code, String message, JSONObject data, ValueCallback<Boolean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", data);
            postCallback(name, callback, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as `sendResult`, but it calls `callJs` immediately without waiting for the
     * page to load; `callJs` moves to the UI thread itself when needed.
     */
    public void sendResultToWeb(String name, int code, String message, JSONObject data, ValueCallback<Boolean> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", data);
            callJs(name, jsonObject, callback, host.getWebView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hops to the handler's thread, reads the WebView there, and leaves the timing to
     * `host.runAfterPageLoaded`.
     */
    private void postCallback(final String name, final ValueCallback<Boolean> callback, final JSONObject data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = host.getWebView();
                Runnable runnable = new EvalRunnable(name, callback, data, webView);
                host.runAfterPageLoaded(runnable);
            }
        });
    }

    /**
     * A null payload reaches the page as the literal `null` second argument.
     */
    public void sendCallback(String name, ValueCallback<Boolean> callback) {
        postCallback(name, callback, null);
    }

    public void sendCallbackToWeb(final String name, final ValueCallback<Boolean> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = host.getWebView();
                callJs(name, null, callback, webView);
            }
        });
    }

    /**
     * Holds the WebView read when the message was posted, so a later page load cannot change which
     * view it targets.
     */
    private static class EvalRunnable implements Runnable {
        final String messageName;
        final ValueCallback<Boolean> callback;
        final JSONObject payload;
        final WebView webView;

        public EvalRunnable(String messageName, ValueCallback<Boolean> callback, JSONObject payload, WebView webView) {
            this.messageName = messageName;
            this.callback = callback;
            this.payload = payload;
            this.webView = webView;
        }

        @Override
        public void run() {
            callJs(messageName, payload, callback, webView);
        }
    }

    /**
     * The name is placed between single quotes without escaping, so callers pass fixed names
     * without quotes; the payload's JSON text is itself a valid script literal. The `&&` guard
     * skips the call when the page defines no `_onNativeMessage`. Off the main thread, the script
     * is posted to the WebView first.
     */
    private static void callJs(final String messageName, final JSONObject payload, final ValueCallback<Boolean> callback, final WebView webView) {
        if (webView == null) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = String.format("window._onNativeMessage&&window._onNativeMessage('%s',%s)", messageName, payload == null ? "null" : payload.toString());
                    webView.evaluateJavascript(js, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            handleResult((String) value);
                        }

                        public void handleResult(String value) {
                            // Only "true" in any letter case becomes true; "undefined", "null" or
                            // any other result gives false, and the callback may be null.
                            boolean rt = false;
                            if (!"undefined".equals(value)) {
                                rt = Boolean.parseBoolean(value);
                            }
                            if (callback != null) {
                                callback.onReceiveValue(rt);
                            }
                        }
                    });
                }
            });
        } else {

            String js = String.format("window._onNativeMessage&&window._onNativeMessage('%s',%s)", messageName, payload == null ? "null" : payload.toString());
            webView.evaluateJavascript(js, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    handleResult((String) value);
                }

                public void handleResult(String value) {
                    // Same result mapping as the posted branch: only a "true" result counts as
                    // true.
                    boolean rt = false;
                    if (!"undefined".equals(value)) {
                        rt = Boolean.parseBoolean(value);
                    }
                    if (callback != null) {
                        callback.onReceiveValue(rt);
                    }
                }
            });
        }
    }

    /**
     * Pauses the WebView before telling the page through `_onPause`.
     */
    public void notifyPause() {
        WebView webView = host.getWebView();
        if (webView != null) {
            webView.onPause();
            webView.evaluateJavascript("window._onPause&&window._onPause()", null);
        }
    }

    public void notifyResume() {
        // Cookies are synced before the page hears `_onResume`, so it sees the current session.
        WebHelper.syncUserCookies(AppState.getInstance().getAppContext());
        WebView webView = host.getWebView();
        if (webView != null) {
            webView.onResume();
            webView.evaluateJavascript("window._onResume&&window._onResume()", null);
        }
        // Runs the re-checks that location prompts queued before the user went to settings, then
        // clears them so each runs once.
        for (Runnable runnable : pendingTasks) {
            runnable.run();
        }
        pendingTasks.clear();
    }

    /// region Internal Methods

    protected void openUrlFromJson(JSONObject object) {
        if (host.handleAction(OPEN_URL_ACTION, object)) {
            return;
        }
        String url = object.optString("url");
        String target = object.optString("target", "_blank");
        String title = object.optString("title");
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            String httpUrl = "http://" + url;
            host.sendEvent(httpUrl, target, title);
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            host.sendEvent(url, target, title);
        } else {
            open(url);
        }
    }


    //region 剪切板
    @JavascriptInterface
    public String getClipboard() {
        // Returns the clipboard's text, or null when it holds none.
        ClipboardManager clipboardManager = (ClipboardManager) host.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboardManager.getText();
        if (text == null) {
            return null;
        } else {
            return String.valueOf(text);
        }
    }

    @JavascriptInterface
    public void setClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) host.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with unlabelled plain text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
    //endregion


    //region 定位相关
    @JavascriptInterface
    public void requestLocation(final String script) {
        // `script` is a function body that `LocationCallback` later runs with `location` and
        // `error` arguments.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLocation(script);
            }
        });
    }

    @JavascriptInterface
    public boolean isLocationEnabled() {
        // Requires both the system location service and the permission check to pass.
        return CoordTransform.isLocationEnabled(host.getContext()) && hasLocationPermission();
    }

    @JavascriptInterface
    public boolean hasLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        return PermissionManager.getInstance().hasPermissions(host.getContext(), permissions);
    }

    @JavascriptInterface
    public void openAppDetailSetting() {
        SystemUtils.openAppSettings(host.getContext());
    }

    private void startLocation(final String script) {
        // Dismisses any previous prompt, then checks in order: a missing permission triggers a
        // request, and a grant restarts this method; location turned off shows a prompt; otherwise
        // it locates. Because `isLocationEnabled` includes the permission check, the second test
        // only reflects the service once the first has passed.
        final Activity activity = (Activity) host.getContext();
        if (loadingDialog != null) {
            // Dismissal is wrapped in try because the dialog's window may already be gone.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {

            }
        }
        if (!hasLocationPermission()) {
            CoordTransform.requestLocationPermission(activity, new PermissionRequester() {
                @Override
                public void onGranted() {
                    // 允许了权限,开始定位
                    startLocation(script);
                }

                @Override
                public void onDenied(String permission) {
                    // 不允许权限
                    loadingDialog = CoordTransform.showLocationPermissionDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            pendingTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLocationEnabled()) {
                                        startLocation(script);
                                    } else if (locationCallback != null) {
                                        locationCallback.showLocationError(host.getContext().getString(R.string.title_location_permission_disabled));
                                    }
                                }
                            });

                            loadingDialog = null;
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = null;
                            if (locationCallback != null) {
                                locationCallback.showLocationError(host.getContext().getString(R.string.title_location_permission_disabled));
                            }
                        }
                    });
                }
            });
            return;
        }

        if (!isLocationEnabled()) {
            // GPS没开启
            loadingDialog = CoordTransform.showLocationNotOpenDialog(activity, new Runnable() {
                @Override
                public void run() {
                    // 马上开启
                    loadingDialog = null;
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            if (isLocationEnabled()) {
                                startLocation(script);
                            } else if (locationCallback != null) {
                                locationCallback.showLocationError(host.getContext().getString(R.string.title_dialog_location_not_open));
                            }
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    loadingDialog = null;
                    if (locationCallback != null) {
                        locationCallback.showLocationError(host.getContext().getString(R.string.title_dialog_location_not_open));
                    }
                }
            });
            return;
        }
        locate(script);
    }

    /**
     * Does nothing after `release`. Observation of provider changes is stopped first, and the
     * script must be stored before `findLocation` because the result callbacks read it.
     */
    private void locate(String script) {
        if (locationPresenter == null) {
            return;
        }
        stopLocationObserver.run();
        locationCallback.setCallbackScript(script);
        locationPresenter.findLocation();
    }

    @JavascriptInterface
    public void toast(String msg) {
        ToastUtil.show(null, msg);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Each dialog is dismissed, and the presenter is released and nulled so later `locate`
        // calls and both observer Runnables return early.
        if (loginDialog != null) {
            try {
                loginDialog.dismiss();
            } catch (Exception e) {
            }
        }

        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        if (locationPresenter != null) {
            locationPresenter.release();
            locationPresenter = null;
        }
        if (eventRecorder != null) {
            eventRecorder.cancel();
        }
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops both provider-change observation and location updates while keeping the presenter for
     * later use.
     */
    public void stopLocationUpdates() {
        if (locationPresenter != null) {
            locationPresenter.unobserLocationProviderChange();
            locationPresenter.stopLocation();
        }
    }

    /**
     * The stored script becomes a function body; e.g. script "cb(location,error)" runs as
     * (function(location,error){cb(location,error)})({...},null), with the position serialized by
     * Gson.
     */
    private class LocationCallback implements LocationPresenter.LocationResultView {
        private String callbackScript;

        @Override
        public void showLocation(PosInfo location) {
            host.getWebView().evaluateJavascript(String.format("(function(location,error){%s})(%s,null);", callbackScript, GsonProvider.getGson().toJson(location)), null);
        }

        @Override
        public void showLocationError(String error) {
            // 错误信息作为JS字符串字面量传入，需转义
            host.getWebView().evaluateJavascript(String.format("(function(location,error){%s})(null,%s);", callbackScript, JSONObject.quote(error)), null);
        }


        @Override
        public void onGpsStateChange(boolean on) {
            // Turning location on restarts the whole check with the last script; turning it off is
            // ignored.
            if (on) {
                // GPS打开了
                startLocation(callbackScript);
            }
        }

        public void setCallbackScript(String callbackScript) {
            this.callbackScript = callbackScript;
        }
    }

    /// endregion

    private void startPayment(String data, String channel) {
        // `data` is handed unchanged to the payment SDK as the order. Success sends `pay_success`
        // with code 0, and an error sends `pay_failed` with the SDK's code and message. A channel
        // other than "wxpay" or "alipay" sends no message at all.
        PayOrderModel order = new PayOrderModel();
        order.setData(data);
        PaymentManager.PayCallback<String> payCallback = new PaymentManager.PayCallback<String>() {
            @Override
            public void onSuccess(String result, String tradeNo) {
                sendResult(PAY_SUCCESS_EVENT, 0, "支付成功", null, null);
            }

            @Override
            public void onError(String result, String message, int code) {
                sendResult(PAY_FAILED_EVENT, code, message, null, null);
            }
        };

        if ("wxpay".equals(channel)) {
            WxPaySource paymentManager = new WxPaySource(host.getContext(), "YOUR_WECHAT_APP_ID");
            paymentManager.pay((Activity) host.getContext(), order, payCallback);
        } else if ("alipay".equals(channel)) {
            AliPaySource aliPaySource = new AliPaySource();
            aliPaySource.pay((Activity) host.getContext(), order, payCallback);
        }
    }

    @JavascriptInterface
    public void sendWebMessage(final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new WebMessageScript(host.getWebView().getUrl(), name));
            }
        });
    }

    /**
     * Evaluates the event's script directly, so it must be called on the UI thread.
     */
    public void handleNativeEvent(WebMessageScript event) {
        WebView webView = host.getWebView();
        webView.evaluateJavascript(event.getScript(), null);
    }

    @JavascriptInterface
    public void notifyNative(String action, String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new WebMessage(action, object));
    }

    @JavascriptInterface
    public String isAppInstalled(String packageName) {
        try {
            Context context = host.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            JSONObject object = new JSONObject();
            object.put("versionCode", info.versionCode);
            object.put("versionName", info.versionName);
            object.put("packageName", info.packageName);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /// 设置是否有小红点
    @JavascriptInterface
    public boolean checkRedDot(String key) {
        return SettingRedDots.hasRedDot(host.getContext(), key);
    }

    /// 隐藏dot
    @JavascriptInterface
    public void hideRedDot(String key) {
        SettingRedDots.clearRedDot(host.getContext(), key);
    }

    // 使用项目
    @JavascriptInterface
    public void useEvent(final String event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ApiManager.getUserSession().isLoggedIn()) {
                    LoginDialog.showLoginDialog((Activity) host.getContext(), new Runnable() {
                        @Override
                        public void run() {
                            WebViewJsInterface.this.recordEvent(event);
                        }
                    });
                } else {
                    WebViewJsInterface.this.recordEvent(event);
                }
            }
        });
    }

    /**
     * Posts once more, so the project opens on a later turn of the UI loop.
     */
    private void recordEvent(final String event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WebViewJsInterface.this.eventRecorder == null) {
                    WebViewJsInterface.this.eventRecorder = new ProjectOpener(new ProgressDialog(host.getContext()), host.getContext());
                }
                WebViewJsInterface.this.eventRecorder.openProjectById(event);
            }
        });
    }

    @JavascriptInterface
    public void selectImage(String json) {
        JSONObject options;
        try {
            options = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            options = new JSONObject();
        }
        final JSONObject finalOptions = options;
        handler.post(new Runnable() {
            @Override
            public void run() {
                pickImage(finalOptions);
            }
        });
    }

    private void pickImage(JSONObject options) {
        // A later `selectImage` replaces these options before the earlier pick has finished.
        pendingImageOptions = options;

        final Context context = host.getContext();
        Intent intent = new Intent(context, AvatarPickerActivity.class);
        host.startActivityForResult(intent, REQUEST_PICK_AVATAR);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, 0);
    }

    /**
     * The chain is pick, then crop, then upload; a missing data Intent or Uri at either step ends
     * it silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CROP:
                if (data == null) {
                    return;
                }
                final Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                uploadImage(uri);
                break;
            case REQUEST_PICK_AVATAR:
                if (data == null) {
                    return;
                }
                final Uri image = data.getData();
                if (image != null) {
                    cropImage(image);
                }
                break;
        }
    }

    /**
     * Without an `uploadPath` or a local file path, the page gets `selectImage` with code 0 and
     * {"file": uri}. Otherwise the file is uploaded with a progress dialog, and the returned path
     * is saved as the user's `zone_bg`.
     */
    protected void uploadImage(Uri uri) {
        String uploadUrl = null;
        if (pendingImageOptions != null) {
            uploadUrl = pendingImageOptions.optString("uploadPath", null);
        }
        String path = FileProviderUtils.getPath(host.getContext(), uri);
        if (TextUtils.isEmpty(uploadUrl) || path == null) {
            //无需上传
            JSONObject data = new JSONObject();
            try {
                data.put("file", uri.toString());
            } catch (JSONException e) {

            }
            sendResult("selectImage", 0, "", data, null);
            return;
        }

        final File file = new File(path);
        uploadDialog.show();
        uploadDialog.setMessage("正在上传…");
        final HttpClient.Task request = UploadService.getInstance().uploadDataAsync(uploadUrl, file, new UploadService.OnUploadListener() {
            @Override
            public void onProgress(String path, float progress) {
                // 上传进度 (percent)
                uploadDialog.setProgress((int) progress);
            }

            @Override
            public void onUploadSuccess(String path) {
                // 上传成功
                Map<String, Object> params = new HashMap<>();
                params.put("zone_bg", path);
                ApiManager.getUserSession().updateUserInfo(params, new ResponseHandler<String>() {
                    @Override
                    public HttpService.RequestHandle handle(String message) {
                        uploadDialog.dismiss();
                        // The success message carries no payload; the page reads the new image
                        // from the user's updated profile.
                        sendCallback("selectImage", null);
                        if (message != null) {
                            ToastUtil.show(null, message);
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onUploadError(String path, String msg, Object responseBody) {
                // 上传失败
                uploadDialog.dismiss();
                // Failure reaches the page as code -1 with the upload's message.
                sendResult("selectImage", -1, msg, null, null);
                ToastUtil.show(null, msg);
            }
        });
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener removes itself before cancelling the HTTP task, so a cancel runs
                // once.
                uploadDialog.setOnCancelListener(null);
                request.cancel();
            }
        });
    }

    private void cropImage(Uri image) {
        final Activity context = (Activity) host.getContext();
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.setData(image);
        // A millisecond timestamp gives each crop a new file name in the cache folder, so earlier
        // outputs are not overwritten.
        intent.putExtra("out", Uri.fromFile(new File(AppState.getInstance().getFileFolder("cache"), System.currentTimeMillis() + ".jpg")));
        intent.putExtra("width", 1440);
        intent.putExtra("height", 1440);
        host.startActivityForResult(intent, REQUEST_CROP);
        context.overridePendingTransition(R.anim.slide_right_in, 0);
    }

    @JavascriptInterface
    public void statClick(String id, String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (Exception e) {
            object = new JSONObject();
        }
        HashMap<String, String> param = new HashMap<>();
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                param.put(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatUtil.trackEvent(null, id, param);
    }

    @JavascriptInterface
    public void statClick(String id) {
        statClick(id, "{}");
    }

    @JavascriptInterface
    public void statBegin(String id) {
        // Starts a timed event that `statEnd` with the same id closes.
        StatUtil.startEvent(id);
    }

    @JavascriptInterface
    public void statEnd(String id, String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (Exception e) {
            object = new JSONObject();
        }
        HashMap<String, String> param = new HashMap<>();
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                param.put(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatUtil.endEvent(id, param);
    }

    @JavascriptInterface
    public void statEnd(String id) {
        // The empty string fails to parse, so the event ends with an empty map.
        statEnd(id, "");
    }

    @JavascriptInterface
    public boolean print(String params) {
        // The click is tracked before any check. Only a parse failure leaves `scheme` null; a
        // missing "id" gives "", which passes the check.
        StatUtil.trackEvent(null, "EVENT_CLICK_PRINT_DETAIL_PRINT_NOW");
        if (host == null) {
            return false;
        }
        String scheme = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            scheme = jsonObject.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (scheme == null) {
            return false;
        }
        final String finalScheme = scheme;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (host == null) {
                    return;
                }
                PrintBookUtil.showSelectBookDialog((AppCompatActivity) host.getContext(), finalScheme);
            }
        });
        return true;
    }

    @JavascriptInterface
    public void showAppScoreDialog() {
        ScoreAlertHelper.showIfNeeded(host.getContext());
    }

    public void setUserVisible(boolean userVisible) {
        // `%s` writes the boolean as `true` or `false`. It calls `evaluateJavascript` directly, so
        // it must run on the UI thread.
        this.userVisible = userVisible;
        host.getWebView().evaluateJavascript(String.format("window._OnVisibleChange&&window._OnVisibleChange(%s)", userVisible), null);
    }

    @JavascriptInterface
    public boolean isUserVisible() {
        return userVisible;
    }

    @JavascriptInterface
    public int getTopPadding() {
        // Always reports 0.
        return 0;
    }

    /**
     * Starts watching for location provider changes and does nothing once `release` has nulled the
     * presenter.
     */
    private Runnable startLocationObserver = new Runnable() {
        @Override
        public void run() {
            // 开始监听
            if (locationPresenter == null) {
                return;
            }
            locationPresenter.observeLocationProvidersChanged();
        }
    };

    /**
     * Run by `locate` before each lookup, so a new request does not add to an existing
     * observation.
     */
    private Runnable stopLocationObserver = new Runnable() {
        @Override
        public void run() {
            // 停止监听
            if (locationPresenter == null) {
                return;
            }
            locationPresenter.unobserLocationProviderChange();
        }
    };
}

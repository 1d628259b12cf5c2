/*
 * Hosts a page-loading web view inside a pull-to-refresh layout, with a progress bar, a loading
 * view and a no-network view, and keeps them in step with the load state. Page navigations are
 * routed through loadUrlWithHeaders, which attaches common headers; GET resource requests are
 * offered to a resource interceptor before going to the network. The page moves through pageState
 * (loading, loaded, error), and work queued by runAfterPageLoaded waits for the loaded state.
 * Script calls arrive through the attached JS bridge, which uses this view as its WebHost; those
 * calls are forwarded to the hosting context when it is a WebHost, or handled locally otherwise.
 * The owner must forward onActivityResult, onPause, onResume and setUserVisible, and must call
 * destroy when done.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.widget.MyWebView;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.cache.ResourceInterceptor;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the WebHost for its own JS bridge. Most WebHost calls go first to containerCallback
 * when one exists, and otherwise fall back to local navigation or do nothing.
 */
public class MoriWebView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener, WebHost {
    public static final String LOG_TAG = "MoriWebView";
    /**
     * Action names that handleAction accepts from page script to turn the native pull-to-refresh
     * on or off.
     */
    public static final String ACTION_ENABLE_NATIVE_REFRESH = "enableNativeRefresh";
    public static final String ACTION_DISABLE_NATIVE_REFRESH = "disableNativeRefresh";

    private WebViewCallback webViewCallback;

    /**
     * onActivityResult treats a result as a file-chooser reply only when it carries this request
     * code and a chooser callback is pending.
     */
    private static final int REQUEST_FILE_CHOOSER = 9990;

    private Context context;
    private VisitedHistoryListener visitedHistoryListener;
    private MyWebView webView;

    /**
     * Created in initView by attaching to the web view with this view as host. It is told the page
     * URL, visibility, pause/resume and activity results.
     */
    private WebViewJsInterface jsBridge;

    /**
     * Set only when the constructor's Context implements WebHost. When null, the WebHost methods
     * below fall back to local handling; reload and sendResult then do nothing.
     */
    private WebHost containerCallback;

    /**
     * Holds the headers built by the latest loadUrlWithHeaders call. It is also handed to the
     * interceptor by the URL-only shouldInterceptRequest overload. It stays null until the first
     * load through loadUrlWithHeaders.
     */
    private Map<String, String> commonHeaders;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private JSInvokeListener jsInvokeListener;
    /**
     * Holds the page's pending file-chooser callback between openFileChooserIntent and
     * onActivityResult. It is a raw type because the older overloads supply a single-Uri callback
     * and the newer one a Uri-array callback. A second request before a reply replaces it.
     */
    private ValueCallback fileChooserCallback;

    /**
     * Registered with the user session in initView and removed in destroy, so every session update
     * tells the page "user_info_change" through the bridge.
     */
    private final Runnable userInfoChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // 用户信息变更
            if (jsBridge != null) {
                jsBridge.sendCallbackToWeb("user_info_change", null);
            }
        }
    };

    private ProgressBar progressBar;
    private View loadingView;
    private View noNetworkView;

    /**
     * Values for pageState. Before the first load starts, pageState is the int default 0, which
     * matches none of these, so isPageReady is false.
     */
    public final static int STATE_LOADING = 0x01;
    public final static int STATE_LOADED = 0x02;
    public final static int STATE_ERROR = 0x03;
    public final static int STATE_IDLE = 0x04;

    private int pageState;

    /**
     * A synchronized list of runnables queued by runAfterPageLoaded while the page was not loaded.
     * onLoadFinished runs them in insertion order and then clears them.
     */
    private final List<Runnable> pendingRunnables = new Vector<>();

    /**
     * Starts true and is cleared in onPageStarted. onReceivedError sets it again, and
     * onPageFinished reads it to choose between the loaded UI and the error path. userVisible is
     * remembered so onLoadFinished can reapply it after each load.
     */
    private boolean loadFailed = true;
    private boolean userVisible = true;

    public MoriWebView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MoriWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MoriWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The order matters. Cookies are enabled before any load, the layout is inflated before views
     * are looked up, and the bridge is attached after both clients are set. The session callback
     * added at the end must be balanced by destroy.
     */
    private void initView(Context context) {
        this.context = context;

        if (context instanceof WebHost) {
            containerCallback = (WebHost) context;
        }

        // Cookies are accepted before any page loads so that the uid and token cookies written in
        // onPageStarted can be sent.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().setAcceptCookie(true);

        // Passing this as the root attaches the layout's children to this FrameLayout, and the
        // call returns this view.
        rootView = inflate(context, R.layout.mori_webview, this);
        refreshLayout = rootView.findViewById(R.id.webViewRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        webView = rootView.findViewById(R.id.webview_id);
        progressBar = rootView.findViewById(R.id.web_load_progress);
        loadingView = rootView.findViewById(R.id.web_loading);
        noNetworkView = rootView.findViewById(R.id.no_network_view);

        // Tapping the no-network view retries by reloading the current page.
        noNetworkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPage();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Download links are handed to another app only when the current page passes
                // WebHelper.isTrustedUrl; otherwise the download is ignored. NEW_TASK is added
                // because getContext() need not be an Activity. A missing handler app is caught
                // and only logged.
                if (WebHelper.isTrustedUrl(webView.getUrl())) {
                    // 仅允许可信页面通过外部应用打开下载链接
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        WebViewClient webViewClient = new WebViewClient() {

            private CustomWebError error;

            // This overload receives only a URL, so it cannot check the method. It sends the
            // interceptor the headers of the last loadUrlWithHeaders call and falls back to
            // default handling if the interceptor throws.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String urlStr) {
                try {
                    return ResourceInterceptor.getInstance().intercept(getContext(), urlStr, commonHeaders);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return super.shouldInterceptRequest(webView, urlStr);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                Uri uri = webResourceRequest.getUrl();
                Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();

                // Requests that are not GET, or that have no URL, skip the interceptor and get the
                // web view's default handling.
                if (!"GET".equalsIgnoreCase(webResourceRequest.getMethod()) || uri == null) {
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                WebResourceResponse resourceResponse = null;
                try {
                    resourceResponse = ResourceInterceptor.getInstance().intercept(getContext(), uri.toString(), requestHeaders);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // A null result, from no interceptor match or a caught exception, lets the web
                // view fetch the resource itself.
                return resourceResponse;
            }

            // Same rules as the two-argument overload; the extra Bundle is passed only to super.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
                Uri uri = webResourceRequest.getUrl();
                Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();

                if (!"GET".equalsIgnoreCase(webResourceRequest.getMethod()) || uri == null) {
                    return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
                }

                WebResourceResponse resourceResponse = null;
                try {
                    resourceResponse = ResourceInterceptor.getInstance().intercept(getContext(), uri.toString(), requestHeaders);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return resourceResponse;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // When a failure was flagged after onPageStarted, the loaded-state UI is skipped
                // and control goes to onReceivedError instead. That method ignores the call if the
                // error it receives is null.
                if (loadFailed) {
                    WebResourceRequestImpl request = new WebResourceRequestImpl(Uri.parse(url), "GET");
                    onReceivedError(webView, request, error);
                    return;
                }
                // Success path: the state becomes loaded before onLoadFinished drains the pending
                // runnables, so runnables queued during that drain run at once.
                pageState = STATE_LOADED;

                progressBar.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                noNetworkView.setVisibility(GONE);
                onLoadFinished(url);
                MoriWebView.this.webView.setVisibility(VISIBLE);
                Logger.info(LOG_TAG, "onPageFinished:" + url);
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false for an empty URL lets the web view handle it itself.
                if (TextUtils.isEmpty(url)) {
                    // 只处理有 url
                    return false;
                }
                int i = url.indexOf('#');

                // 获取当前页面的 url
                String urlString = webView.getUrl();
                if (TextUtils.isEmpty(urlString)) {
                    return false;
                }
                int j = urlString.indexOf('#');
                if (j >= 0) {
                    urlString = urlString.substring(0, j);
                }
                if (i >= 0) {
                    String url2 = url.substring(0, i);
                    if (url2.equals(urlString)) {
                        // 同一页面内的锚点跳转，交给 WebView 处理
                        return false;
                    }
                }
                if (TextUtils.equals(urlString, url)) {
                    return false;
                }
                // Every other URL goes through openUrl, so it gets the common headers or, if it is
                // not http(s), is handed to another app. Returning true cancels the web view's own
                // navigation.
                openUrl(url);
                Logger.info(LOG_TAG, "shouldOverrideUrlLoading:" + url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);

                // Each page start writes uid and token cookies from the current session, so the
                // page sees the present login. This step is skipped when there is no user.
                UserModel user = ApiManager.getUserSession().getUser();
                if (user != null) {
                    WebHelper.setCookie(getContext(), "uid", String.valueOf(user.getId()));
                    WebHelper.setCookie(getContext(), "token", user.getToken());
                }
                if (jsBridge != null) {
                    jsBridge.setPageUrl(url);
                }
                // Reset for the new load. Clearing loadFailed here means only errors reported
                // after this start can divert onPageFinished.
                pageState = STATE_LOADING;
                loadFailed = false;
                noNetworkView.setVisibility(GONE);
                MoriWebView.this.webView.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);

                onLoadStarted(url);
                Logger.info(LOG_TAG, "onPageStarted:" + url);
                if (webViewCallback != null) {
                    webViewCallback.onPageStarted(url);
                }
            }

            // Besides informing the listener, each history change stops the bridge's location
            // updates, so one page's tracking does not continue into the next entry.
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                if (visitedHistoryListener != null) {
                    visitedHistoryListener.onVisitedHistoryUpdated(webView, url, isReload);
                }
                if (jsBridge != null) {
                    jsBridge.stopLocationUpdates();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // A null error returns without touching state or UI.
                if (webResourceError == null) {
                    return;
                }
                loadFailed = true;
                pageState = STATE_ERROR;
                MoriWebView.this.webView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                // onLoadError decides whether pull-to-refresh stays usable for a retry.
                onLoadError(webResourceRequest, webResourceError);
                if (webResourceError != null) {
                    Logger.warn(LOG_TAG, "onReceivedError:[" + webResourceError.getErrorCode() + "]" + webResourceError.getDescription());
                }
                if (webViewCallback != null) {
                    webViewCallback.onRequestError(webResourceRequest, webResourceError);
                }
            }

            // Every certificate error is cancelled, so the page or resource fails instead of
            // loading over the bad connection.
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书校验失败时不继续加载
                sslErrorHandler.cancel();
            }
        };

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                Log.i(LOG_TAG, "onProgressChanged:" + newProgress);
                // Newer progress values from 0 to 100 replace older ones on the bar, which
                // onPageFinished or onReceivedError then hides.
                progressBar.setProgress(newProgress);
            }

            // Shows the alert text in the app's own dialog. Any dismissal (the button, a tap
            // outside or back) confirms the JsResult, so the page's alert call returns. Returning
            // true tells the web view the dialog is handled.
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                CustomDialog dialog = new CustomDialog(context);
                dialog.setMessage(s1);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                final JsResult result = jsResult;
                dialog.setPositiveButton(R.string.text_ok, null);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        result.confirm();
                    }
                });
                return true;
            }

            // The confirm text may be JSON carrying content, title, cancel and confirm keys, for
            // example {"title":"Delete","content":"Sure?","cancel":"No","confirm":"Yes"}. Plain
            // text makes the JSONException branch show it with default OK/Cancel labels. optString
            // gives an empty string for a missing key.
            @Override
            public boolean onJsConfirm(WebView webView, String url, String text, JsResult jsResult) {
                CustomDialog dialog = new CustomDialog(context);
                try {
                    // 自定义文字
                    JSONObject data = new JSONObject(text);
                    String message = data.optString("content");
                    String title = data.optString("title");
                    String cancel = data.optString("cancel");
                    String confirm = data.optString("confirm");

                    final JsResult result = jsResult;
                    dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    dialog.setTitleText(title);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                    dialog.setMessage(text);
                    final JsResult result = jsResult;
                    dialog.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                }
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                final JsResult result = jsResult;
                // Back or a tap outside counts as cancel, so the page's confirm call resolves with
                // false in either branch.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }

            // Routes each console level to the matching Logger method, with source and line in the
            // text. Returning true marks the message as handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                String msg = consoleMessage.sourceId() + "@" + consoleMessage.lineNumber() + ": " + consoleMessage.message();
                switch (level) {
                    case DEBUG:
                        Logger.debug("WebViewConsole", msg);
                        break;
                    case ERROR:
                        Logger.error("WebViewConsole", msg);
                        break;
                    case LOG:
                        Logger.log("WebViewConsole", msg);
                        break;
                    case TIP:
                        Logger.info("WebViewConsole", msg);
                        break;
                    case WARNING:
                        Logger.warn("WebViewConsole", msg);
                        break;
                }
                return true;
            }

            // Asks the user about location access for origin s. Either button invokes the callback
            // with retain set to true, so the web view keeps that answer for the origin.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissionsCallback geolocationPermissionsCallback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("位置信息");
                builder.setMessage(s + "允许获取您的地理位置信息吗？").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        geolocationPermissionsCallback.invoke(s, true, true);
                    }
                }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        geolocationPermissionsCallback.invoke(s, false, true);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (webViewCallback != null) {
                    webViewCallback.onTitleReceived(s);
                }
            }

            // Only the first accept type is used, and the chooser title is passed on as capture,
            // which becomes the chooser title. Returning true commits this view to calling the
            // stored callback later from onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                Logger.error(LOG_TAG, "onShowFileChooser");

                String acceptType = null;
                String capture = null;
                if (fileChooserParams != null){
                    String[] types = fileChooserParams.getAcceptTypes();
                    acceptType = types == null ? null : types[0];
                    capture = String.valueOf(fileChooserParams.getTitle());
                }

                fileChooserCallback = valueCallback;

                openFileChooserIntent(acceptType, capture);

                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

                fileChooserCallback = valueCallback;

                openFileChooserIntent(acceptType, capture);

            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {

                fileChooserCallback = valueCallback;

                openFileChooserIntent(acceptType, "");

            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {

                fileChooserCallback = valueCallback;

                openFileChooserIntent(null, null);
            }

        });

        webView.setVideoFullScreen(getContext(), true);

        // Attached after both clients are set, with this view as host, so script calls reach
        // handleAction, sendEvent, close and the other WebHost methods below.
        jsBridge = WebViewJsInterface.attach(webView, this);

        // The session holds this runnable until destroy removes it.
        ApiManager.getUserSession().addAfterUpdateCallback(userInfoChangeRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // EventBus registration follows window attachment: registered on each attach and
        // unregistered on each detach, so onRefreshEvent fires only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(StringHolder event) {
        if (webView == null) {
            return;
        }

        String currentUrl = webView.getUrl();
        if (currentUrl == null) {
            return;
        }
        Uri uri = Uri.parse(currentUrl);
        Uri eventUri = Uri.parse(event.getValue());

        if (uri.getHost() != null && uri.getHost().equals(eventUri.getHost()) && TextUtils.equals(uri.getPath(), eventUri.getPath())) {
            // 只有同一个页面时候才会刷新
            reloadPage();
        }
    }

    /**
     * Shows the pull-to-refresh spinner for the new load. Subclasses can override this.
     */
    protected void onLoadStarted(String url) {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    protected void onLoadError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (webResourceRequest == null || webView == null || webResourceError == null) {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
            return;
        }

        if (refreshLayout != null) {
            Uri url = webResourceRequest.getUrl();
            refreshLayout.setEnabled(TextUtils.equals(String.valueOf(url), webView.getUrl()));
        }
    }

    /**
     * After a successful load, pull-to-refresh is turned off; page script can turn it back on with
     * the enableNativeRefresh action.
     */
    protected void onLoadFinished(String url) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }

        // Runs the work deferred by runAfterPageLoaded, in the order it was queued, then empties
        // the list so each runnable runs once.
        for (Runnable runnable: pendingRunnables) {
            runnable.run();
        }
        pendingRunnables.clear();

        // Resumes the web view only when it has no back history, meaning it is on the first page.
        if (!webView.canGoBack()) {
            webView.onResume();
        }

        // When the view is not visible, the pause is posted so it runs after the resume above and
        // the rest of this callback.
        if (!userVisible) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    MoriWebView.this.webView.onPause();
                }
            });
        }

        jsBridge.setUserVisible(userVisible);
    }


    /**
     * Only forwards to the container; without one nothing happens, unlike reloadPage.
     */
    @Override
    public void reload() {
        if (containerCallback != null) {
            containerCallback.reload();
        }
    }

    /**
     * The container gets the first choice. Without one, a "_blank" target opens through
     * WebHelper.openWebView and any other target loads in this view.
     */
    @Override
    public void sendEvent(String url, String target, String inner) {
        if (containerCallback != null) {
            containerCallback.sendEvent(url, target, inner);
            return;
        }

        if ("_blank".equals(target)) {
            // 新建窗口打开
            WebHelper.openWebView(getContext(), inner, url);
        } else {
            openUrl(url);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns whether the action was handled. The chain runs in order: the container, stopping if
     * it returns true; then the two native-refresh actions; then jsInvokeListener. An unknown
     * action with no listener returns false.
     */
    @Override
    public boolean handleAction(String action, JSONObject data) {

        boolean stop = false;
        if (containerCallback != null) {
            stop = containerCallback.handleAction(action, data);
            if (stop) {
                return stop;
            }
        }

        if (ACTION_DISABLE_NATIVE_REFRESH.equals(action)) {
            refreshLayout.setEnabled(false);
            return true;
        } else if (ACTION_ENABLE_NATIVE_REFRESH.equals(action)) {
            refreshLayout.setEnabled(true);
            return true;
        }

        if (jsInvokeListener != null) {
            return jsInvokeListener.onJsInvoke(action, data);
        }

        return stop;
    }

    @Override
    public void sendResult(int deliver, JSONObject data) {
        if (containerCallback != null) {
            containerCallback.sendResult(deliver, data);
        }
    }

    /**
     * Runs at once only in STATE_LOADED. During loading, and also after an error, the runnable
     * waits for the next successful onPageFinished.
     */
    @Override
    public void runAfterPageLoaded(Runnable runnable) {
        if (pageState == STATE_LOADED) {
            // 页面加载完成
            runnable.run();
        } else {
            // 放到 pendingRunnables 中，等待页面加载完成
            pendingRunnables.add(runnable);
        }
    }

    /**
     * Without a container, close goes back one history step and does nothing when there is none.
     */
    @Override
    public void close() {
        if (containerCallback != null) {
            containerCallback.close();
            return;
        }
        goBack();
    }

    /**
     * 加载 url，非 http(s) 链接交给外部应用打开
     * @param url
     */
    public void openUrl(final String url) {
        loadUrlWithHeaders(url, null);
    }

    /**
     * 加载 url
     * @param url
     */
    public void loadUrlWithHeaders(final String url, final Map<String, String> headers) {
        // A null or empty URL is ignored.
        if (url == null || url.length() == 0) {
            return;
        }
        // Pull-to-refresh is enabled before the scheme check, so it is also on for links handed to
        // another app.
        refreshLayout.setEnabled(true);

        if (!url.matches("^http[s]?://.+")) {
            // 非 http(s) 链接
            if (WebHelper.isTrustedUrl(webView.getUrl())) {
                // 应用内加载的页面访问第三方链接
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
            return;
        }
        if (webView == null) {
            return;
        }
        // Set before loading so that runAfterPageLoaded queues from this point on.
        pageState = STATE_LOADING;

        System.out.println("#### realurl:" + url);
        // The headers are rebuilt on every call; caller headers override common ones with the same
        // name through putAll. The result is kept for the URL-only interceptor overload.
        commonHeaders = getCommonHeader();
        if (headers != null) {
            commonHeaders.putAll(headers);
        }
        jsBridge.setPageUrl(url);
        webView.loadUrl(url, commonHeaders);
    }

    /**
     * Returns a new LinkedHashMap on each call, so callers may change it, and insertion order is
     * kept. Subclasses can add headers.
     */
    @NonNull
    protected Map<String, String> getCommonHeader() {
        Map<String, String> headers = new LinkedHashMap<>();

        headers.put("package", getContext().getPackageName());
        headers.put("bundleid", getContext().getPackageName());
        headers.put("device", "android");
        headers.put("version", SystemUtils.getVersionName(getContext()));

        return headers;
    }

    private String appendLoginParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (url.contains("uid") && url.contains("token")) {
            // 已包含登录信息
            return url;
        }

        int pi = url.indexOf("?");
        StringBuilder builder = new StringBuilder(url);

        if (ApiManager.getUserSession().isLogin()) {
            // 已登录
            if (pi > 0) {
                builder.append("&uid=");
            } else {
                builder.append("?uid=");
            }

            builder.append(ApiManager.getUserSession().getUid());
            builder.append("&token=");
            builder.append(ApiManager.getUserSession().getToken());
        }

        return builder.toString();
    }

    public WebViewJsInterface getJSInterface() {
        return jsBridge;
    }


    public void setOnJSInvokeListener(JSInvokeListener jsInvokeListener) {
        this.jsInvokeListener = jsInvokeListener;
    }

    /**
     * The pull-to-refresh gesture reloads the current page.
     */
    @Override
    public void onRefresh() {
        reloadPage();
    }

    public void reloadPage() {
        if (MoriWebView.this.webView != null) {
            MoriWebView.this.webView.reload();
        }
    }

    /**
     * Returns false when there is no web view or no back history, leaving back handling to the
     * caller.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Undoes initView's registrations and releases the bridge before the web view is detached from
     * the refresh layout and destroyed. The view should not load pages after this call.
     */
    public void destroy() {
        ApiManager.getUserSession().removeAfterUpdateCallback(userInfoChangeRunnable);
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (webView != null) {
            refreshLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Only notifies the bridge; pausing the web view itself is done through setUserVisible.
     */
    public void onPause() {
        Logger.info(LOG_TAG, "pause");
        if (jsBridge != null) {
            jsBridge.notifyPause();
        }
    }

    /**
     * Notifies the bridge and, when the last load failed, reloads so returning to the screen
     * retries it.
     */
    public void onResume() {
        Logger.info(LOG_TAG, "resume");
        if (webView != null) {
            jsBridge.notifyResume();

            if (pageState == STATE_ERROR) {
                // 请求失败的页面，resume 时候重新刷新
                webView.reload();
            }
        }
    }

    /**
     * The value is always stored. It is applied to the bridge and web view only once a load has
     * ended; otherwise onLoadFinished applies it.
     */
    public void setUserVisible(boolean visible) {
        Logger.info(LOG_TAG, "setUserVisible:" + visible);

        userVisible = visible;
        if (!isPageReady()) {
            return;
        }

        jsBridge.setUserVisible(visible);

        if (visible) {
            webView.onResume();
        } else {
            webView.onPause();
        }
    }

    public void setOnVisitedHistoryUpdateListener(VisitedHistoryListener visitedHistoryUpdateListener) {
        this.visitedHistoryListener = visitedHistoryUpdateListener;
    }

    /**
     * An error counts as ready because the load has ended either way.
     */
    public boolean isPageReady() {
        return STATE_ERROR == pageState || STATE_LOADED == pageState;
    }

    public interface VisitedHistoryListener {
        void onVisitedHistoryUpdated(WebView webView, String url, boolean isReload);
    }

    /**
     * onStartActivityIntercept returning true takes over startActivityForResult calls. onJsInvoke
     * is the last handler consulted by handleAction.
     */
    public interface JSInvokeListener {
        boolean onStartActivityIntercept(Intent intent, int requestCode);
        boolean onJsInvoke(String action, JSONObject data);
    }

    /**
     * The owner must forward every result here. Each result goes to the bridge first; the
     * file-chooser branch runs only for REQUEST_FILE_CHOOSER with a callback pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WebViewJsInterface jsInterface = getJSInterface();

        if (jsInterface != null) {
            jsInterface.onActivityResult(requestCode, resultCode, data);
        }

        if (fileChooserCallback != null && requestCode == REQUEST_FILE_CHOOSER) {

            Uri source = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                source = data.getData();
            }

            // A cancelled pick or missing data still delivers null, so the page's chooser is
            // completed rather than left waiting.
            if (source == null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
                return;
            }

            // The content Uri is resolved to a file path and passed on as a file Uri; an
            // unresolved path also delivers null.
            String path = FileProviderUtils.getPath(getContext(), source);
            if (TextUtils.isEmpty(path)) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
                return;
            }

            Uri uri = Uri.fromFile(new File(path));
            // 先按 Uri[] 回调，失败时回退为单个 Uri
            try {
                fileChooserCallback.onReceiveValue(new Uri[]{uri});
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    fileChooserCallback.onReceiveValue(uri);
                } catch (Exception e2) {
                    CrashReport.postCatchedException(e2);
                    fileChooserCallback.onReceiveValue(null);
                }
            }
            // Cleared so a later result with the same code cannot reach a callback that has
            // already been answered.
            fileChooserCallback = null;
        }
    }

    /**
     * Create an intent to begin the file chooser activity
     *
     * @param acceptType The type of file you want.
     * @param capture    The title of the chooser.
     */
    private void openFileChooserIntent(String acceptType, String capture) {

        if (TextUtils.isEmpty(capture)) {
            capture = "";
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        startActivityForResult(Intent.createChooser(intent, capture), REQUEST_FILE_CHOOSER);
    }

    public CharSequence getUrl() {
        if (webView == null) {
            return null;
        }
        return webView.getUrl();
    }

    public void setOnWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /**
     * The listener is tried first, then the container. With neither, the context must be an
     * Activity, or the cast throws ClassCastException.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (jsInvokeListener != null && jsInvokeListener.onStartActivityIntercept(intent, requestCode)) {
            return;
        }
        if (containerCallback != null) {
            containerCallback.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A WebResourceError that carries a fixed code and description, given through its constructor.
     */
    private static class CustomWebError extends WebResourceError {
        private int errorCode;
        private String description;

        public CustomWebError(int errorCode, String description) {

            this.errorCode = errorCode;
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public CharSequence getDescription() {
            return description;
        }
    }

    /**
     * Optional listener set through setOnWebViewCallback. Its page callbacks fire after this view
     * has updated its own state and UI, and errors are passed on after onLoadError.
     */
    public interface WebViewCallback {
        void onRequestError(WebResourceRequest webResourceRequest, WebResourceError webResourceError);

        void onPageStarted(String url);

        void onPageFinished(String url);

        void onTitleReceived(String title);
    }
}

/*
 * Hosts a Tencent smtt WebView, found through a view id the subclass supplies, and serves as the
 * container that the JS bridge calls back into. onContentChanged runs when the content view is set
 * and does the wiring: it creates the progress dialog, installs the page-load and chrome clients,
 * and sets up the JS interface. The load state in mStatus and mLoadError is shared by the
 * WebViewClient callbacks, loadUrl and addPageLoadFinishTask. Tasks queued before a page finishes
 * are run by onPageLoaded. Lifecycle events go to the WebView and to page-side JS hooks, and back
 * presses are offered to the page before native history navigation.
 */
package com.obdedex.com.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.obdedex.com.R;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.grant.PermissionsManager;
import com.obdedex.com.util.log.Lg;
import com.obdedex.com.web.WebViewContainer;
import com.obdedex.com.web.WebViewJSInterface;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装了H5容器能力Activity
 */
public abstract class AbsWebViewActivity extends ExceptionActivity implements WebViewContainer {

    // 载入状态值
    private static final int STATUS_LOADING = 1;
    /**
     * addPageLoadFinishTask checks only for this value, and only onPageFinished sets it.
     */
    private static final int STATUS_LOADED = 2;
    /**
     * Set by onReceivedError; because the status is then not LOADED, queued tasks keep waiting for
     * a later successful finish.
     */
    private static final int STATUS_LOAD_FAIL = 3;

    /**
     * Null when getWebViewId returns 0, which is why most methods below check it before use.
     */
    protected WebView mWebView;
    /**
     * Recreated in each onContentChanged; loadUrl shows it, and onPageFinished or onReceivedError
     * dismisses it.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * When this is null, onBackPressed falls back to the default back behaviour and activity
     * results are not forwarded.
     */
    private WebViewJSInterface mJSInterface;
    // 载入状态
    private int mStatus;
    // 是否加载失败
    private boolean mLoadError = true;
    // js callback
    private static final String CALLBACK_ON_RESUME = "_host_onResume&&_host_onResume();";
    /**
     * onPause and onResume evaluate these scripts and ignore what they return.
     */
    private static final String CALLBACK_ON_PAUSE = "_host_onPause&&_host_onPause();";
    /**
     * Filled by addPageLoadFinishTask while no page has finished loading; onPageLoaded runs the
     * tasks in insertion order and then clears the list.
     */
    private List<Runnable> mPageLoadFinisTask = new ArrayList<>();

    // 显示自带进度条
    protected boolean enableProgressDialog() {
        // Returning false only stops loadUrl from showing the dialog; the finish and error
        // callbacks still call dismiss.
        return true;
    }
    // 加载时是否隐藏
    protected boolean hideWhenLoading() {
        // When true, the WebView stays invisible from setup until the first finish or error, and
        // again on any page start that follows an error.
        return true;
    }

    /**
     * Return 0 for a layout without a WebView; then no clients or JS interface are installed.
     */
    protected abstract int getWebViewId();

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // 默认隐藏软键盘，弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Created before the clients below, because their callbacks dismiss it.
        mProgressDialog = new ProgressDialog(this);
        int webViewId = getWebViewId();
        if(webViewId != 0) {
            mWebView = (WebView) findViewById(webViewId);
            if(hideWhenLoading()) {
                mWebView.setVisibility(View.INVISIBLE);
            }
            // Each callback updates mStatus and mLoadError before calling the subclass hook, so
            // the hooks see the new state.
            WebViewClient mWebViewClient = new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Clearing the error flag means later page starts leave the current page
                    // visible instead of hiding it.
                    mLoadError = false;
                    mStatus = STATUS_LOADED;
                    mProgressDialog.dismiss();
                    mWebView.setVisibility(View.VISIBLE);
                    // The default onPageLoaded drains the queued tasks, so subclasses that
                    // override it should call super.
                    onPageLoaded(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every in-page navigation is routed through loadUrl, so non-http(s) links
                    // open an external app and web pages get the custom headers. Returning true
                    // cancels the WebView's own navigation.
                    loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mStatus = STATUS_LOADING;
                    // For example, after a successful first load mLoadError is false, so clicking
                    // a link keeps the old page visible while the next one loads.
                    if(mLoadError && hideWhenLoading()) {
                        mWebView.setVisibility(View.INVISIBLE);
                    }
                    onPageStart(url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The WebView is made visible so the failed page is shown rather than a blank
                    // area.
                    mStatus = STATUS_LOAD_FAIL;
                    mProgressDialog.dismiss();
                    mLoadError = true;
                    mWebView.setVisibility(View.VISIBLE);
                    onPageError(request, error);
                }
            };
            mWebView.setWebViewClient(mWebViewClient);

            mWebView.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Reports progress for the WebView's current URL, in the 0 to 100 range.
                    onProgress(view.getUrl(), newProgress);
                }

                @Override
                public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                    CustomAlertDialog dialog = new CustomAlertDialog(AbsWebViewActivity.this);
                    dialog.setMessage(message);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    // The result is confirmed right after the dialog is shown, so the script
                    // continues without waiting for the user to close it.
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                    // The JsResult must be completed for the script to resume. The cancel listener
                    // covers back-key and outside-touch dismissal, which neither button handles.
                    final CustomAlertDialog dialog = new CustomAlertDialog(AbsWebViewActivity.this);
                    dialog.setMessage(message);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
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
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    dialog.show();

                    return true;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    // Levels not listed in the switch are not logged. Returning true marks every
                    // message as handled.
                    ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                    String msg = consoleMessage.sourceId() + "@" + consoleMessage.lineNumber()
                            +": " + consoleMessage.message();
                    switch (level) {
                        case TIP:
                            Lg.i("WebViewConsole", msg);
                            break;
                        case LOG:
                            Lg.v("WebViewConsole", msg);
                            break;
                        case DEBUG:
                            Lg.d("WebViewConsole", msg);
                            break;
                        case WARNING:
                            Lg.w("WebViewConsole", msg);
                            break;
                        case ERROR:
                            Lg.e("WebViewConsole", msg);
                            break;
                    }
                    return true;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(AbsWebViewActivity.this);
                    builder.setTitle("位置信息");
                    builder.setMessage(origin + "允许获取您的地理位置信息吗？")
                            .setCancelable(true)
                            .setPositiveButton("允许",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The third argument asks the WebView to remember the
                                            // choice for this origin, so the prompt is not shown
                                            // again.
                                            callback.invoke(origin, true, true);
                                        }

                                    })
                            .setNegativeButton("不允许",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            callback.invoke(origin, false, true);

                                        }
                                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }

                @Override
                public void onGeolocationPermissionsHidePrompt() {
                    super.onGeolocationPermissionsHidePrompt();
                }

                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    setWebTitle(title);
                }
            });

            // Binds the bridge to this activity as its container; onBackPressed and
            // onActivityResult depend on it.
            mJSInterface = WebViewJSInterface.setup(mWebView, this);
        }
    }

    protected void onPageStart(String url) {

    }

    protected void onPageError(WebResourceRequest request, WebResourceError error) {

    }

    /**
     * For example, if two tasks were queued during loading, they run in that order here, and the
     * clear stops them from running again on the next page.
     */
    protected void onPageLoaded(String url) {
        if(mPageLoadFinisTask.size() > 0) {
            for (Runnable r : mPageLoadFinisTask) {
                r.run();
            }
            mPageLoadFinisTask.clear();
        }
    }

    // 进度变化
    protected void onProgress(String url, int progress) {

    }

    // 设置页面标题
    protected void setWebTitle(String title) {

    }

    protected void loadUrl(String url) {
        // A null or empty URL is ignored without any logging.
        if(url == null || url.length() == 0) {
            return;
        }
        Lg.e("BaseActivity", "loadUrl:"+url);
        if(!(url.matches("^http[s]?://.+"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }catch (Exception e){
                // A failure, such as no app handling the scheme, is only logged.
                Lg.e("BaseActivity", "loadUrl", e);
            }
            return;
        }

        if(mWebView != null) {
            if(enableProgressDialog()) {
                mProgressDialog.show();
            }
            // The shared extra headers are copied into a new LinkedHashMap so the app headers
            // added below do not change them. The copy keeps insertion order, and the app values
            // replace any extra header with the same key.
            Map<String, String> extraHeaders = HttpClientManager.getInstance().getExHeaders();
            // Set before the load starts, so a task added in the meantime is queued rather than
            // run against the old page.
            mStatus = STATUS_LOADING;
            Map<String, String> headers = new LinkedHashMap<>(extraHeaders);
            headers.put("package", getContext().getPackageName());
            headers.put("bundleid", getContext().getPackageName());
            headers.put("device", "android");
            headers.put("version", SystemUtils.getVersionName(getContext()));
            mWebView.loadUrl(url, headers);
        }
    }

    /**
     * Unlike loadUrl, this shows no progress dialog; onPageStarted still marks the status as
     * loading.
     */
    protected void reload() {
        if(mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView != null) {
            mWebView.onPause();
            // The page's pause hook is evaluated after the WebView itself is paused; the returned
            // value is ignored.
            mWebView.evaluateJavascript(CALLBACK_ON_PAUSE, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView != null) {
            mWebView.onResume();
            mWebView.evaluateJavascript(CALLBACK_ON_RESUME, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before the superclass teardown.
        if(mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets listeners registered with PermissionsManager react to the user's choices.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void loadUrl(String url, String target, String title) {
        // Only "_blank" opens a new WebViewActivity; any other target, null included, sets this
        // activity's title and loads the URL in place.
        if("_blank".equals(target)) {
            WebViewActivity.open(this, title,  url);
        }else {
            setTitle(title);
            loadUrl(url);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public boolean onInterceptJSInvoke(String method, JSONObject param) {
        return false;
    }

    @Override
    public void configToolbar(int visibility, JSONObject config) {

    }

    @Override
    public void addPageLoadFinishTask(Runnable task) {
        // When the page has already loaded, the task runs at once on the calling thread. After the
        // next page start it is queued until that page finishes.
        if(mStatus == STATUS_LOADED) {
            task.run();
        }else {
            mPageLoadFinisTask.add(task);
        }
    }

    @Override
    public void requestBack() {
        // Steps back through the WebView history, and closes the activity once the first page is
        // reached.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        }else {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        if(mJSInterface == null) {
            super.onBackPressed();
            return;
        }
        // The page receives a "back_press" message; a false reply means it did not handle the
        // press, so native back navigation follows.
        mJSInterface.sendJsMessageImmediate("back_press", new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                if (!aBoolean) {
                    requestBack();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mJSInterface != null) {
            // Forwarded so that bridge calls which started another activity receive its result.
            mJSInterface.onActivityResult(requestCode, resultCode, data);
        }
    }
}

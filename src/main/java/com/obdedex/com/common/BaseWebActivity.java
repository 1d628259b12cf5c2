/*
 * Web-page activity built on BaseActivity2 that finds a WebView by id when content is set and
 * routes its client callbacks into overridable hooks. pageState moves from loading (1) to finished
 * (2) or error (3), and work passed to runAfterPageLoaded waits in pendingTasks2 until
 * onPageFinished. Each navigation goes through loadUrl, which opens non-http links externally and
 * otherwise sends common request parameters as headers or posts user fields as form data. A JS
 * bridge attached to the view handles back presses, activity results and lifecycle scripts, and
 * file-chooser requests are answered from AvatarPickerActivity results.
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
import com.obdedex.com.account.AvatarPickerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.web.WebHost;
import com.obdedex.com.web.WebViewJsInterface;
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

public abstract class BaseWebActivity extends BaseActivity2 implements WebHost {

    private static final int INITIAL_STATE = 0;
    /**
     * The && guard calls the page's handler only when the page defines it, so pages without it
     * raise no script error.
     */
    private static final String onPauseScript = "_host_onPause&&_host_onPause();";
    private static final String onResumeScript = "_host_onResume&&_host_onResume();";

    protected WebView webView;
    private WebViewJsInterface webBridge;

    protected ProgressDialog loadingDialog;
    private boolean firstLoad = true;
    /**
     * 1 while a page is loading, 2 after onPageFinished, 3 after a load error; runAfterPageLoaded
     * runs work at once only in state 2.
     */
    private int pageState;

    /**
     * Work waiting for the current page to finish; kept apart from BaseActivity's resume queue,
     * which is tied to the activity lifecycle rather than page loading.
     */
    private List<Runnable> pendingTasks2 = new ArrayList<>();

    /**
     * Only one of uploadMessage and filePathCallback is set per chooser request, and
     * onActivityResult clears it after answering.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> filePathCallback;
    protected boolean noBackHistory = false;

    /**
     * Return 0 for a layout without a web view; onContentChanged then only sets up the window and
     * the loading dialog.
     */
    protected abstract int getWebViewId();

    /**
     * super.onContentChanged runs BaseActivity's status-bar fitting first; the web view clients
     * and JS bridge are attached only when getWebViewId gives a non-zero id.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        loadingDialog = new ProgressDialog(this);

        int id = getWebViewId();
        if (id == 0) {
            return;
        }
        webView = (WebView) findViewById(id);
        if (shouldHideWebOnLoad()) {
            webView.setVisibility(View.INVISIBLE);
        }
        // Clients must be set before any load so the first page's start and finish events reach
        // the hooks below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After the first finished load, later navigations keep the page visible instead
                // of hiding it while loading.
                firstLoad = false;

                pageState = 2;
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
                // Queued work runs only after the page is visible and pageState is 2, so a task
                // may call into the page's scripts.
                runPendingTasks(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link click goes through loadUrl, so non-http schemes leave for an external
                // app and http pages get the app's headers; returning true stops the web view's
                // own navigation.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webBridge.setPageUrl(url);

                pageState = 1;

                if (firstLoad && shouldHideWebOnLoad()) {
                    webView.setVisibility(View.INVISIBLE);
                }

                onPageStart(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // No pending tasks run on error; they stay queued until a later load finishes, and
                // firstLoad is reset so the next load hides the view again.
                pageState = 3;

                loadingDialog.dismiss();
                firstLoad = true;
                webView.setVisibility(View.VISIBLE);

                onLoadError(req, rerr);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(view.getUrl(), newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                CustomDialog cDialog = new CustomDialog(BaseWebActivity.this);
                cDialog.setMessage(message);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setCancelable(true);
                cDialog.show();
                // Confirmed at once so the page's script continues; the dialog only shows the
                // message.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(final WebView webView, String url, String message, final JsResult result) {
                CustomDialog cDialog = new CustomDialog(BaseWebActivity.this);
                cDialog.setMessage(message);
                cDialog.setCanceledOnTouchOutside(true);
                cDialog.setCancelable(true);
                // The positive button carries the cancel label and cancels, the neutral button
                // carries the ok label and confirms, and back or outside-touch also cancels, so
                // the page always gets an answer.
                cDialog.setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                cDialog.setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                cDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                cDialog.show();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                String message = consoleMessage.sourceId() + "@" + consoleMessage.lineNumber() + ": " + consoleMessage.message();
                switch (level) {
                    case DEBUG:
                        Logger.debug("WebViewConsole", message);
                        break;
                    case ERROR:
                        Logger.error("WebViewConsole", message);
                        break;
                    case LOG:
                        Logger.log("WebViewConsole", message);
                        break;
                    case TIP:
                        Logger.info("WebViewConsole", message);
                        break;
                    case WARNING:
                        Logger.warn("WebViewConsole", message);
                        break;
                }
                // Returning true marks the message as handled after it has been logged at the
                // matching level.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebActivity.this);
                builder.setTitle("位置信息");
                builder.setMessage(origin + "允许获取您的地理位置信息吗？")
                        .setCancelable(true)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // origin, allow, remember
                                callback.invoke(origin, true, true);
                            }
                        })
                        .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The third argument asks the web view to remember the choice for
                                // this origin, so the prompt is not shown again for it while that
                                // memory lasts.
                                callback.invoke(origin, false, true);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleChanged(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored until onActivityResult with request code 0 answers it;
                // returning true tells the web view the chooser is handled here.
                BaseWebActivity.this.filePathCallback = filePathCallback;
                chooseFile();
                return true;
            }

            // These overloads take the single-Uri callback and share the same picker flow.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                BaseWebActivity.this.uploadMessage = valueCallback;
                chooseFile();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String accept) {
                BaseWebActivity.this.uploadMessage = valueCallback;
                chooseFile();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                BaseWebActivity.this.uploadMessage = valueCallback;
                chooseFile();
            }

        });

        // Attached last so the bridge wraps a web view whose clients are already set.
        webBridge = WebViewJsInterface.attach(webView, this);
    }

    /**
     * Runs the queued tasks in the order added, then clears the list; the url argument is not used
     * here.
     */
    protected void runPendingTasks(String url) {
        if (pendingTasks2.size() > 0) {

            for (Runnable runnable : pendingTasks2) {
                runnable.run();
            }
            pendingTasks2.clear();
        }
    }

    protected void loadUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        Logger.error("BaseActivity", "loadUrl:" + url);

        // Only http and https urls load in the web view; any other scheme is handed to the system
        // as a view intent, and an exception from startActivity is logged and dropped.
        if (!url.matches("^http[s]?://.+")) {
            // 默认浏览器打开
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.info("BaseActivity", "loadUrl", e);
            }
            return;
        }


        if (webView == null) {
            return;
        }

        if (showLoading()) {
            loadingDialog.show();
        }

        Map<String, String> params = RequestManager.getInstance().getCommonParams();
        // Set here as well as in onPageStarted, so runAfterPageLoaded queues work as soon as a
        // load is requested.
        pageState = 1;
        // Copied so the shared common parameters are not changed by the entries added below.
        Map<String, String> headers = new LinkedHashMap<>(params);
        headers.put("package", this.getContext().getPackageName());
        headers.put("bundleid", this.getContext().getPackageName());
        headers.put("device", "android");
        headers.put("version", SystemUtils.getVersionName(this.getContext()));

        // With noBackHistory the page is POSTed form data about the user instead of being loaded
        // with headers; the headers map is not sent in this branch.
        if (noBackHistory) {
            String openId = "-1";
            String nickname = "未登录用户";
            String avatar = "https://cdn.example/avatar.png";

            UserModel user = ApiManager.getUserSession().getUser();
            if (user != null) {
                openId = user.getId() + "";
                nickname = user.getNickname();
                // Nicknames are cut to at most 8 characters; for example, a 10-character nickname
                // keeps its first 8, and a 5-character one is kept whole.
                nickname = nickname.substring(0, Math.min(nickname.length(), 8));
                avatar = user.getThumbDisplay();
            }
            // Fields are joined as key=value pairs with ampersands, with no encoding step before
            // the bytes are posted.
            String data = "openid=" + openId
                    + "&nickname=" + nickname
                    + "&clientInfo=android&clientVersion=4.3.17"
                    + "&avatar=" + avatar;
            webView.postUrl(url, data.getBytes());
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void reload() {
        if (webView == null) {
            return;
        }
        webView.reload();
    }

    protected void onProgress(String url, int newProgress) {
    }

    protected void onPageStart(String url) {
    }

    protected void onLoadError(WebResourceRequest req, WebResourceError rerr) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The web view is paused and the page's optional pause handler is called after
        // BaseActivity has already set queueing and ended analytics.
        if (this.webView != null) {
            this.webView.onPause();
            this.webView.evaluateJavascript(onPauseScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // BaseActivity.onResume runs first, so lock checks and queued tasks are handled before the
        // web view and page resume.
        super.onResume();

        if (this.webView != null) {
            this.webView.onResume();
            this.webView.evaluateJavascript(onResumeScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is emptied and destroyed before BaseActivity's teardown.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so permission requests made through PermissionManager get their
        // answers.
        PermissionManager.getInstance().onPermissionsResult(permissions, grantResults);
    }

    protected boolean showLoading() {
        return true;
    }

    @Override
    public boolean handleAction(String action, JSONObject params) {
        return false;
    }

    @Override
    public void sendEvent(String url, String target, String title) {
        // "_blank" opens the url in a new WebViewActivity; any other target retitles this activity
        // and loads the url here, through the same scheme check as links.
        if ("_blank".equals(target)) {
            WebViewActivity.start(this, title, url);
        } else {
            setTitle(title);
            loadUrl(url);
        }
    }

    protected void onTitleChanged(String title) {
    }

    protected boolean shouldHideWebOnLoad() {
        return true;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void sendResult(int resultCode, JSONObject result) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Runs the task at once if the current page has finished; otherwise it waits for the next
     * onPageFinished, including after a load error.
     */
    @Override
    public void runAfterPageLoaded(Runnable runnable) {
        if (pageState == 2) {
            runnable.run();
        } else {
            pendingTasks2.add(runnable);
        }
    }

    /**
     * Steps back in web history when possible unless noBackHistory is set, which makes back close
     * the activity directly.
     */
    public void close2() {
        if (webView.canGoBack() && !noBackHistory) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * The page gets first say through the "back_press" callback; only when it answers false does
     * the activity go back in history or close. Without a bridge, ordinary back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (webBridge == null) {
            super.onBackPressed();
            return;
        }
        webBridge.sendCallbackToWeb("back_press", new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                if (!value) {
                    close2();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webBridge != null) {
            webBridge.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 0 is the picker launched by chooseFile; on success the single chosen Uri
        // goes to whichever chooser callback is waiting.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                Uri result = data.getData();
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

                Uri[] results = new Uri[]{result};
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            }
        }
        // Runs for any request code: a cancel or an empty result answers the waiting chooser with
        // null, so the page's file input is not left waiting.
        if (resultCode == RESULT_CANCELED || data == null) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    /**
     * Request code 0 ties the picker's result to the chooser handling in onActivityResult.
     */
    private void chooseFile() {
        startActivityForResult(new Intent(this, AvatarPickerActivity.class), 0);
        overridePendingTransition(R.anim.slide_right_in, 0);
    }
}

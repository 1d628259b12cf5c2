/*
 * Hosts one web page full-screen in a MoriWebView and acts as its WebHost, so the page's bridge
 * calls reach sendResult, sendEvent, close and reload here. The URL and an optional title come
 * from the launching intent. When the user is logged in and the URL is an app page, uid and token
 * travel as request headers. The title bar stays hidden until the intent title, the page or a
 * moriNavigate query parameter asks for it. A 401 response logs the user out and shows the login
 * dialog. Login changes and EventBus events are pushed to the page, and the registrations made in
 * onCreate are undone in onDestroy.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.trend.model.TrendPostEvent;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MoriWebViewActivity extends BaseActivity2 implements WebHost{

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_RIGHT_PRESS = "right_press";
    private MoriWebView webView;
    private TextView titleText;
    private ImageView leftButton;
    private ImageView rightButton;
    private View titleBar;
    /**
     * True when the intent carried a title with non-blank text; titles reported by the page then
     * never replace it.
     */
    private boolean hasTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);

        // setContentView triggers onContentChanged, which binds webView and titleBar. It must
        // therefore run before loadUrlWithAuth and sendResult below, or those would reach unbound
        // fields.
        setContentView(R.layout.activity_mori_web_view);

        String pageTitle = intent.getStringExtra(EXTRA_TITLE);
        hasTitle = pageTitle != null && pageTitle.trim().length() > 0;
        loadUrlWithAuth(url);
        this.setTitle(pageTitle);
        // TextUtils.isEmpty checks only the length, so a title made of spaces shows the bar while
        // hasTitle stays false. A non-empty title shows the bar (state 1) with no styling data.
        if (!TextUtils.isEmpty(pageTitle))  {
            sendResult(1, null);
        } else {
            sendResult(0, null);
        }

        ApiManager.getUserSession().addListener(loginStateListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Called by the user session when the login state changes. It tells the page "login" or
     * "logout" through the JS bridge callback, and does nothing before the web view is bound.
     */
    private Runnable loginStateListener = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) return ;
            if (!ApiManager.getUserSession().isLoggedIn()) {
                if (webView != null) {
                    webView.getJSInterface().sendCallback("logout", null);
                }
            } else {
                if (webView != null) {
                    webView.getJSInterface().sendCallback("login", null);
                }
            }
        }
    };

    /**
     * Clears the session before prompting. A successful login reloads the page, and cancelling the
     * dialog closes this screen.
     */
    private void showAuthDialog() {
        ApiManager.getUserSession().logout();
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                webView.reloadPage();
            }
        });

        // showLoginDialog may return null, and then no cancel handling is attached.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        webView = (MoriWebView) findViewById(R.id.mori_web_view);
        webView.setUserVisible(true);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getTitle());
        titleBar = findViewById(R.id.titleBarLayout);
        // The title bar starts hidden; only sendResult with state 1 makes it visible.
        titleBar.setVisibility(View.GONE);
        leftButton = (ImageView) findViewById(R.id.title_bar_leftBt);
        rightButton = (ImageView) findViewById(R.id.title_bar_rightBt);
        webView.setOnWebViewCallback(new MoriWebView.WebViewCallback() {
            @Override
            public void onPageStarted(String url) {

                // Each navigation decides the title bar afresh. A URL whose query contains
                // moriNavigate (any value, even empty) shows it, and any other URL hides it. For
                // example, a query of ?moriNavigate=1 gives sendResult(1, null).
                Uri uri = Uri.parse(url);
                String navigate = uri.getQueryParameter("moriNavigate");
                if (navigate != null) {
                    sendResult(1, null);
                } else {
                    sendResult(0, null);
                }
            }

            @Override
            public void onTitleReceived(String pageTitle2) {
                // A page title is applied only when the intent gave none.
                if (!hasTitle) {
                    setTitle(pageTitle2);
                }
            }

            @Override
            public void onPageFinished(String url2) {

            }

            @Override
            public void onRequestError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Only HTTP 401 is acted on; other errors and a null error are ignored.
                if (webResourceError != null && webResourceError.getErrorCode() == 401) {
                    showAuthDialog();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public static void start(Context context, String url, String pageTitle) {
        Intent intent = new Intent(context, MoriWebViewActivity.class);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, pageTitle);
        context.startActivity(intent);

    }

    @Override
    public void reload() {
        // Closes this screen rather than reloading the page; onBackPressed uses it as its last
        // resort.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The back press is offered to the page first. A reply of true means the page handled it.
        // A reply of false tries the web view history, and if goBack reports no step back,
        // reload() finishes the activity.
        webView.getJSInterface().sendCallbackToWeb("back_press", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                if (result) {
                    return;
                }
                if (webView.goBack()) {
                    return;
                }
                reload();
            }
        });
    }

    @Override
    public void sendEvent(String url, String target, String title) {
        // "_blank" opens the URL in a new instance of this activity with the given title. Any
        // other target, null included, navigates the current web view.
        if ("_blank".equals(target)) {
            MoriWebViewActivity.start(this, url, title);
        } else {
            webView.openUrl(url);
        }
    }

    public void loadUrlWithAuth(String url) {
        // A null or empty URL loads nothing and leaves the view blank.
        if (TextUtils.isEmpty(url)) return;

        // Stays empty when logged out or for a non-app URL; the page still loads, only without
        // credentials.
        Map<String, String> headers = new LinkedHashMap<>();
        // 登录信息只发给应用自己的页面
        if (ApiManager.getUserSession().isLoggedIn() && WebHelper.isAppUrl(url)) {
            // Concatenating with "" turns the uid into its string form for the header.
            headers.put("uid", ApiManager.getUserSession().getUid() + "");
            headers.put("token", ApiManager.getUserSession().getToken());
        }

        webView.loadUrlWithHeaders(url, headers);
    }

    @Override
    public WebView getWebView() {
        return webView.getWebView();
    }

    @Override
    public void runAfterPageLoaded(Runnable runnable) {
        webView.runAfterPageLoaded(runnable);
    }

    @Override
    public void sendResult(int state, JSONObject data) {

        // Only state 1 shows the bar, and every other value hides it. Styling applies only when
        // data is present, and each key is optional, so a missing bgColor or textColor keeps the
        // current color.
        if (state == 1) {

            titleBar.setVisibility(View.VISIBLE);

            if (data != null) {
                String bgColor = data.optString("bgColor");
                if (!TextUtils.isEmpty(bgColor)) {
                    // The second argument passed to ColorParser is white here and the current text
                    // color for the title below.
                    titleBar.setBackgroundColor(ColorParser.parseColor(bgColor, Color.WHITE));
                }

                String textColor = data.optString("textColor");
                if (!TextUtils.isEmpty(textColor)) {
                    titleText.setTextColor(ColorParser.parseColor(textColor, titleText.getCurrentTextColor()));
                }

                // With data present, an empty or absent rightIcon hides the right button, and an
                // icon URL shows it and loads the image. With null data the button keeps its
                // current state.
                String rightIcon = data.optString("rightIcon");
                if (!TextUtils.isEmpty(rightIcon)) {
                    rightButton.setVisibility(View.VISIBLE);
                    ImageLoaderFactory.get(this).display(rightIcon, rightButton);
                } else {
                    rightButton.setVisibility(View.GONE);
                }

            }

        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void close() {
        // Routed through onBackPressed so the page still gets its back_press callback before
        // anything closes.
        onBackPressed();
    }

    @Override
    public boolean handleAction(String action, JSONObject data) {
        return false;
    }

    public void onBackButtonClicked(View backButton) {
        onBackPressed();
    }

    public void onRightButtonClicked(View rightButton) {
        // The page's reply to right_press is received but not acted on.
        webView.getJSInterface().sendCallbackToWeb("right_press", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate before the web view is destroyed. This stops
        // session callbacks and EventBus events from reaching a destroyed view or keeping this
        // activity referenced.
        EventBus.getDefault().unregister(this);
        ApiManager.getUserSession().removeListener(loginStateListener);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 动态更新结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrendPostEvent(TrendPostEvent event) {
        if (webView != null) {
            // Passes the event name and data to the page with code 0 and an empty message.
            // TrendPrivacySettingActivity posts such an event after a privacy change.
            webView.getJSInterface().sendResultToWeb(event.getName(), 0, "", event.getData(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebMessageEvent(WebMessageScript event) {
        if (webView != null) {
            webView.getJSInterface().handleNativeEvent(event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the shared PermissionManager so the request made through it
        // gets its answer.
        PermissionManager.getInstance().handleResult(permissions, grantResults);
    }

    public MoriWebView showLoading() {
        return webView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            // Lets the web view see results of activities started for this screen.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }
}

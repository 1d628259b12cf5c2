/*
 * Opens a web page in a screen with its own title bar. The start overloads, and their aliases
 * open, launch and launchWithFlag, pack the title, URL and back-history flag into an Intent, and
 * onCreate reads them back. The flag goes into the inherited noBackHistory field before the page
 * loads. The bar keeps a title passed in; if none was passed, titles that the page reports through
 * onTitleChanged fill it. The URL getters build the app's page addresses through WebHelper.
 */
package com.obdedex.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.web.WebHelper;

/**
 * The app's plain web screen: a title bar over a web view that opens the "url" extra. With
 * "no_back_history" the page is posted the user's identity and Back closes the screen instead of
 * going back in the page history (the feedback pages).
 */
public class WebViewActivity extends BaseWebActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NO_BACK_HISTORY = "no_back_history";

    private TextView titleView;
    private boolean hasTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The inherited flag is set first, ahead of the layout and of loading the page at the end
        // of onCreate.
        noBackHistory = intent.getBooleanExtra(EXTRA_NO_BACK_HISTORY, false);
        setContentView(R.layout.activity_web_view);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.btnBack).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                close2();
            }
        });
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A missing or empty title extra leaves hasTitle false, so the page's own title can fill
        // the bar later.
        hasTitle = !TextUtils.isEmpty(title);
        setTitle(title);
        loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    protected int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Guards calls that arrive before onCreate has found the title view; the base title is
        // still set.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onTitleChanged(String title) {
        // A title from the intent wins. For example, start(context, "Help", url) keeps "Help"
        // whatever title the page reports.
        if (!hasTitle) {
            setTitle(title);
        }
    }

    public static void start(Context context, String title, String url) {
        start(context, title, url, false);
    }

    public static void start(Context context, String title, String url, boolean noBackHistory) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NO_BACK_HISTORY, noBackHistory);
        // A context that is not an Activity, such as the application context, has no task to join,
        // so starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, String title, String url) {
        start(context, title, url, false);
    }

    /**
     * The Boolean is unboxed when passed to start, so a null noBackHistory throws
     * NullPointerException.
     */
    public static void open(Context context, String title, String url, Boolean noBackHistory) {
        start(context, title, url, noBackHistory);
    }

    public static void launch(Context context, String title, String url) {
        start(context, title, url, false);
    }

    public static void launchWithFlag(Context context, String title, String url, boolean noBackHistory) {
        start(context, title, url, noBackHistory);
    }

    // The app's own pages, on the app's web host (WebHelper switches it in test mode).
    public static String getVoteUrl() {
        return WebHelper.buildUrl("vote");
    }

    public static String getArtistAgreementUrl() {
        return WebHelper.buildUrl("artist/agreement");
    }

    public static String getShopRulesUrl() {
        return WebHelper.buildUrl("shop/rules");
    }

    public static String getEarningsDetailUrl() {
        return WebHelper.buildUrl("artist/earnings");
    }

    public static String getFaqUrl() {
        return WebHelper.buildUrl("artist/faq");
    }

    public static String getCreationRulesUrl() {
        return WebHelper.buildUrl("artist/rules");
    }

    public static String getDeclarationUrl() {
        return WebHelper.buildUrl("shop/declaration");
    }

    public static String getServiceUrl() {
        return WebHelper.buildUrl("shop/service");
    }
}

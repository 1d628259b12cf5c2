/*
 * Loads the artist introduction page, built by WebHelper from the key artistIntroduce, into the
 * web view that BaseWebActivity provides. The apply button sends the user to
 * ArtistCertificationActivity with the source artist_activity. getWebViewId tells the base class
 * which view id to use, and chooseFile runs after setContentView because it drives that webView.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseWebActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.web.WebHelper;

/**
 * 艺术家介绍页面
 */
public class ArtistActivity extends BaseWebActivity {

    @Override
    protected int getWebViewId() {
        return R.id.artist_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longhair);
        chooseFile();

    }

    private void chooseFile() {
        webView.getSettings();

        webView.requestFocus(); //将焦点设置到WebView控件上。
        webView.loadUrl(WebHelper.buildUrl("artistIntroduce"));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ArtistActivity.class);
        // A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public void tobeLonghairClicked(View v) {
        StatUtil.trackEvent(ArtistActivity.this, "EVENT_CLIKE_ME_ARTIST_APPLYBUTTON");
        ArtistCertificationActivity.start(this, "artist_activity");
    }

    public void onBackButtonClicked(View view) {
        finish();
    }


}

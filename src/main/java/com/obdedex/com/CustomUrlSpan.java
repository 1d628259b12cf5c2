package com.obdedex.com;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.obdedex.com.common.WebViewActivity;

/**
 * A link in a text that opens its page in the app's web screen under the given title, instead of
 * leaving the app for a browser.
 */
public class CustomUrlSpan extends URLSpan {
    private final String title;
    private final Context context;

    public CustomUrlSpan(String url, String title, Context context) {
        super(url);
        this.title = title;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        WebViewActivity.start(context, title, getURL());
    }
}

/*
 * Web view fragment whose first page is the "mytrends" address built by WebViewHost.
 */
package com.obdedex.com.trend.view.activitys;

import com.obdedex.com.web.WebViewFragment;
import com.obdedex.com.web.WebViewHost;

public class MyTrendFragment extends WebViewFragment {

    @Override
    public void setupInitUrl() {
        mMoriWebView.loadUrl(WebViewHost.buildUrl("mytrends"));
    }
}

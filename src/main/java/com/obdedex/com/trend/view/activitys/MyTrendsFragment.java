/*
 * Shows the "mytrends" web page in the inherited web view when the fragment asks to load its URL.
 */
package com.obdedex.com.trend.view.activitys;

import com.obdedex.com.web.WebHelper;
import com.obdedex.com.web.WebViewFragment;

public class MyTrendsFragment extends WebViewFragment {

    @Override
    public void loadUrlIfVisible() {
        mMoriWebView.openUrl(WebHelper.buildUrl("mytrends"));
    }
}

/*
 * Opens the shop's print detail web page with the bottom bar hidden. It logs a click event each
 * time the page becomes visible, except the first time.
 */
package com.obdedex.com.store.ui;

import android.os.Bundle;

import com.obdedex.com.util.Analytics;
import com.obdedex.com.web.WebViewFragment;
import com.obdedex.com.web.RouteHelper;

public class PrintWebFragment extends WebViewFragment {

    public static PrintWebFragment newInstance() {
        String url = RouteHelper.buildUrl("shop/print/detail");
        Bundle args = new Bundle();
        // The query flag is appended to the route built above and is then passed to the web
        // fragment as the "url" argument.
        url += "?hideBottomBar=1";
        args.putString("url", url);
        PrintWebFragment fragment = new PrintWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only ever moves from 0 to 1, so it works as a flag for the first time the page is shown.
     */
    private int visitCount = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first time the page becomes visible is not counted as a click
            if (visitCount == 0) {
                visitCount++;
            } else {
                Analytics.onEvent(null, "EVENT_CLICK_PRINT_DETAIL", "source", "store");
            }
        }
    }
}

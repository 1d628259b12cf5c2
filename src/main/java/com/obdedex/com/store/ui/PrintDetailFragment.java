/*
 * Opens the print detail web page with the bottom bar hidden, and logs a click event each time the
 * page becomes visible to the user, except the first time.
 */
package com.obdedex.com.store.ui;

import android.os.Bundle;

import com.obdedex.com.util.StatUtil;
import com.obdedex.com.web.WebHelper;
import com.obdedex.com.web.WebViewFragment;

/**
 * 打印详情
 */
public class PrintDetailFragment extends WebViewFragment {

    public static PrintDetailFragment newInstance() {
        Bundle args = new Bundle();
        String url = WebHelper.buildUrl("shop/print/detail");
        // The hide flag is added as the first query parameter, so the URL built for this path is
        // expected to carry no query of its own.
        args.putString("url",  url + "?hideBottomBar=1");
        PrintDetailFragment fragment = new PrintDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Goes from 0 to 1 on the first visible hint and then stays at 1, so that first showing is not
     * tracked and every later one is.
     */
    private int visibleCount = 0;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(visibleCount == 0){
                visibleCount++;
            }else{
                StatUtil.trackEvent(null,"EVENT_CLICK_PRINT_DETAIL","source","store");
            }
        }
    }
}

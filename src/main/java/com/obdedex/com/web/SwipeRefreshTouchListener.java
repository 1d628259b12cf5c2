/*
 * Turns pull-to-refresh on only when a touch begins with the WebView scrolled to its top, so
 * swiping down inside a scrolled page scrolls it instead of refreshing.
 */
package com.obdedex.com.web;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 用以解决和ScrollView冲突: 滚动到最顶部之后才能打开Swipe。
 *
 * 如果你的web调用了自己的滚屏机制，那web的滚屏值会无法传递过来。
 */
public class SwipeRefreshTouchListener implements View.OnTouchListener {
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;

    public SwipeRefreshTouchListener(SwipeRefreshLayout refreshLayout, WebView webView) {
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onTouch(View v, MotionEvent event) {
        // The decision is made once per gesture, at ACTION_DOWN; MOVE and UP events keep the state
        // chosen here.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            int y = webView.getWebScrollY();
            Log.i("WebViewOnTouchListener", "scrollY=" + webView.getWebScrollY());
            if(y <= 0) {
                // 滚屏到最顶部
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
        // Returning false leaves the event unconsumed, so the WebView still receives it and
        // scrolls normally.
        return false;
    }
}

/*
 * Makes the refresh decision once per gesture, on ACTION_DOWN, and keeps it for the rest of that
 * gesture. It always returns false, so the touch is not consumed and still reaches the WebView.
 */
package com.obdedex.com.web;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * 按下时根据WebView的滚动位置启用或禁用下拉刷新。
 */

public class WebViewOnTouchListener implements View.OnTouchListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;

    public WebViewOnTouchListener(SwipeRefreshLayout swipeRefreshLayout, WebView webView){
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        this.mWebView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int scrollY = mWebView.getWebScrollY();
                Log.i("WebViewOnTouchListener", "scrollY=" + mWebView.getWebScrollY());
                // A scroll of zero or less means the page is at its top, so only then can a
                // downward drag start a refresh. Otherwise the refresh layout is disabled, so
                // scrolling the page back up does not trigger one.
                if(scrollY <= 0) {

                    mSwipeRefreshLayout.setEnabled(true);
                }else{
                    mSwipeRefreshLayout.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
        }
        return false;
    }
}

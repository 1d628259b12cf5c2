/*
 * Contract a hosting screen implements so web page logic can reach its WebView, toolbar,
 * navigation, context and activity results, and queue work to run after a page finishes loading.
 */
package com.obdedex.com.web;

import android.content.Context;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 与通用Web界面函框架交互的接口
 */

public interface WebViewContainer {

    WebView getWebView();

    void configToolbar(int rightIcon, JSONObject config);

    void loadUrl(String url, String title, String referer);

    void close();

    void requestBack();

    boolean onInterceptJSInvoke(String method, JSONObject data);

    Context getContext();

    void addPageLoadFinishTask(final Runnable runnable);

    void startActivityForResult(Intent intent, int requestCode);
}

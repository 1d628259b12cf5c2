/*
 * Describes what a screen hosting a web page offers that page: its context and WebView, reload and
 * close, starting activities and returning results by request code, custom actions, events, and
 * tasks deferred until the page has loaded.
 */
package com.obdedex.com.web;

import android.content.Context;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Web页面可以访问的上下文接口
 */
public interface WebHost {
    Context getContext();

    WebView getWebView();

    void reload();

    void close();

    void startActivityForResult(Intent intent, int requestCode);

    boolean handleAction(String action, JSONObject params);

    void sendResult(int requestCode, JSONObject result);

    void runAfterPageLoaded(Runnable task);

    void sendEvent(String type, String phase, String args1);
}

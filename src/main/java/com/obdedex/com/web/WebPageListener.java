/*
 * Callbacks fired when a web page starts and finishes loading.
 */
package com.obdedex.com.web;

/**
 * Web页面状态回调的接口
 */
public interface WebPageListener {
    void onLoadStarted();
    void onLoadFinished();
}

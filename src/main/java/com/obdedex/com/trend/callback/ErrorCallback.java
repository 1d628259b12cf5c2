/*
 * Declares the single onError(code, msg) hook that several listener interfaces extend.
 */
package com.obdedex.com.trend.callback;

/**
 * 错误回调接口
 */
public interface ErrorCallback {
    void onError(int code, String msg);
}

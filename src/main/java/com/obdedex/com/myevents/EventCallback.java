package com.obdedex.com.myevents;

/**
 * onResult reports a boolean outcome together with a message string.
 */
public interface EventCallback {
    void onStart2();

    void showLoading();

    void onResult(boolean is, String msg);
}

package com.obdedex.com.myevents;

/**
 * onResult reports a boolean outcome together with a message string.
 */
public interface EventCallback {
    void onAddAgenda();

    void onAddTodo();

    void onResult(boolean is, String msg);
}

package com.tencent.tauth;

/** Stand-in for the QQ SDK's result listener (the SDK can't be had; see Tencent). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    /** A warning from the SDK (newer SDK versions); nothing to do by default. */
    default void onWarning(int code) {
    }
}

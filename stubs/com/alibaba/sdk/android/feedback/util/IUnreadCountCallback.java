package com.alibaba.sdk.android.feedback.util;

/** Stand-in for the Alibaba feedback SDK (not served): answer of an unread-reply count query. */
public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String msg);
}

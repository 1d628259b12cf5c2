package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Stand-in for the Umeng push SDK (not served): a handler of push messages or their clicks. */
public interface UHandler {
    void handleMessage(Context context, UMessage message);
}

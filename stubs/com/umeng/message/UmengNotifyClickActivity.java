package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Umeng push SDK (not served): the screen a tapped push notification opens. It
 * hands its intent (the message JSON under "body") to onMessage.
 */
public class UmengNotifyClickActivity extends Activity {
    public static final String ACTION_NOTIFY_CLICK = "com.umeng.message.action.NOTIFY_CLICK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}

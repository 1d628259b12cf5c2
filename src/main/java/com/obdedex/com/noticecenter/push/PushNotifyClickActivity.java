/*
 * Receives notification clicks delivered to the push SDK's click activity and rebuilds the message
 * from the intent's body JSON. The message goes to the app's registered click handler, or to
 * NoticeUtil.processNotifyClick when none is set, and then the activity closes itself.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdedex.com.AppInitializer;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.LogHelper;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifyClickActivity extends UmengNotifyClickActivity {

    private static final String TAG = "PushNotifyClickActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        LogHelper.Logger.debug(TAG, body);
        // 数据接受情况查看
        try {
            JSONObject jsonObject = new JSONObject(body);
            UMessage um = new UMessage(jsonObject);
            um.clickOrDismiss = true;
            Log.i(TAG, "onMessage:um="+um.custom+",extra="+um.extra);
            UHandler handler = AppInitializer.notificationClickHandler;
            // When the global click handler is unset, NoticeUtil handles the click directly with
            // the application context.
            if (handler != null) {
                handler.handleMessage(getApplicationContext(), um);
            } else {
                NoticeUtil.processNotifyClick(getApplicationContext(), um);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // finish runs after both success and a parse failure, so the activity closes either way.
        finish();
    }
}

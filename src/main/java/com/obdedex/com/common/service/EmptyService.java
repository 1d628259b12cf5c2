/*
 * A started service with no binding that runs start-up work and user updates delivered as intent
 * actions. From onCreate to onDestroy it holds a network monitor whose listener starts an
 * SZSyncService download whenever mobile or Wi-Fi is reported connected. start sends
 * ACTION_START_UP, which clears any recorded crash and uploads the log. updateUser sends
 * ACTION_UPDATE_USER with a Bundle and uid, which the service copies into a map and passes to the
 * user session's updateUser.
 */
package com.obdedex.com.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.SZSyncService;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmptyService extends Service {
    private static final String TAG = "EmptyService";

    private static final String ACTION_START_UP = "com.obdedex.com.common.service.EmptyService.ACTION_START_UP";
    private static final String ACTION_UPDATE_USER = "com.obdedex.com.common.service.EmptyService.ACTION_UPDATE_USER";

    /**
     * Set in onCreate and unregistered in onDestroy, so it is non-null for the service's whole
     * lifetime unless register returned null.
     */
    private NetworkReceiver networkMonitor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base return keeps the default sticky restart mode, in which a service restarted by
        // the system can receive a null intent, so null intents and actions are ignored.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        switch (action) {
            case ACTION_START_UP:
                handleStartUp();
                break;
            case ACTION_UPDATE_USER:
                // The extras are read under the same "params" and "uid" keys that updateUser
                // writes.
                Bundle params = intent.getBundleExtra("params");
                String uid = intent.getStringExtra("uid");
                sendUserParams(params, uid);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // networkListener is a field initialised when the instance is constructed, so it is
        // already set when onCreate passes it here.
        networkMonitor = NetworkReceiver.register(EmptyService.this, networkListener, false);
    }

    @Override
    public void onDestroy() {
        if (networkMonitor != null) {
            networkMonitor.unregister(this);
        }
        super.onDestroy();
    }

    private final NetworkReceiver.NetworkListener networkListener = new NetworkReceiver.NetworkListener() {
        @Override
        public void onConnectivityChanged(boolean isMobileConnected, boolean isWifiConnected) {
            LogHelper.Logger.info(TAG, "onConnectivityChanged:mobile="+isMobileConnected+", wifi="+isWifiConnected);
            // Every report with either network connected starts a download, so repeated
            // connectivity events can start it repeatedly.
            if (isMobileConnected || isWifiConnected) {
                LogHelper.Logger.info(TAG, "startSyncDown onConnectivityChanged");
                SZSyncService.startDownload(EmptyService.this);
            }
        }
    };


    private void handleStartUp() {
        // A recorded crash is cleared on start-up; the log is uploaded either way.
        if (CrashHandler.hasException(this)) {
            CrashHandler.clearException();
        }

        // The Runnable cast chooses that uploadLog overload for the null callback.
        FeedbackUtil.uploadLog((Runnable) null);
    }

    private void sendUserParams(Bundle params, String uid) {
        // Repeats the check in updateUser because the action can also arrive from an intent built
        // elsewhere.
        if (params == null || uid == null) {
            return;
        }
        Map<String, Object> stringObjectMap = new HashMap<>();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Bundle allows a null key, which is skipped; values are copied into the map as they
            // are, without conversion.
            if (key == null) {
                continue;
            }
            stringObjectMap.put(key, params.get(key));
        }
        // The response handler returns null and ignores the result, so the outcome of the update
        // is not observed here.
        ApiManager.getUserSession().updateUser(uid, stringObjectMap, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String requestHandle) {
                return null;
            }
        });
    }

    private void cleanup() {

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, EmptyService.class);
        intent.setAction(ACTION_START_UP);
        context.startService(intent);
    }

    /**
     * Null arguments return before any intent is built, so the service is not started for them.
     */
    public static void updateUser(Context context, Bundle params, String uid) {
        if (params == null || uid == null) {
            return;
        }
        Intent intent = new Intent(context, EmptyService.class);
        intent.setAction(ACTION_UPDATE_USER);
        intent.putExtra("params", params);
        intent.putExtra("uid", uid);
        context.startService(intent);
    }
}

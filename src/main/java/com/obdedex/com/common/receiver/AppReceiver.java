/*
 * Handles app-wide broadcasts: system time ticks, date changes and screen-on events, plus a
 * private feedback-check action. register attaches a fresh receiver instance for these actions at
 * runtime, and scheduleFeedbackCheck sets a repeating alarm that broadcasts the feedback-check
 * action every five minutes. onReceive routes each action by name, and the feedback check
 * refreshes the unread count only while a user session is logged in.
 */
package com.obdedex.com.common.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.LogHelper;

public class AppReceiver extends BroadcastReceiver {

    private static final String ACTION_ALARM = "com.obdedex.com.ACTION_ALARM";

    private static final String ACTION_CHECK_FEEDBACK = "com.obdedex.com.common.receiver.ACTION_CHECK_FEEDBACK";

    /**
     * With the same request code and intent, PendingIntent.getBroadcast returns a matching
     * PendingIntent, so a new setRepeating call replaces the earlier alarm instead of adding a
     * second one.
     */
    private static final int REQUEST_CODE = 16;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.Logger.debug("AppReceiver", "onReceive:action=" + action);
        // An intent without an action matches no case, so it is ignored after logging.
        if (action == null) {
            return;
        }
        switch (action) {
            // The custom alarm action and the per-minute system time tick share one handler.
            case ACTION_ALARM:
            case Intent.ACTION_TIME_TICK:
                onAlarm(context, intent);
                break;
            case Intent.ACTION_DATE_CHANGED:
                onDateChanged(context, intent);
                break;
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context, intent);
                break;
            case ACTION_CHECK_FEEDBACK:
                checkFeedback();
                break;
        }
    }

    private void checkFeedback() {
        // Only logged-in sessions refresh the unread feedback count; otherwise the alarm fires
        // with no effect.
        if (ApiManager.getUserSession().isLoggedIn()) {
            FeedbackUtil.getInstance().refreshUnreadCount();
        }
    }

    /**
     * Each call registers a new instance, so calling it twice makes every matching broadcast be
     * handled twice.
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ACTION_CHECK_FEEDBACK);
        AppReceiver appReceiver = new AppReceiver();
        // Since Android 13 a receiver of the app's own actions says it takes no broadcasts from others.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(appReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(appReceiver, intentFilter);
        }
    }

    private void onAlarm(Context context, Intent intent) {

    }

    /**
     * 午夜执行
     */
    private void onDateChanged(Context context, Intent intent) {

    }

    /**
     * 亮屏
     */
    private void onScreenOn(Context context, Intent intent) {

    }

    public static void scheduleFeedbackCheck(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 5 × 60 × 1000 = 300000 ms, so the first check fires five minutes from now and then
        // repeats every five minutes on wall-clock time, waking the device.
        long interval = 5 * 60 * 1000;
        long triggerTime = System.currentTimeMillis() + interval;
        Intent intent = new Intent();
        intent.setAction(ACTION_CHECK_FEEDBACK);
        context = context.getApplicationContext();
        // FLAG_IMMUTABLE satisfies the requirement on Android 12 and later that every
        // PendingIntent declare whether it is mutable.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval, alarmIntent);
    }

}

/*
 * Schedules reminder notifications at 24, 72, 168 and 720 hours after the app was first opened,
 * and counts use between them. startAlarm records the first-open time once, updates the counters
 * through countActive and resets one alarm per type. Each alarm broadcasts ACTION_USER_ACTIVE with
 * its type back to this receiver. onReceive picks the active or inactive text for that type from
 * the stored counters and posts a notification. Tapping it sends ACTION_USER_ACTIVE_OPEN, which
 * opens the home screen at the tab given by the UI type. Nothing is handled while system push is
 * turned off.
 */
package com.obdedex.com.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.Logger;

import java.util.Calendar;

/**
 * 发送app活动提示
 */
public class AppActiveNoticeReceiver extends BroadcastReceiver {
    
    private static final boolean DEBUG = false;
    private static final String PREF_NAME = "app_active_notice";

    private static final String ACTION_USER_ACTIVE = "com.obdedex.com.util.ACTION_USER_ACTIVE";

    private static final String LOG_TAG = "UserActiveNotice";
    private static final String ACTION_USER_ACTIVE_OPEN = "com.obdedex.com.util.ACTION_USER_ACTIVE_OPEN";

    /**
     * Alarm types; they are also indices into the four arrays below, whose slot 0 is never read
     * for a valid type.
     */
    public static final int TYPE_24H = 1;
    public static final int TYPE_72H = 2;
    public static final int TYPE_168H = 3;
    public static final int TYPE_720H = 4;

    private static final String EXTRA_TYPE = "type";

    private static final String KEY_FIRST_OPEN_TIME = "key_app_first_open_time";
    private static final String KEY_RECEIVED = "app_active_notice_received";
    private static final String KEY_ACTIVE_COUNT = "app_active_count";
    private static final String KEY_ACTIVE_DATE_COUNT = "app_active_date_count";
    private static final String KEY_LAST_ACTIVE_TIME = "app_last_active_time";
    private static final String KEY_LAST_ACTIVE_DATE = "app_last_active_date";
    private static final String KEY_ENABLE_NOTICE = "enable_app_active_notice";

    /**
     * A launch less than 15,000 ms after the last counted one is not counted again.
     */
    private static final int MIN_ACTIVE_INTERVAL_MS = 15 * 1000;

    /**
     * Hours from first open to each alarm, indexed by type.
     */
    private static final int[] HOURS_AFTER_FIRST_OPEN = new int[] {
            0,
            24,
            72,
            168,
            720,
    };

    /**
     * For TYPE_24H the launch count must exceed this value, so more than 2 launches are needed.
     * For the other types the number of distinct active days must reach it, for example 4 days for
     * TYPE_168H.
     */
    private static final int[] ACTIVE_THRESHOLDS = new int[] {
            0,
            2,
            2,
            4,
            15,
    };

    /**
     * Tab index passed to the home screen when the notice is tapped; only TYPE_72H has a nonzero
     * value (1), the same for active and inactive users.
     */
    private static final int[] ACTIVE_UI_TYPES = new int[] {
            0,
            0,
            1,
            0,
            0,
    };

    private static final int[] INACTIVE_UI_TYPES = new int[] {
            0,
            0,
            1,
            0,
            0,
    };

    /**
     * Text resource per type for active and inactive users. A type with no entry reads as 0, and
     * onReceive then logs it and skips the notice.
     */
    private static SparseIntArray ACTIVE_TEXT_IDS = new SparseIntArray();
    private static SparseIntArray INACTIVE_TEXT_IDS = new SparseIntArray();

    static {
        ACTIVE_TEXT_IDS.put(1, R.string.text_notice24h_active);
        INACTIVE_TEXT_IDS.put(1, R.string.text_notice24h_inactive);

        ACTIVE_TEXT_IDS.put(2, R.string.text_notice72h_active);
        INACTIVE_TEXT_IDS.put(2, R.string.text_notice72h_inactive);

        ACTIVE_TEXT_IDS.put(3, R.string.text_notice168h_active);
        INACTIVE_TEXT_IDS.put(3, R.string.text_notice168h_inactive);

        ACTIVE_TEXT_IDS.put(4, R.string.text_notice720h_active);
        INACTIVE_TEXT_IDS.put(4, R.string.text_notice720h_inactive);
    }

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A missing type extra gives 0, which the range check below rejects for the alarm action.
        int type = intent.getIntExtra(EXTRA_TYPE, 0);

        Logger.info(LOG_TAG, "onReceive:action="+action+", type="+type);

        // With system push off, both actions are dropped, including taps on a notice that is
        // already posted.
        boolean enable = PushSettings.getInstance(context).isSystemPushEnabled();
        if (!enable) {
            return;
        }

        if (ACTION_USER_ACTIVE.equals(action)) {
            if (type < TYPE_24H || type > TYPE_720H) {
                return;
            }
            // Only the last delivered type is stored, so a second delivery of that same type is
            // ignored.
            int lastType = PrefsUtil.getIntPref(PREF_NAME, context, KEY_RECEIVED, 0);
            if (lastType == type) {
                return;
            }
            // Recorded before the text is looked up, so a type that later finds no text still
            // counts as received.
            PrefsUtil.putIntPref(PREF_NAME, context, KEY_RECEIVED, type);

            boolean active = false;
            int uiType = 0;
            int stringId = 0;
            active = isActiveUser(context, type);

            if (active) {
                uiType = ACTIVE_UI_TYPES[type];
                stringId = ACTIVE_TEXT_IDS.get(type);
            } else {
                uiType = INACTIVE_UI_TYPES[type];
                stringId = INACTIVE_TEXT_IDS.get(type);
            }
            if (stringId <= 0) {
                Logger.error(LOG_TAG, "onReceive:no string of type="+type+" and active="+active);
                return;
            }

            showNotice(context, context.getString(stringId), uiType);
        } else if (ACTION_USER_ACTIVE_OPEN.equals(action)) {
            // Here type holds the UI type put in by showNotice, not an alarm type.
            HomeActivity.launchAtTabNewTask(context, type);
        }
    }

    private boolean isActiveUser(Context context, int type) {
        int activeCount = getActiveCount(context);
        // Worked case: after 3 launches, a 24-hour alarm finds the user active (3 > 2); a 72-hour
        // alarm with 2 active days also does (2 >= 2).
        int threshold = ACTIVE_THRESHOLDS[type];
        if (type == TYPE_24H) {
            return activeCount > threshold;
        }
        int activeDay = getActiveDateCount(context);
        return activeDay >= threshold;
    }

    private void showNotice(Context context, String text, int uiType) {

        Logger.debug(LOG_TAG, "showNotice:text=" + text + ",uiType=" + uiType);

        Intent intent = new Intent(ACTION_USER_ACTIVE_OPEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, uiType);
        // The fixed request code 20 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // overwrites its extra with the newest UI type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification= new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .build();

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // With a fixed id, each notice replaces the one before it.
        int id = 200;
        notificationManager.notify(id, notification);
    }

    public static void startAlarm(Context context) {
        // The enable flag is stored as true only when AppState reports a first launch; while it is
        // false, no alarm is scheduled.
        boolean enable = PrefsUtil.getBooleanPref(PREF_NAME, context, KEY_ENABLE_NOTICE, false);
        Logger.info(LOG_TAG, "startAlarm$0:" + enable);
        if (AppState.isFirstLaunch()) {
            Logger.info(LOG_TAG, "startAlarm$1: isFirstLaunch");
            PrefsUtil.putBooleanPref(PREF_NAME, context, KEY_ENABLE_NOTICE, true);
            enable = true;
        }
        Logger.info(LOG_TAG, "startAlarm$2:" + enable);
        if (!enable) {
            return;
        }
        Logger.info(LOG_TAG, "startAlarm$3:true!!");
        // The first-open time is saved once, and every later call schedules from it, so the alarms
        // keep their original times.
        long firstOpenTime = PrefsUtil.getLongPref(PREF_NAME, context, KEY_FIRST_OPEN_TIME, -1);
        if (firstOpenTime == -1) {
           firstOpenTime = System.currentTimeMillis();
           PrefsUtil.putLongPref(PREF_NAME, context, KEY_FIRST_OPEN_TIME, firstOpenTime);
        }

        // Each call counts as one use of the app; the returned count is only logged here.
        int activeCount = countActive(context, firstOpenTime);
        Logger.info(LOG_TAG, "active count=" + activeCount);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each setAlarm cancels the existing alarm for its type first, so repeated calls keep one
        // alarm per type.
        setAlarm(alarm, buildAlarmIntent(context, TYPE_24H), firstOpenTime, HOURS_AFTER_FIRST_OPEN[TYPE_24H]);
        setAlarm(alarm, buildAlarmIntent(context, TYPE_72H), firstOpenTime, HOURS_AFTER_FIRST_OPEN[TYPE_72H]);
        setAlarm(alarm, buildAlarmIntent(context, TYPE_168H), firstOpenTime, HOURS_AFTER_FIRST_OPEN[TYPE_168H]);
        setAlarm(alarm, buildAlarmIntent(context, TYPE_720H), firstOpenTime, HOURS_AFTER_FIRST_OPEN[TYPE_720H]);
    }

    /**
     * Updates the two counters and returns the launch count read before any increment. The launch
     * count rises only after the six-hour mark and when more than 15 seconds have passed since the
     * last counted launch. The day count rises whenever today's formatted date differs from the
     * stored one, with no six-hour wait.
     */
    public static int countActive(Context context, long firstOpenTime) {
        int activeCount = getActiveCount(context);
        int activeDay = getActiveDateCount(context);
        long lastActiveTime = PrefsUtil.getLongPref(PREF_NAME, context, KEY_LAST_ACTIVE_TIME, 0);
        String logDate = PrefsUtil.getStringPref(PREF_NAME, context, KEY_LAST_ACTIVE_DATE, "");

        // 首次打开6小时后才开始统计
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(firstOpenTime);
        // Calendar is lenient by default, so an hour past 23 rolls into the next day. A first open
        // at 20:40 gives a mark of 02:00 the next day; one at 10:37 gives 16:00.
        minDate.set(Calendar.HOUR_OF_DAY, minDate.get(Calendar.HOUR_OF_DAY) + 6);
        // 精确到小时
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        long minTime = minDate.getTimeInMillis();
        long nowTime = System.currentTimeMillis();

        // lastActiveTime defaults to 0, so the first check after the mark always passes the
        // interval test.
        boolean needCount = nowTime > minTime && nowTime-lastActiveTime > MIN_ACTIVE_INTERVAL_MS;
        if (needCount) { // 两次之间间隔15秒
            PrefsUtil.putIntPref(PREF_NAME, context, KEY_ACTIVE_COUNT, activeCount+1);
            PrefsUtil.putLongPref(PREF_NAME, context, KEY_LAST_ACTIVE_TIME, nowTime);
            Logger.debug(LOG_TAG, "counterAppActive");
        }
        String currDate = DensityUtil.DATE_FORMAT.format(nowTime);
        if (!TextUtils.equals(logDate, currDate)) {
            activeDay++;
            PrefsUtil.putIntPref(PREF_NAME, context, KEY_ACTIVE_DATE_COUNT, activeDay);
            PrefsUtil.putStringPref(PREF_NAME, context, KEY_LAST_ACTIVE_DATE, currDate);
        }
        return activeCount;
    }

    public static int getActiveCount(Context context) {
        return PrefsUtil.getIntPref(PREF_NAME, context, KEY_ACTIVE_COUNT, 0);
    }

    public static int getActiveDateCount(Context context) {
        return PrefsUtil.getIntPref(PREF_NAME, context, KEY_ACTIVE_DATE_COUNT, 0);
    }


    /**
     * Alarms more than 24 hours overdue are dropped. Those overdue by less are still set, and
     * AlarmManager fires a past time at once. Example: with the first open 80 hours ago, the
     * 24-hour alarm is dropped (56 hours late), the 72-hour one fires now (8 hours late) and the
     * 168-hour one is set 88 hours ahead.
     */
    private static void setAlarm(AlarmManager alarm, PendingIntent intent, long time, int hour) {
        // 取消旧的
        alarm.cancel(intent);
        long nowTime = System.currentTimeMillis();
        long alarmTime = time + hoursToMillis(hour);
        Logger.warn(LOG_TAG, "setAlarm:fromTime=" + time + ", hour=" + hour);
        Logger.debug(LOG_TAG, "trigger after=" + (alarmTime-nowTime));
        boolean ignored = alarmTime < (nowTime - hoursToMillis(24));
        if (ignored) {
            Logger.warn(LOG_TAG, "setAlarm ignored:hour=" + hour);
            return;
        }
        alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, intent);
    }

    private static PendingIntent buildAlarmIntent(Context context, int type) {
        Intent intent = new Intent(ACTION_USER_ACTIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        // Request codes 11 to 14 give each type its own PendingIntent. Using the same code on
        // every call lets cancel find the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type + 10, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private static long hoursToMillis(int hour) {
        // The 1000L makes the last multiplication long: 720 hours is 2,592,000 s, and times 1000
        // that is 2,592,000,000 ms, past the int range.
        return hour * 3600 * 1000L;
    }
}

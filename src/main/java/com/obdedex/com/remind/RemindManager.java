package com.obdedex.com.remind;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obdedex.com.AppState;
import com.obdedex.com.R;

/**
 * Sets and clears the alarms of schedule reminders. An alarm broadcasts to RemindReceiver, which
 * shows the item's title and description as a notification.
 */
public class RemindManager {

    private static final String ACTION_REMIND = "com.obdedex.com.action.SCHEDULE_REMIND";
    private static final String CHANNEL_ID = "schedule_remind";

    private final Context context;

    private RemindManager(Context context) {
        this.context = context;
    }

    public static RemindManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final RemindManager INSTANCE = new RemindManager(AppState.getAppContext());
    }

    /**
     * One alarm per item id (a new one replaces the old). repeat is kept on the intent; the next
     * occurrence of a repeating item gets its own alarm when it is saved.
     */
    public void setReminder(String id, String title, String description, String type, long alarmTime, boolean repeat) {
        Intent intent = buildIntent(context, id)
                .putExtra("title", title)
                .putExtra("description", description)
                .putExtra("type", type)
                .putExtra("repeat", repeat);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    /** Clears the alarm of the item; time is not used (-1 for any). */
    public void clearReminder(String id, long time) {
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, buildIntent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }

    private static Intent buildIntent(Context context, String id) {
        // the id in the data keeps one PendingIntent per item
        return new Intent(ACTION_REMIND, Uri.parse("remind://" + id), context, RemindReceiver.class);
    }

    /** Shows a reminder as a notification. */
    public static class RemindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.text_schedule_remind), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Uri data = intent.getData();
            nm.notify(data == null ? 0 : data.toString().hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("description"))
                    .setAutoCancel(true)
                    .build());
        }
    }
}

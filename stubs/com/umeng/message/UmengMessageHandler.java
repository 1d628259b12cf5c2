package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK (not served). dealWithNotificationMessage shows the message as a
 * notification; tapping it opens the app's UmengNotifyClickActivity (declared with the action
 * ACTION_NOTIFY_CLICK) with the message JSON under "body", or else the app's launcher screen.
 */
public class UmengMessageHandler implements UHandler {
    static final String CHANNEL = "umeng_push";

    @Override
    public void handleMessage(Context context, UMessage message) {
        // Every message is shown as a notification in this stub, whereas the Umeng SDK's handler
        // passes custom (non-notification) messages to dealWithCustomMessage instead.
        dealWithNotificationMessage(context, message);
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(UmengNotifyClickActivity.ACTION_NOTIFY_CLICK).setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(click, 0) == null) {
            click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (click == null) {
            click = new Intent().setPackage(context.getPackageName());
        }
        click.putExtra("body", message.getRaw().toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = (int) System.currentTimeMillis();
        PendingIntent pi = PendingIntent.getActivity(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        nm.notify(id, builder.setSmallIcon(icon).setContentTitle(message.title).setContentText(message.text)
                .setContentIntent(pi).setAutoCancel(true).build());
    }
}

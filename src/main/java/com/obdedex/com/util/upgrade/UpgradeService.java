/*
 * Drives the APK download for the upgrade flow as a started service that refuses binding.
 * onStartCommand has three paths. It installs a file when a completion notification is tapped. It
 * reopens the prompt when the offered upgrade is already fully downloaded. Otherwise it hooks a
 * NotificationDownloadListener onto Beta's strategy task and starts a download, leaves a running
 * one alone, or replays a completed one. Manual requests get progress and result notifications and
 * download on any network. Automatic ones download only on Wi-Fi and rely on the base listener's
 * EventBus event. The listener is read back from Beta.downloadListener, so its flags carry over
 * between commands.
 */
package com.obdedex.com.util.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.ToastUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class UpgradeService extends Service {

    private static final String TAG = "UpgradeService";
    /**
     * Every notification here uses this tag with id 1, so progress, completion and failure notices
     * replace one another.
     */
    private static final String NOTIFICATION_TAG = "upgrade_download";
    private static final String ACTION_INSTALL = "com.obdedex.com.upgrade.ACTION_INSTALL";
    private static final String EXTRA_APK_FILE = "apkFile";
    private NotificationDownloadListener listener;

    public UpgradeService() {
    }

    /**
     * The manual_download extra marks a user request, which gets notifications and downloads even
     * off Wi-Fi.
     */
    public static void startManualDownload(Context context) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("manual_download", true);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        if (AppState.isGoogleChannel()) {
            return START_NOT_STICKY;
        }

        if (ACTION_INSTALL.equals(intent.getAction())) {
            LogHelper.Logger.i(TAG, "onStartCommand:安装");

            // The extra is the File object itself, put on the install PendingIntent by
            // NotificationDownloadListener.onCompleted.
            File apkFile = (File) intent.getSerializableExtra(EXTRA_APK_FILE);
            if (apkFile != null) {
                Beta.installApk(apkFile);
            } else {
                ToastUtil.show(null, "安装包不存在！");
                LogHelper.Logger.i(TAG, "onStartCommand:安装包不存在");
            }

            return START_NOT_STICKY;
        }

        boolean manual = intent.getBooleanExtra("manual_download", false);
        UpgradeInfo upgradeInfo = UpgradeUtil.getAvailableUpgradeInfo();
        if (upgradeInfo == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        UpgradeInfo savedInfo = UpgradeUtil.getSavedUpgradeInfo(getApplicationContext());
        String apkPath = UpgradeUtil.getDownloadedApkPath(getApplicationContext());
        int downloadedVersionCode = UpgradeUtil.getDownloadedVersionCode(getApplicationContext());
        // The download counts as done only when the saved version code matches the offered one,
        // isApkDownloaded passes, and the saved info has the same id, md5 and upgrade type. For
        // example, a new build with the same versionCode but a different md5 is downloaded again.
        if (upgradeInfo.versionCode == downloadedVersionCode
                && UpgradeUtil.isApkDownloaded(this)
                && UpgradeUtil.isSameUpgrade(upgradeInfo, savedInfo)) {
            LogHelper.Logger.i(TAG, "已经下载完成：versionCode=" + downloadedVersionCode);

            // A finished download reopens the prompt only for a forced upgrade or a user request.
            if (upgradeInfo.upgradeType == 2 || manual) {
                UpgradeDialogActivity.launch(getApplicationContext(), apkPath);
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // 下载中
        listener = (NotificationDownloadListener) Beta.downloadListener;
        // A manual download still running is left alone, so repeated taps neither restart it nor
        // reset its retry count.
        if (listener != null && listener.isManual() && !listener.isFinished()) {
            return START_NOT_STICKY;
        }

        if (listener == null) {
            listener = new NotificationDownloadListener(getApplicationContext());
            Beta.registerDownloadListener(listener);
        }
        // The mode follows the latest command. reset clears finished and the retry count, so each
        // new attempt gets three fresh retries.
        listener.setManual(manual);
        listener.reset();

        DownloadTask downloadTask = Beta.getStrategyTask();
        if (downloadTask != null) {
            // removeOtherListeners keeps only UpgradeDownloadListener entries in the task's first
            // List field before this service acts on the task.
            UpgradeUtil.removeOtherListeners(downloadTask);
            switch (downloadTask.getStatus()) {
                case DownloadTask.COMPLETE:
                    // The task finished but nothing was recorded, so the completion callback is
                    // called by hand to save the info and notify.
                    LogHelper.Logger.i(TAG, "已经下载完成,但未记录");
                    // 模拟回调
                    if (Beta.downloadListener != null) {
                        Beta.downloadListener.onCompleted(downloadTask);
                    }
                    listener.onCompleted(downloadTask);
                    return START_NOT_STICKY;

                case DownloadTask.DOWNLOADING:
                    LogHelper.Logger.i(TAG, "下载中");
                    // An automatic request leaves a running download alone. A manual one only
                    // pushes the current progress into its notification.
                    if (!manual) {
                        stopSelf();
                        return START_NOT_STICKY;
                    } else {
                        listener.onReceive(downloadTask);
                        return START_NOT_STICKY;
                    }


            }
        }

        // Off Wi-Fi, an automatic check posts an UpgradeInstallEvent with a null path instead of
        // downloading.
        if (NetworkUtils.isWifiConnected(this) || manual) {
            LogHelper.Logger.i(TAG, "on wifi ,startDownload");
            DownloadTask startDownload = Beta.startDownload();
            if (startDownload != null) {
                // Beta's own notification is turned off because the listener shows its own for
                // manual downloads. The first onReceive posts it at 0 progress.
                startDownload.setNeededNotify(false);
                listener.onReceive(startDownload);
            }
        } else {
            // 不在下载
            EventBus.getDefault().post(new UpgradeInstallEvent(null));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Extends the base listener with notifications for manual downloads and up to three silent
     * restarts for automatic ones. One instance stays registered with Beta, so its fields persist
     * between service commands.
     */
    public static class NotificationDownloadListener extends UpgradeDownloadListener {
        private Context context;
        private NotificationManager notificationManager;
        private boolean manual;
        private Notification notification;
        /**
         * Set on completion or failure; while it is false and manual is true, onStartCommand does
         * not touch the download.
         */
        private boolean finished;
        private int retryCount = 0;

        public NotificationDownloadListener(Context context) {
            super(context);
            this.context = context;
            notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }

        public void reset() {
            finished = false;
            retryCount = 0;
        }

        public boolean isManual() {
            return manual;
        }

        public void setManual(boolean manual) {
            this.manual = manual;
        }

        @Override
        public void onReceive(DownloadTask task) {
            // Percentage as a float; for example 3 MB of 12 MB gives 25.0, which the notification
            // takes truncated to an int.
            float p = task.getSavedLength() * 100.0F / task.getTotalLength();
            if (manual) {
                // 发送通知
                if (notification == null) {
                    // 初始化
                    Notification.Builder builder = new Notification.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(Beta.strNotificationDownloading);
                    builder.setProgress(100, 0, false);
                    notification = builder.build();
                } else {
                    // 更新
                    Bundle bundle = NotificationCompat.getExtras(notification);
                    if (bundle != null) {
                        bundle.putInt(NotificationCompat.EXTRA_PROGRESS, (int) p);
                        bundle.putBoolean(NotificationCompat.EXTRA_PROGRESS_INDETERMINATE, false);
                    }
                }

                notificationManager.notify(NOTIFICATION_TAG, 1, notification);
            }

            LogHelper.Logger.i(TAG, "onReceive: percent=" + p + "%"
                    + ", manual=" + manual);
        }

        @Override
        public void onCompleted(DownloadTask task) {
            LogHelper.Logger.i(TAG, "download onCompleted");
            // Dropping the cached progress notification makes the next manual download build a new
            // one.
            notification = null;
            if (manual) {
                Intent intent = new Intent(context, UpgradeService.class);
                intent.setAction(ACTION_INSTALL);
                // The install intent returns to this service with ACTION_INSTALL.
                // FLAG_UPDATE_CURRENT with request code 1 replaces the extras of an earlier
                // pending intent of the same kind.
                intent.putExtra(EXTRA_APK_FILE, task.getSaveFile());

                PendingIntent pendingIntent = PendingIntent.getService(context, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(context)
                        .setContentTitle("下载完成，马上安装")
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .build();

                notificationManager.notify(NOTIFICATION_TAG, 1, notification);

                // 保存数据
                super.saveUpgradeInfo(task.getSaveFile(), UpgradeUtil.getAvailableUpgradeInfo());
            } else {
                // 发送通知提示安装
                super.onCompleted(task);
            }
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void onFailed(DownloadTask task, int i, String s) {
            // Marking finished first lets a later manual command start a new attempt.
            finished = true;
            LogHelper.Logger.e(TAG, "download onFailed:i=" + i + ",s=" + s);
            notification = null;
            if (manual) {
                // Tapping the failure notice starts the service again as a manual download.
                Intent intent = new Intent(context, UpgradeService.class);

                intent.putExtra("manual_download", true);
                PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("下载失败,点击重试")
                        .setContentIntent(pendingIntent)
                        .build();

                notificationManager.notify(NOTIFICATION_TAG, 1, notification);
            } else {
                super.onFailed(task, i, s);
                // Automatic downloads restart at most three times per reset: failures one to three
                // each restart, and the fourth starts nothing.
                if (retryCount < 3) {
                    Beta.startDownload();
                    retryCount++;
                }
            }
        }
    }
}

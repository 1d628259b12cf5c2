/*
 * Bugly Beta download callback. When the APK finishes, it records in the upgrade preferences what
 * was downloaded and posts an UpgradeInstallEvent with the file's absolute path on the default
 * EventBus. Progress is only logged and failures do nothing.
 * UpgradeService.NotificationDownloadListener builds on it with notifications and retries.
 */
package com.obdedex.com.util.upgrade;

import android.content.Context;

import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class UpgradeDownloadListener implements DownloadListener {
    private static final String TAG = "UpgradeDownloadListener";
    private Context context;

    public UpgradeDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(DownloadTask task) {
        // Float division, so a zero total length gives infinity or NaN instead of throwing; for
        // example 512 of 2048 bytes logs 25%.
        LogHelper.Logger.i(TAG, "onReceive: percent="
                + (long) (task.getSavedLength() * 100.0F / task.getTotalLength()) + "%");

    }

    @Override
    public void onCompleted(DownloadTask task) {
        // 保存下来并提示安装
        final File saveFile = task.getSaveFile();
        LogHelper.Logger.i(TAG, "onCompleted: saveFile=" + saveFile);

        if (saveFile == null) {
            return;
        }

        // The info comes from Beta again rather than from the task. Nothing is saved or posted
        // when Beta offers none or reports updateType 3.
        UpgradeInfo upgradeInfo = UpgradeUtil.getAvailableUpgradeInfo();
        if (upgradeInfo == null) return;

        saveUpgradeInfo(saveFile, upgradeInfo);

        // 发送通知提示安装
        EventBus.getDefault().post(new UpgradeInstallEvent(saveFile.getAbsolutePath()));
    }

    /**
     * UpgradeUtil reads these back: path, length and version code in isApkDownloaded, md5 in
     * isApkValid, and the JSON in getSavedUpgradeInfo. The empty ignored date lets
     * shouldShowUpgrade prompt again today.
     */
    protected void saveUpgradeInfo(File saveFile, UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) return;

        // 保存已下载版本的信息
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_APK_FILE, saveFile.getAbsolutePath());
        PrefsUtil.putLongPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_LENGTH, saveFile.length());
        PrefsUtil.putIntPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_VERSION_CODE, upgradeInfo.versionCode);
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, "md5", upgradeInfo.apkMd5);
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_IGNORED_DATE, "");
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_UPGRADE_INFO, GsonProvider.getGson().toJson(upgradeInfo));
    }

    @Override
    public void onFailed(DownloadTask task, int i, String s) {

    }
}

/*
 * Shared helpers for the upgrade flow. What was downloaded is kept in the upgrade preference file,
 * and offered upgrades are read from Bugly Beta. The download listener writes path, length,
 * version code, md5, info JSON and a cleared ignored date. The getters and checks here read these
 * back so the service and dialog can decide whether to download, prompt or install. The ignored
 * date holds today's formatted date and hides optional prompts for the rest of that day.
 */
package com.obdedex.com.util.upgrade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.SystemUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UpgradeUtil {
    static final String PREF_FILE = "upgrade";
    /**
     * 下载的版本信息
     */
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_APK_FILE = "apkFile";
    public static final String KEY_UPGRADE_INFO = "upgradeInfo";
    /**
     * Holds a date string from DensityUtil.DATE_FORMAT, or an empty string after a new download.
     */
    public static final String KEY_IGNORED_DATE = "ignoredDate";
    public static final String KEY_LENGTH = "length";
    private static final String TAG = "UpgradeUtil";

    public static int getDownloadedVersionCode(Context context) {
        return PrefsUtil.getIntPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_VERSION_CODE, 0);
    }

    public static String getDownloadedApkPath(Context context) {
        // A live strategy task wins over the saved path, but only when its file length equals the
        // task's total length, so a partial file gives null. With no task, the path saved by the
        // download listener is used. Any exception is reported to CrashReport and yields null.
        try {
            DownloadTask task = Beta.getStrategyTask();
            if(task != null && task.getSaveFile() != null) {
                File file = task.getSaveFile();
                if(file.length() != task.getTotalLength()) {
                    return null;
                }
                return file.getAbsolutePath();
            } else {
                return PrefsUtil.getStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_APK_FILE, null);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    public static UpgradeInfo getSavedUpgradeInfo(Context context) {
        String json = PrefsUtil.getStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_UPGRADE_INFO, null);
        if(json == null) return null;

        // Malformed JSON is treated the same as no saved info.
        try {
            return GsonProvider.getGson().fromJson(json, UpgradeInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Compares only id, md5 and upgrade type; UpgradeService matches versionCode separately.
     * Either side being null counts as different.
     */
    public static boolean isSameUpgrade(UpgradeInfo a, UpgradeInfo b) {
        if(a == null || b == null) {
            return false;
        }
        if(!TextUtils.equals(a.id, b.id)) {
            return false;
        }
        if(!TextUtils.equals(a.apkMd5, b.apkMd5)) {
            return false;
        }
        if(a.upgradeType != b.upgradeType) {
            return false;
        }

        return true;
    }

    /**
     * 当前是否下载完成
     */
    public static boolean isApkDownloaded(Context context) {
        // 未找到apk
        String apkPath = UpgradeUtil.getDownloadedApkPath(context);
        // The checks run in order: file present, version newer than installed, length as saved,
        // then Beta's task, if any, marked complete.
        if (!FileUtils.fileExists(apkPath)) {
            return false;
        }
        int versionCode = UpgradeUtil.getDownloadedVersionCode(context);

        int currentVersionCode = SystemUtils.getVersionCode(context);
        // A download for the installed or an older version is deleted; for example, saved 120 with
        // 120 installed.
        if (versionCode <= currentVersionCode) {
            // 版本信息过期,需要删除.
            FileUtils.deleteRecursive(new File(apkPath));
            return false;
        }

        // 是否下载完全
        File file = new File(apkPath);
        long savedLength = PrefsUtil.getLongPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_LENGTH, 0L);
        // A saved length of 0 means none was recorded, so the size check is skipped.
        if (savedLength > 0 && file.length() != savedLength) {
            return false;
        }

        DownloadTask downloadTask = Beta.getStrategyTask();
        if(downloadTask != null && downloadTask.getStatus() != DownloadTask.COMPLETE) {
            LogHelper.Logger.i(TAG, "checkDownloaded:downloadTask not complete");
            return false;
        }
        return true;
    }

    /**
     * 是否应该显示升级提示
     */
    public static boolean shouldShowUpgrade(Context context) {
        // Forced upgrades do not look at the ignored date.
        if(isForceUpgrade(context)) { // 不做判断
            return true;
        }
        String ignoredDate = PrefsUtil.getStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_IGNORED_DATE, null);
        String today = DensityUtil.DATE_FORMAT.format(System.currentTimeMillis());
        // Null, empty or an earlier date shows the prompt; only today's date hides it.
        return !TextUtils.equals(ignoredDate, today);
    }

    public static boolean isForceUpgrade(Context context) {
        UpgradeInfo upgradeInfo = getAvailableUpgradeInfo();
        if(upgradeInfo == null) {
            upgradeInfo = getSavedUpgradeInfo(context);
        }
        // Type 2 counts as forced, and Beta's current info takes priority over the saved copy.
        return upgradeInfo != null && upgradeInfo.upgradeType == 2;
    }

    public static void markIgnoredToday(Context context) {
        String today = DensityUtil.DATE_FORMAT.format(System.currentTimeMillis());
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_IGNORED_DATE, today);
    }

    public static void checkActivity(Activity activity) {
      if(activity instanceof UpgradeDialogActivity) {
          return;
      }
    }
    public static void showUpgradeDialog(Context context) {
        UpgradeDialogActivity.launch(context, getDownloadedApkPath(context));
    }

    /**
     * Returns false, not true, when there is no task at all.
     */
    public static boolean isNotDownloading(Context context) {
        DownloadTask downloadTask = Beta.getStrategyTask();
        if (downloadTask == null) return false;
        return downloadTask.getStatus() != DownloadTask.DOWNLOADING;
    }

    public static boolean isApkValid(Context context, File file) {
        // Passes the file and the md5 saved at download time to Bugly and returns its result.
        return com.tencent.bugly.beta.global.a.a(context, file, getSavedMd5(context));
    }

    public static String getSavedMd5(Context context) {
        return PrefsUtil.getStringPref(PREF_FILE, context, "md5", null);
    }

    /**
     * Writes only the info JSON, unlike the download listener, which also records the file.
     */
    public static void saveUpgradeInfo(Context context, UpgradeInfo upgradeInfo) {
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, context, UpgradeUtil.KEY_UPGRADE_INFO, GsonProvider.getGson().toJson(upgradeInfo));
    }

    public static boolean hasPendingUpgrade(Context context) {
        // True while Beta offers an upgrade or a newer finished APK is on disk. The second check
        // runs only when Beta offers none, and it may delete an outdated APK.
        return getAvailableUpgradeInfo() != null || isApkDownloaded(context);
    }

    public static UpgradeInfo getAvailableUpgradeInfo() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) return null;

        // 忽略该版本
        if (upgradeInfo.updateType == 3) {
            return null;
        }
        return upgradeInfo;
    }

    public static void removeOtherListeners(DownloadTask downloadTask) {
        if (downloadTask == null) return;
        // Reads the task's declared fields reflectively and edits the first List-valued one in
        // place, keeping only UpgradeDownloadListener entries. A field that fails is logged and
        // the scan moves on.
        Field[] declaredFields = DownloadTask.class.getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                field.setAccessible(true);
                Object obj = field.get(downloadTask);

                if (obj instanceof List) {
                    List list = (List) obj;
                    List<Object> tempList = new ArrayList(list);
                    for (int i = 0; i < tempList.size(); i++) {
                        Object e = tempList.get(i);
                        if (!(e instanceof UpgradeDownloadListener)) {
                            // Remove by element: indices shift in the live list after each removal.
                            list.remove(e);
                        }
                    }

                    // Stops after the first List field, so any later list is left untouched.
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogHelper.Logger.i(TAG, "removeOtherListener", e);
            }
        }
    }
}

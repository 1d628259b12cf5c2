/*
 * Checks for a newer app release and offers it to the user through an Android dialog.
 * loadUpdateConfig either reuses the in-memory config, reuses cached JSON saved within the last
 * two hours, or fetches JSON from AppUpdateConfig.sConfigUrl on a background task.
 * parseUpdateConfig fills mUpdateConfig, and UpdateConfig.needUpdate decides whether the offer
 * stands. checkUpdate and setUpdateCallback then notify the registered UpdateCallback, unless the
 * user ignored that version or chose "next time" recently. showUpdateDialog reads mUpdateConfig,
 * so a config must be loaded before it is called.
 */
package com.torravik.com.updatelibrary;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

    /**
     * Single shared instance created lazily by getInstance, so every caller shares the same loaded
     * config, callback and dialog.
     */
    private static UpdateHelper sInstance;

    private Context mContext;
    /**
     * Installed version code, read once at construction; each parsed UpdateConfig compares its
     * versionCode against this value.
     */
    private final int mAppVersioinCode;

    /**
     * Config from the last parse or cache read; null until one is loaded and again after a
     * non-forced dialog is dismissed, which makes the next check load afresh.
     */
    private UpdateConfig mUpdateConfig;
    private UpdateCallback mUpdateCallback;

    /**
     * Preference keys: the cached raw JSON with its save time, the version code the user chose to
     * ignore, and when "next time" was last clicked.
     */
    private static final String KEY_UPDATE_CHECK_TIME = "update_check_time";
    public static final String KEY_UPDATE_CFG = "update_config";
    public static final String KEY_IGNORED_VERSION = "ignored_version";
    /** Paths on the app's resource host. */
    public static final String URL_CHECK_UPDATE_DEBUG = "android/update.json";
    public static final String URL_CHECK_UPDATE = "app/update.json";

    private static final String KEY_CLICK_NEXT_TIME = "click_next_update_time";

    private AlertDialog mDialog;

    private int mDownloadProgress;
    private int mNotifyId;
    private NotificationManager mNotificationManager;
    private String mApkName;

    public static final String TAG = "UpdateHelper";


    UpdateHelper(Context context) {
        // Keeping the application context means the singleton never holds on to the Activity or
        // other short-lived context it was given.
        mContext = context.getApplicationContext();
        mAppVersioinCode = SystemUtils.getVersionCode(context);
    }

    public static UpdateHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 显示更新提示对话框
     */
    public void showUpdateDialog(final Activity activity, String version, String desc, boolean force) {
        Log.d(TAG, "showUpdateDialog:version=" + version + ", desc=" + desc + ",force=" + force);
        // Only one update dialog is kept: any dialog still showing is closed before the new one is
        // built.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        // The download URL and APK name come from the held config, not from the version argument,
        // so mUpdateConfig must be non-null here.
        final UpdateConfig updateConfig = mUpdateConfig;

        final String url = updateConfig.url;
        mApkName = "App_" + updateConfig.version + ".apk";
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(force ? R.string.title_update_dialog_force : R.string.title_update_dialog)
                .setMessage(desc)
                .setPositiveButton(R.string.text_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            // A forced update closes the calling activity once the download URL
                            // has been handed to a viewer, so the old build cannot keep running.
                            if (force) {
                                // 强制更新
                                activity.finish();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
        // Non-forced dialogs also offer "next time", which stores the click time that isIgnored
        // honours for 30 minutes, and "ignore", which stores this versionCode so that version is
        // skipped until a different one appears.
        if (!force) {
            dialog.setNegativeButton(R.string.text_update_next_time, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PrefrenceUtil.setValue(mContext, KEY_CLICK_NEXT_TIME, System.currentTimeMillis());
                }
            });
            dialog.setNeutralButton(R.string.text_ignore_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PrefrenceUtil.setValue(mContext, KEY_IGNORED_VERSION, updateConfig.versionCode);
                }
            });

            // Clearing the config on dismiss makes the next checkUpdate go back to the cache or
            // the network instead of reusing this config.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUpdateConfig = null;
                    mDialog = null;
                }
            });
        } else {
            // 强制更新
            dialog.setCancelable(false);
            // A forced dialog cannot be cancelled, and its decline button ends the whole process
            // instead of letting the user carry on with the old version.
            dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
        }
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }



    public void checkUpdate(UpdateCallback callback) {
        setUpdateCallback(callback);
        checkUpdate();
    }

    /**
     * 获取更新配置
     */
    public void loadUpdateConfig(final Runnable runnable) {
        // With a config already in memory, the runnable runs at once on the caller's thread.
        if (mUpdateConfig != null) {
            runnable.run();
        } else {
            // 读取缓存
            String saveCfg = PrefrenceUtil.getValue(mContext, KEY_UPDATE_CFG, "");
            long checkTime = PrefrenceUtil.getValue(mContext, KEY_UPDATE_CHECK_TIME, 0L);
            // The cache counts only within 2 hours (7,200,000 ms); for example, JSON saved 90
            // minutes ago gives 5,400,000 < 7,200,000, so it is reused.
            if (!TextUtils.isEmpty(saveCfg) && System.currentTimeMillis() - checkTime < 2 * 60 * 60 * 1000) {
                // 两个小时内才使用缓存
                if (parseUpdateConfig(saveCfg)) {
                    PrefrenceUtil.removeKey(mContext, KEY_UPDATE_CFG);
                    runnable.run();
                }
            } else {
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... args) {
                        String result = null;
                        try {
                            result = WebUtil.getContent(args[0], 10);
                        } catch (Exception e) {
                            Lg.e(TAG, "获取更新信息失败", e);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // onPostExecute runs on the main thread: a valid update saves the raw JSON
                        // and the time for the two-hour cache, and a parse failure drops the
                        // cache. The runnable runs in every case, including a failed fetch.
                        if (result != null) {
                            if (parseUpdateConfig(result)) {
                                PrefrenceUtil.setValue(mContext, KEY_UPDATE_CFG, result);
                                PrefrenceUtil.setValue(mContext, KEY_UPDATE_CHECK_TIME, System.currentTimeMillis());
                            } else {
                                PrefrenceUtil.removeKey(mContext, KEY_UPDATE_CFG);
                            }
                        }
                        runnable.run();
                    }
                }.execute(AppUpdateConfig.sConfigUrl + "?ts=" + System.currentTimeMillis());
            }
        }
    }

    public void checkUpdate() {
        // Only the callback is notified here; showing a dialog is left to the callback's owner.
        loadUpdateConfig(new Runnable() {
            @Override
            public void run() {
                UpdateConfig updateConfig = getUpdateConfig();
                if (updateConfig != null) {
                    if (!isIgnored(updateConfig)) {
                        // 有更新
                        if (updateConfig.needUpdate(mContext)) {
                            if (mUpdateCallback != null) mUpdateCallback.onNeedUpdate(updateConfig.version, updateConfig.desc, updateConfig.force);
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新版本是否已被忽略
     */
    public boolean isIgnored(UpdateConfig updateConfig) {
        boolean isIgnored = false;
        if (updateConfig != null) {
            int ignoreVersionCode = PrefrenceUtil.getValue(mContext, KEY_IGNORED_VERSION, -1);
            long clickTime = PrefrenceUtil.getValue(mContext, KEY_CLICK_NEXT_TIME, 0L);
            // Ignored when the user ignored this exact versionCode, or clicked "next time" under
            // 30 minutes (1,800,000 ms) ago. A click 10 minutes ago gives 600,000 < 1,800,000, so
            // it is ignored; with no click stored, the time is 0, the gap is huge and nothing is
            // ignored.
            if (updateConfig.versionCode == ignoreVersionCode || System.currentTimeMillis() - clickTime < 30 * 60 * 1000) {
                // 1800秒内，不再提醒更新
                isIgnored = true;
            }
        }
        return isIgnored;
    }


    /**
     * 解析更新配置
     */
    private boolean parseUpdateConfig(String result) {
        Log.d(TAG, "parseUpdateConfig:" + result);
        JSONObject jo = null;
        try {
            jo = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "更新数据格式错误", e);
            return false;
        }

        // A missing versionCode reads as -1, so no config is built and false is returned.
        int versionCode = jo.optInt("versionCode", -1);
        String version = jo.optString("version");
        // Forced when the "force" field is at or above the installed version code: force 12 with
        // version 10 installed forces the update, while force 8 does not. An absent field reads as
        // 0.
        boolean force = jo.optInt("force") >= SystemUtils.getVersionCode(mContext);
        String desc = jo.optString("description");
        if (versionCode != -1) {
            // Each successful parse replaces any earlier config.
            mUpdateConfig = new UpdateConfig(mAppVersioinCode);
            mUpdateConfig.force = force;
            mUpdateConfig.version = version;
            mUpdateConfig.desc = desc;
            mUpdateConfig.versionCode = versionCode;
            // "url" may be one string, or an object mapping channel names to URLs.
            Object urlObj = jo.opt("url");
            if (urlObj instanceof String) {
                mUpdateConfig.url = (String) urlObj;
            } else if (urlObj instanceof JSONObject) {
                JSONObject map = (JSONObject) urlObj;
                String channel = AppUpdateConfig.sChannel;
                if (TextUtils.isEmpty(channel)) {
                    channel = "default";
                }
                // The channel's URL is tried first, falling back to the "default" entry when the
                // channel is missing or its entry is empty.
                mUpdateConfig.url = map.optString(channel);
                if (TextUtils.isEmpty(mUpdateConfig.url)) {
                    mUpdateConfig.url = map.optString("default");
                }
            }

            // Returns true only when the new config passes needUpdate.
            if (mUpdateConfig.needUpdate(mContext)) {
                Log.d(TAG, "有更新:version=" + version);
                return true;
            } else {
                Log.d(TAG, "没有更新:version=" + version);
            }
        }
        return false;
    }

    public UpdateCallback getUpdateCallback() {
        return mUpdateCallback;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.mUpdateCallback = updateCallback;
        // Registering a callback while a loaded config still needs an update and is not ignored
        // notifies the new callback at once.
        if (mUpdateConfig != null && mUpdateConfig.needUpdate(mContext)) {
            if (mUpdateCallback != null) {
                if (!isIgnored(mUpdateConfig)) {
                    mUpdateCallback.onNeedUpdate(mUpdateConfig.version, mUpdateConfig.desc, mUpdateConfig.force);
                }
            }
        }
        // Passing null closes and forgets any open dialog, so none outlives its owner.
        if (mUpdateCallback == null && mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * True whenever a config is held in memory, without checking needUpdate.
     */
    public boolean hasUpdate() {
        return mUpdateConfig != null;
    }

    public UpdateConfig getUpdateConfig() {
        return mUpdateConfig;
    }

    public static interface UpdateCallback {
        public void onNeedUpdate(String version, String desc, boolean force);
    }

    /**
     * Update details parsed from the JSON, plus the installed version code to compare them
     * against.
     */
    public static class UpdateConfig {
        public boolean force = false;   // 是否强制更新
        public String version;
        public int versionCode;
        private final int currentVersion;
        public String url;
        public String desc;
        public long checkTime = System.currentTimeMillis();

        UpdateConfig(int current) {
            this.currentVersion = current;
        }

        public boolean needUpdate(Context context) {
            // An update is offered only when a URL exists, the offered versionCode is above the
            // installed one, and, given a context, some activity can open that URL. With a null
            // context, only the first two checks count.
            boolean urlAvailable = !TextUtils.isEmpty(url) && versionCode > currentVersion;
            if (urlAvailable) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context != null) {
                    if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return urlAvailable;
        }
    }
}

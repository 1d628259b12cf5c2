package com.obdedex.com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.service.UploadService;
import com.ut.device.UTDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 反馈相关的工具类
 */
public class FeedbackUtil {
    private static final String TAG = "BCFeedbackUtil";
    private static final String KEY_UNREAD_COUNT = "UNREAD_FEEDBACK_COUNT"; // 未读反馈消息数
    private static final String KEY_ACTIVE_COUNT = "app_active_count_for_feedback"; // 统计有未读反馈消息并且打开应用次数
    private static final String KEY_SHOW_NOTICE = "SHOW_FEEDBACK_NOTICE";// 显示消息提示
    private static FeedbackUtil instance;

    /**
     * Created lazily on first use. Creating the instance also counts one app activation.
     */
    public static FeedbackUtil getInstance() {
        if (instance == null) {
            instance = new FeedbackUtil();
        }

        return instance;
    }

    private Handler handler;
    private int unreadCount; // 未读反馈数
    private boolean hasNewFeedback;
    private long lastRefreshTime;
    private boolean refreshing;
    private Set<IUnreadCountCallback> unreadCallbacks = new HashSet<>();
    private Set<Runnable> refreshListeners = new HashSet<>();
    private Context context;

    /**
     * Runs once per process. If feedback was still unread at the last save, it increments the
     * stored count of app launches with pending unread feedback.
     */
    private FeedbackUtil() {
        context = AppState.getInstance().getAppContext();
        handler = new Handler(Looper.getMainLooper());
        unreadCount = PrefsUtil.getIntPref(context, KEY_UNREAD_COUNT, 0);

        int activeCount = getActiveCount();
        if (unreadCount > 0) {
            activeCount += 1;
            PrefsUtil.putIntPref(context, KEY_ACTIVE_COUNT, activeCount);
        }

    }

    /** 压缩所有日志 */
    public static boolean zipLogs(File zipFile) {
        boolean result = false;
        try {
            File logDir = AppState.getInstance().getLogDir();
            String[] contents = logDir.list();
            if (contents == null || contents.length == 0) {
                result = zipFile.exists();
            } else {
                ZipUtils.zipFile(logDir, zipFile);
                result = true; // 成功
            }
        } catch (Exception e) {
            LogHelper.Logger.log(TAG,"压缩失败了",e);
        }
        return result;
    }

    public static void uploadLog(final Runnable callback) {
        // The static uploading flag blocks a second upload until the final callback below clears
        // it.
        if (!ApiManager.getUserSession().shouldUploadLog() || uploading) {
            return;
        }
        uploading = true;
        LogHelper.Logger.log(TAG, "uploadLog start");
        rx.Observable.create(new rx.Observable.OnSubscribe<File>() {
            @Override
            public void call(rx.Subscriber<? super File> subscriber) {
                File fileFolder = AppState.getInstance().getAppFileFolder();
                File file = new File(fileFolder, "log.zip");

                boolean zipResult = FeedbackUtil.zipLogs(file);
                if (!zipResult) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                // 上传到 OSS
                int uid = ApiManager.getUserSession().getUid();
                String s;
                if (uid == 0) { // 未登录
                    s = "nologin/" + UTDevice.getUtdid(AppState.getInstance().getAppContext());
                } else { // 登录状态
                    s = String.valueOf(uid);
                }
                String url = ApiUrls.getResUrl() + "user/" + s + "/android_error_log.zip";
                UploadService.getInstance().uploadObject(url, file, "", new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                        reportProgress(putObjectRequest, l, l1);
                    }

                    public void reportProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                    }
                }, true);
                subscriber.onNext(file);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<File>() {
                    @Override
                    public void call(File file) {
                        uploading = false;
                        if (callback != null) {
                            callback.run();
                        }

                        LogHelper.Logger.log(TAG, "uploadLog complete:" + file);
                    }
                });
    }

    /** 获取未读消息统计过程中，用户打开APP程数 */
    public int getActiveCount() {
        return PrefsUtil.getIntPref(context, KEY_ACTIVE_COUNT, 0);
    }

    /** 重置未读消息统计过程中，用户打开APP程数 */
    public void resetActiveCount() {
        PrefsUtil.putIntPref(context, KEY_ACTIVE_COUNT, 0);
    }

    private static boolean uploading;

    /** 刷新未读反馈消息数 */
    public void refreshUnreadCount() {
        if (refreshing) {
            return;
        }

        long now = System.currentTimeMillis();
        // Throttles requests to one per 10 seconds. With a last refresh at 0 ms, calls before
        // 10000 ms return immediately.
        if (lastRefreshTime + 10 * 1000 > now) {
            return;
        }

        // Set before the request starts, so repeated calls while it is pending are also rejected
        // by the window.
        lastRefreshTime = now;

        try {
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(final int count) {
                    // Posted to the main looper so that state, prefs and listeners are always
                    // updated on the UI thread, whatever thread delivers the result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a rise counts as new feedback. An equal or lower count is just
                            // stored.
                            hasNewFeedback = count > unreadCount;
                            if (hasNewFeedback) {
                                showFeedbackNotice();
                            }

                            unreadCount = count;
                            PrefsUtil.putIntPref(context, KEY_UNREAD_COUNT, unreadCount);
                            refreshing = false;
                            // Restarts the 10-second window from the response time, not the
                            // request time.
                            lastRefreshTime = System.currentTimeMillis();

                            // Iterates over copies so that a callback can add or remove listeners
                            // without a ConcurrentModificationException.
                            for (IUnreadCountCallback u : new ArrayList<>(unreadCallbacks)) {
                                u.onSuccess(count);
                            }

                            for (Runnable l : new ArrayList<>(refreshListeners)) {
                                l.run();
                            }

                        }
                    });

                }

                @Override
                public void onError(int code, String msg) {
                    refreshing = false;
                    // A failure also restarts the 10-second window, so an error is not retried
                    // sooner.
                    lastRefreshTime = System.currentTimeMillis();
                }
            });
        } catch (Throwable e) {
            LogHelper.Logger.log(TAG, "refreshUnReadCount", e);
        }

    }

    /** 重置打开APP次数统计，并读取是否显示消息提示 */
    private void showFeedbackNotice() {
        FeedbackUtil.getInstance().resetActiveCount();
        if (!PrefsUtil.getBooleanPref(context, KEY_SHOW_NOTICE, true)) {
            return;
        }
    }

    /** 添加未读消息数刷新监听，在成功刷新[FeedbackUtil.unreadCount]后触发，在UI线程执行 */
    public void addRefreshListener(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        refreshListeners.add(runnable);
        runnable.run();
    }

    /** 移除未读消息数刷新监听 */
    public void removeRefreshListener(Runnable runnable) {
        // Listeners are held strongly until removed here.
        refreshListeners.remove(runnable);
    }

    /** 获取未读消息数 */
    public int getUnreadCount() {
        return unreadCount;
    }

}

/*
 * Keeps a remotely configured splash image ready for app start. After init(), fetch() runs on a
 * background thread: it downloads a JSON config, saves its fields to the "splash_config"
 * preferences and, when the config is active, downloads the image into the app's splash folder. At
 * start time, getImageFile(), getLink() and getDuration() check only those saved preferences,
 * through isOverdue() and isCanShow(), and return nothing or 0 while the splash is expired or
 * hidden. Because of this split, a config fetched on one launch takes effect on a later one.
 */
package com.obdedex.com.util.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class SplashUtil implements Runnable {
    public static final String TAG = "SplashUtil";
    public static final String FOLDER_SPLASH = "splash";
    private static final String PREF_FILE = "splash_config";
    /** 配置地址 */
    private static final String CONFIG_URL = "https://res.diary-app.example/common/splash/config.json";
    private static final String TEST_CONFIG_URL = "https://res.diary-app.example/common/splash/test_config.json";

    public static final String SPLASH_TEMP_IMG = "splash_temp_img";

    public static final String KEY_OVERDUE = "overdue";
    public static final String KEY_URL = "url";
    public static final String KEY_LINK = "android_link";
    public static final String KEY_SHOW = "show";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_LAST_DOWNLOADED_URL = "last_downloaded_url";
    public static final String KEY_DURATION = "duration";

    private Context mContext;
    /**
     * Expects a date, a time and a numeric zone offset, for example "+0800"; fetchSync parses the
     * config's overdue and start_time fields with it.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    private File mFolder;
    /**
     * Holds the last image that was downloaded and renamed into place; getImageFile returns it
     * while the saved config is active.
     */
    private File mLashSplashImage;
    private int mWidth;

    private static SplashUtil sInstance;

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static SplashUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SplashUtil();
        }
        return sInstance;
    }

    /**
     * Must run before fetch() and before the getters. The screen width is saved so that
     * downloadImage can ask for an image that fits the screen.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mFolder = AppState.getInstance().getAppSubFolder(FOLDER_SPLASH);
        mLashSplashImage = new File(mFolder, "splash_img");
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
    }

    public File getLashSplashImage() {
        return mLashSplashImage;
    }

    /**
     * Before any config is saved the stored value defaults to 0, which is earlier than now, so the
     * splash counts as overdue until a fetch succeeds.
     */
    public boolean isOverdue() {
        long over = PrefrenceUtil.getValue(PREF_FILE, mContext, KEY_OVERDUE, 0L);
        return over < System.currentTimeMillis();
    }

    /**
     * The splash can show only when both checks pass: the saved start time has passed and the
     * saved show flag is true. The show flag defaults to false.
     */
    public boolean isCanShow() {
        long startTime = PrefrenceUtil.getValue(PREF_FILE, mContext, KEY_START_TIME, 0L);
        boolean start = startTime < System.currentTimeMillis();
        Lg.i(TAG, "isCanShow: start:"+start);
        boolean isShow = PrefrenceUtil.getValue(PREF_FILE, mContext, KEY_SHOW, false);
        return isShow && start;
    }

    /**
     * Returns null when the splash is overdue or not yet showable; otherwise returns the image
     * file.
     */
    public File getImageFile() {
        boolean isOverDue = isOverdue();
        boolean isCanShow = isCanShow();
        Lg.i(TAG, "getImageFile:overdue="+isOverDue+", canShow="+isCanShow);
        if (isOverDue || !isCanShow) {
            return null;
        }
        return getLashSplashImage();
    }

    /**
     * Uses the same gate as getImageFile, so the link and the image are offered together or not at
     * all.
     */
    public String getLink() {
        boolean isOverDue = isOverdue();
        boolean isCanShow = isCanShow();
        Lg.i(TAG, "getLink:overdue="+isOverDue+", canShow="+isCanShow);
        if (isOverDue || !isCanShow) {
            return null;
        }
        return PrefrenceUtil.getValue(PREF_FILE, mContext, KEY_LINK, null);
    }

    /**
     * Without init() there is no context, so no thread is started and the call does nothing.
     */
    public void fetch() {
        if (mContext != null) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        // Any failure (network, JSON, date parsing, IO) is caught here, printed, and reported to
        // the Bugly crash reporter instead of ending the thread.
        try {
            fetchSync();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private void fetchSync() throws Exception {
        boolean isUseTestHost = ApiUrl.isUseTestHost();
        String url = isUseTestHost ? TEST_CONFIG_URL : CONFIG_URL;
        // The current time is appended as a query value, so each request URL is different.
        url += "?ts=" + System.currentTimeMillis();
        String config = WebUtil.getContent(url, 120);
        // A null result leaves every saved preference as it was.
        if (config != null) {
            JSONObject configJson = null;
            configJson = new JSONObject(config);
            String imgUrl = configJson.optString(KEY_URL);
            String overdue = configJson.optString(KEY_OVERDUE);
            String link = configJson.optString(KEY_LINK);
            String startTime = configJson.optString(KEY_START_TIME);
            boolean isShow = configJson.optBoolean(KEY_SHOW);
            // A missing or malformed date makes parse throw here, before anything is written, so
            // the previously saved config stays in force.
            long over = mDateFormat.parse(overdue).getTime();
            long start = mDateFormat.parse(startTime).getTime();
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_OVERDUE, over);
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_START_TIME, start);
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_SHOW, isShow);
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_URL, imgUrl);
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_LINK, link);
            // Falls back to 3000 ms when the config has no duration.
            long duration = configJson.optLong(KEY_DURATION, 3 * 1000);
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_DURATION, duration);
            // The start time is not checked here, so an image can be downloaded before its start
            // time and then shown once that time arrives.
            if (over >= System.currentTimeMillis() && isShow) {
                Lg.i(TAG, "fetchSync:config=" + config);
                String lastDownloadedUrl = PrefrenceUtil.getValue(PREF_FILE, mContext,
                        KEY_LAST_DOWNLOADED_URL, null);
                // Downloads again only when the image URL has changed or the local file is gone;
                // otherwise the existing file is kept.
                if (!TextUtils.equals(lastDownloadedUrl, imgUrl) || !mLashSplashImage.exists()) {
                    downloadImage(imgUrl);
                }
            } else {
                Lg.i(TAG, "fetchSync: config overdue:" + overdue + ", show=" + isShow);
            }
        }
    }

    private void downloadImage(String url) throws IOException {
        Lg.i(TAG,"downloadImage:url="+url);
        // Asks for a thumbnail sized to the screen width saved in init.
        String thumbUrl = OssImageProcessUtil.getThumbUrl(url, mWidth, 0, 0);
        InputStream input = WebUtil.getStream(thumbUrl, 120);
        // The data is written to a temp file and then renamed, so the visible image is replaced
        // only after a complete write. A failed download leaves the previous image in place.
        File tempFile = new File(mFolder, SPLASH_TEMP_IMG);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream output = new FileOutputStream(tempFile);
        IOUtils.writeStream(input, output);
        // The URL is saved only when the rename succeeds. If the rename fails, the URL comparison
        // in fetchSync triggers a new download on the next fetch.
        boolean success = tempFile.renameTo(mLashSplashImage);
        if (success) {
            Lg.i(TAG, "downloadImage:success");
            PrefrenceUtil.setValue(PREF_FILE, mContext, KEY_LAST_DOWNLOADED_URL, url);
        } else {
            Lg.i(TAG, "downloadImage:rename failed");
        }
    }

    /**
     * Returns the display time in milliseconds, or 0 when the splash should not show. The default
     * of 2000 applies only when no duration has been saved.
     */
    public long getDuration() {
        boolean isOverDue = isOverdue();
        boolean isCanShow = isCanShow();
        if (isCanShow && !isOverDue) {
            return PrefrenceUtil.getValue(PREF_FILE, mContext, KEY_DURATION, 2 * 1000L);
        }
        return 0;
    }

}

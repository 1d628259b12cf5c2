/*
 * Manages the splash-screen ad. start runs a background thread that downloads a JSON config,
 * parses its date strings, and stores the results in a SharedPreferences file through PrefsUtil.
 * If the config is current and showable, it then downloads the image into the app's splash folder
 * unless the same URL is already on disk. The UI-side getters read those stored values back and
 * return the image file, the link or the duration only while the stored window is open. init must
 * run before any other method, because the context and file paths are null until then.
 */
package com.obdedex.com.util.splash;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 闪屏广告帮助类
 */
public class SplashManager implements Runnable {

    /**
     * Created lazily on first access, with no locking.
     */
    private static SplashManager instance;
    /**
     * The config's date strings must match this pattern, including a zone offset. The pattern is
     * applied on the background fetch thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    private Context appContext;

    private static final String CONFIG_URL = "common/splash/config.json";
    private static final String TEST_CONFIG_URL = "common/splash/test_config.json";


    public static final String TAG = "SplashUtil";
    public static final String PREFS_NAME = "splash_config";
    public static final String KEY_OVERDUE = "overdue";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_SHOW = "show";
    public static final String KEY_LINK = "android_link";
    public static final String KEY_LAST_DOWNLOADED_URL = "last_downloaded_url";
    public static final String KEY_URL = "url";
    public static final String KEY_STAT_KEY = "statKey";
    public static final String KEY_STAT_KEY_SOURCE = "statKeySource";//统计来源
    public static final String KEY_DURATION = "duration";//显示时长

    public static final String DIR_NAME = "splash";
    public static final String TEMP_IMAGE_NAME = "splash_temp_img";

    /**
     * splashDir, splashImage and screenWidth are all set only by init.
     */
    private File splashDir;
    private File splashImage;

    private int screenWidth;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    public void init(Context context){
        this.appContext = context.getApplicationContext();
        this.splashDir = AppState.getInstance().getFileFolder(DIR_NAME);
        // Fixed final path of the downloaded image. Downloads are first written under
        // TEMP_IMAGE_NAME and then renamed to this path.
        this.splashImage = new File(splashDir, "splash_img");
        this.screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public File getSplashImage() {
        return this.splashImage;
    }

    public boolean isOverdue() {
        // With no stored value the default is 0, which is always in the past, so a missing config
        // counts as overdue.
        long overDue = PrefsUtil.getLongPref(PREFS_NAME, appContext, KEY_OVERDUE, 0);
        return overDue < System.currentTimeMillis();
    }

    public boolean canShow() {

        long startTime = PrefsUtil.getLongPref(PREFS_NAME, appContext, KEY_START_TIME, 0);
        boolean start = startTime < System.currentTimeMillis();
        Logger.debug(TAG, "isCanShow: start:"+start);
        // Both the stored show flag and a start time already passed must hold. The start time
        // defaults to 0 and the show flag to false.
        return PrefsUtil.getBooleanPref(PREFS_NAME, appContext, KEY_SHOW, false) && start;
    }

    public File getImageFile() {
        boolean overdue =  isOverdue();
        boolean canShow =  canShow();
        Logger.debug(TAG, "getImageFile:overdue=" + overdue + ", canShow=" + canShow);
        if(!overdue && canShow){
            // Returns the path whether or not the file exists yet, so callers still need to check
            // that it exists.
            return getSplashImage();
        } else {
            return null;
        }
    }

    public String getLink() {
        boolean overdue =  isOverdue();
        boolean canShow =  canShow();
        Logger.debug(TAG, "getLink:overdue=" + overdue + ", canShow=" + canShow);
        if(!overdue && canShow){
            return PrefsUtil.getStringPref(PREFS_NAME, appContext, KEY_LINK, null);
        } else {
            return null;
        }
    }


    /**
     * 在后台线程拉取闪屏配置
     */
    public void start() {
        // Without a prior init there is nothing to fetch into, so the call is silently ignored.
        if(appContext == null){
            return;
        }
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        // Any failure, including a date parse error, is caught here and sent to Bugly's crash
        // report instead of killing the thread.
        try {
            fetchConfig();
        }catch (Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private void fetchConfig() throws Exception{
        String urlStr = ApiUrls.isTestMode() ? TEST_CONFIG_URL : CONFIG_URL;
        // The current time is added as a query parameter so that each request URL is unique.
        String url = ApiUrls.getResUrl() + urlStr + "?ts=" + System.currentTimeMillis();

        String config = NetworkUtils.fetchString(url, 120);
        if(config != null){
            JSONObject json = new JSONObject(config);
            String configUrl = json.optString(KEY_URL);
            String overdue = json.optString(KEY_OVERDUE);
            String link = json.optString(KEY_LINK);
            String startTime = json.optString(KEY_START_TIME);
            boolean canShow = json.optBoolean(KEY_SHOW);
            // A missing date makes optString return an empty string. parse then throws before any
            // preference is written, so the old config stays.
            long overDueTime = dateFormat.parse(overdue).getTime();
            long startTimeMs = dateFormat.parse(startTime).getTime();

            // The config is saved before the overdue/show check, so the getters reflect even an
            // expired or hidden config.
            PrefsUtil.putLongPref(PREFS_NAME, appContext, KEY_OVERDUE, overDueTime);
            PrefsUtil.putLongPref(PREFS_NAME, appContext, KEY_START_TIME, startTimeMs);
            PrefsUtil.putBooleanPref(PREFS_NAME, appContext, KEY_SHOW, canShow);
            PrefsUtil.putStringPref(PREFS_NAME, appContext, KEY_URL, configUrl);
            PrefsUtil.putStringPref(PREFS_NAME, appContext, KEY_LINK, link);

            // Defaults to 3000 ms when the config has no duration. getDuration falls back to 2000
            // ms only if nothing was ever stored.
            long duration = json.optLong(KEY_DURATION, 3*1000);
            PrefsUtil.putLongPref(PREFS_NAME, appContext, KEY_DURATION, duration);

            PrefsUtil.putStringPref(PREFS_NAME, appContext, KEY_STAT_KEY, json.optString(KEY_STAT_KEY));
            PrefsUtil.putStringPref(PREFS_NAME, appContext, KEY_STAT_KEY_SOURCE, json.optString(KEY_STAT_KEY_SOURCE));

            if(overDueTime < System.currentTimeMillis() || !canShow){
                Logger.debug(TAG, "fetchSync: config overdue:" + overdue +", show=" + canShow);
                return;
            }

            Logger.debug(TAG, "fetchSync:config=" + config);

            String lastDownloadedUrl = PrefsUtil.getStringPref(PREFS_NAME, appContext, KEY_LAST_DOWNLOADED_URL, null);

            // The download is skipped only when the URL matches the last successful download and
            // the file is still present. A deleted image is fetched again.
            if (TextUtils.equals(lastDownloadedUrl, configUrl) && splashImage.exists()) {
                return;
            }

            downloadImage(configUrl);
        }
    }

    private void downloadImage(String url) throws IOException {
        Logger.debug(TAG, "downloadImage:url=" + url);
        // The image URL is built with the screen width from init.
        String imageUrl = ImageUrlUtil.buildImageUrl(url, screenWidth, 0, 0);
        InputStream source = NetworkUtils.fetchStream(imageUrl, 120);
        File tempFile = new File(splashDir, TEMP_IMAGE_NAME);
        // Old temp data is removed before the new download is written.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        OutputStream out = new FileOutputStream(tempFile);
        FileUtils.copy(source, out);
        // The image is written to the temp file first and renamed to the final path only
        // afterwards. The last-downloaded URL is recorded only when the rename succeeds, so a
        // failed rename makes the next fetch download again.
        boolean success = tempFile.renameTo(splashImage);
        if(success){
            Logger.debug(TAG, "downloadImage:success");
            PrefsUtil.putStringPref(PREFS_NAME, appContext, KEY_LAST_DOWNLOADED_URL, url);
        } else {
            Logger.debug(TAG, "downloadImage:rename failed");
        }
    }

    //显示时长。多长时间隐藏
    public long getDuration() {

        // Uses the same overdue and show checks as getImageFile, so a closed window returns 0.
        boolean overdue =  isOverdue();
        boolean canShow =  canShow();

        if(canShow && !overdue){
            return PrefsUtil.getLongPref(PREFS_NAME, appContext, KEY_DURATION, 2*1000);
        }else {
            return 0;
        }
    }
}

/*
 * Keeps one process-wide AppState, created by setup on the main thread, plus a static application
 * context that getChannel or the constructor fills in and every context-based getter reads. Setup
 * builds the instance, compares the stored version code with the installed one to flag a first
 * launch or an upgrade, then seeds EditorConfig with the screen width and cache directory. Folder
 * getters prefer an external app folder, then the app-specific external files dir, then internal
 * storage, and cache what they find. Metadata, cache dir, image loader and typeface are likewise
 * built on first use and reused. Activity enter and exit calls keep a count of the app's
 * non-splash screens.
 */
package com.obdedex.com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.mcxiaoke.packer.helper.PackerNg;
import com.obdedex.com.account.setting.SettingRedDot;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.ui.SplashActivity;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.util.log.Lg;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 必须主线程调用: setup函数
 */
public class AppState {
	public static final String TAG = "AppState";
	public static final String APP_NAME = "iObdeDex";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SEC = "YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    /**
     * Preference key for the version code seen at the last launch; a stored 0, which is also the
     * read default, counts as never launched.
     */
    private static final String KEY_VERSION = "version";

	public static final String CH_ADMIN = "artistconsole";
    /**
     * Name passed to ImageLoaderManager for the shared default image loader.
     */
    public static final String CACHE_DEFAULT = "default";
	private static AppState sInstance;
	/**
	 * Static, so it outlives the instance; set by the constructor and by getChannel, and read by
	 * every static and instance getter.
	 */
	private static Context mContext;
	private File mLogFolder;
    private File mExternalAppFolder;
	/**
	 * Version code stored before this launch, 0 on a first launch.
	 */
	public static int sOldVersion;
	private Thread mMainThread;
    private Bundle mMetaData;
	private ImageLoader mDefaultImageLoader;
	private File mDefaultCacheDir;
    private File mAppFileFolder;
    /**
     * True when the installed version code is above the stored one, so a first launch (stored 0)
     * also counts as an upgrade.
     */
    private static boolean sUpgrade;
    private IWXAPI mWXApi;
    static boolean sFirstLaunch;
    private final RefWatcher mRefWatcher;
    /**
     * The cached channel under this key is dropped on each upgrade, so getChannel resolves it
     * again for a new build.
     */
    public static final String KEY_APP_CHANNEL = "APP_CHANNEL";
    public static String CHANNEL;
    /** The same channel as CHANNEL, under the name most callers read; getChannel sets both. */
    public static String channel = "";
    private int mUnReadFeedbackCount;
    private Runnable mFeedbackUnReadAction;
	/**
	 * Non-splash activities entered minus those exited.
	 */
	private int mActivityCount;
	private Typeface mAppTypeface;
	/**
	 * hashCode of the last non-splash activity entered, reset to 0 by any non-splash exit.
	 */
	private int mCurrentActivity;
    /**
	 * 只能在主线程调用 
	 * 
	 * @return 如果未初始化返回null
	 */
	public static AppState getInstance(){
		return sInstance;
	}

    public static boolean isUpgrade(Context context) {
        return sUpgrade;
    }

    /**
     * 是否首次启动
     * @return 首次启动返回true
     */
    public static boolean isFirstLaunch() {
        return sFirstLaunch;
    }

    private static void initLaunchParam(Context context) {
        // Needs sInstance already built, which is why setup calls this only after the constructor.
        int version = AppState.getInstance().getVersionCode();
        int oldVersion = PrefrenceUtil.getValue(context, KEY_VERSION, 0);
        if (oldVersion == 0) {
            // 首次启动
            sFirstLaunch = true;
            SettingRedDot.onNewUserLaunch(context);
        }
        sOldVersion = oldVersion;
        Lg.d(TAG, "version=" + version + ",oldVersion=" + oldVersion);
        // 是否升级版本
        sUpgrade = version > oldVersion;
        if (sUpgrade) {
            // 第一次启动或者升级版本
            // 记录新版本号
            PrefrenceUtil.setValue(context, KEY_VERSION, version);
            // 清除缓存的渠道
            PrefrenceUtil.removeKey(context, KEY_APP_CHANNEL);
        }

    }

    /**
     * 必须主线程调用<br/>
     * 如果已初始化，不会重复初始化
     * @param context ApplicationContext
     */
    public static void setup(Context context) {
		// A second call, including one through init, keeps the first instance and context.
		if (sInstance != null) {
			Lg.i(TAG, "already setup");
			return;
		}
		ValueUtil.startTime();
		sInstance = new AppState(context);
		ValueUtil.endTime("AppState <init>");
        // Recorded here because setup must run on the main thread; getMainThread returns this.
        sInstance.mMainThread = Thread.currentThread();


        ValueUtil.startTime();
        initLaunchParam(context);
        ValueUtil.endTime("initLaunchParam");

        // 初始化一些参数
        EditorConfig.setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
        // Reading the cache dir here may create or rename folders on disk during startup.
        EditorConfig.cacheDir = sInstance.getDefaultCacheDir();
    }
	
	/**
	 * 释放AppState
	 */
    public static void release() {
        if (sInstance != null) {
            // mContext is static, so after release getContext returns null until getChannel or a
            // new setup sets it again.
            sInstance.mContext = null;
            sInstance = null;
        }
    }


    /**
     * 已用内存接近最大内存（剩余不足20M或超过85%）时，进入低内存模式
     */
    public static boolean isLowMemory() {
        long freeBytes = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        // Headroom is max minus total, not freeMemory, which is only logged. Example with max 256
        // MB: the 20 MB test trips at 236 MB, the 85% test at 217.6 MB, so 85% decides; with max
        // 64 MB they trip at 44 MB and 54.4 MB, so the 20 MB test decides.
        boolean lowMemory = totalMemory >= maxMemory - 20 * 1024 * 1024f ||
                totalMemory > maxMemory * 0.85;
        if (lowMemory) {
            Lg.w(TAG, "isLowMemory:" + lowMemory + ",free=" + freeBytes / (1024f * 1024) +
                    ",total=" + totalMemory / (1024f * 1024f) +
                    ",max=" + maxMemory / (1024f * 1024f));
        }
        return lowMemory;
    }

	private AppState(Context context) {
		super();
		mContext = context;
        mRefWatcher = RefWatcher.DISABLED;
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            // 如果外部存储可写
            mExternalAppFolder = new File(Environment.getExternalStorageDirectory(), APP_NAME);
            if (!mExternalAppFolder.exists()) {
                mExternalAppFolder.mkdirs();
            }
            // The folder is kept only if it exists and createNoMediaFile reports success;
            // otherwise it is set to null and the folder getters fall back.
            if (mExternalAppFolder.exists() && IOUtils.createNoMediaFile(mExternalAppFolder)) {
            } else {
                mExternalAppFolder = null;
                Lg.e(TAG, "ExternalStorage Not Writable");
            }
        } else {
            mExternalAppFolder = null;
            Lg.e(TAG, "ExternalStorage Not Mount");
        }
        Lg.d(TAG, "MODEL=" + Build.MODEL + ", factor=" + Build.MANUFACTURER + ",exAppFolder=" + mExternalAppFolder);
	}

	public static boolean isRedMi() {
		return false;
	}

    /**
     * 应用启动开始，埋点使用
     */
    public static void appStartLaunch() {
        // appLaunched must take the same SDK branch so it ends the event this one started.
        if (Build.VERSION.SDK_INT >= 21) {
            StatUtil.startEvent("EVENT_APP_LAUNCH");
        } else {
            StatUtil.startEvent("EVENT_APP_LAUNCH_Old");
        }
    }

    public static void appLaunched() {
        long time = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            // endEvent's result is logged as the launch time.
            time = StatUtil.endEvent("EVENT_APP_LAUNCH");
        } else {
            time = StatUtil.endEvent("EVENT_APP_LAUNCH_Old");
        }
        Log.d(TAG, "app launch use:" + time);
    }

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    /**
     * 获取从Manifest文件meta-data
     * @return Bundle对象
     */
	public Bundle getMetaData() {
        // Only a successful lookup is cached; after NameNotFoundException this returns null and
        // the next call tries again.
        if (mMetaData != null) {
            return mMetaData;
        }
        try {
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            mMetaData = ai.metaData;
            return mMetaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }
	public File getDefaultCacheDir() {
        if (mDefaultCacheDir == null) {
            // The visible "image-cache" folder is renamed to ".image-cache" only when the old one
            // exists and the new one does not yet.
            File oldDir = getAppSubFolder("image-cache", false);
            mDefaultCacheDir = getAppSubFolder(".image-cache", false);
            if (oldDir != null && oldDir.exists() && mDefaultCacheDir != null && !mDefaultCacheDir.exists()) {
                oldDir.renameTo(mDefaultCacheDir);
            }
            // If the app folder is missing the sub-folder is null and the context's internal cache
            // dir is used instead.
            if (mDefaultCacheDir == null) {
                mDefaultCacheDir = mContext.getCacheDir();
            } else if (!mDefaultCacheDir.exists()) {
                mDefaultCacheDir.mkdirs();
            }
            if (mDefaultCacheDir != null) {
                IOUtils.createNoMediaFile(mDefaultCacheDir);
            }
        }
        return mDefaultCacheDir;
    }
	
	public ImageLoader getDefaultImageLoader () {
		if (mDefaultImageLoader == null) {
			// Built once and reused, so every caller shares one loader.
			mDefaultImageLoader = ImageLoaderManager.getImageLoader(getContext(), CACHE_DEFAULT);
		}
		return mDefaultImageLoader;
	}

	public Map<String, String> collectDeviceInfo() {
        Context ctx = mContext;
        Map<String, String> infos = new HashMap<String, String>();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Lg.e(TAG, "an error occured when collect package info", e);
		}
		// Reads every static field of Build by reflection; a field whose value is null throws on
		// toString, which is caught per field, so it is skipped and the rest are still collected.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Lg.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Lg.e(TAG, "an error occured when collect crash info", e);
			}
		}
		return infos;
	}

	public void enterActivity(Activity activity) {
        // SplashActivity changes neither the count nor the current-activity hash.
        if (!(activity instanceof SplashActivity)) {
            mActivityCount ++;
            mCurrentActivity = activity.hashCode();
        }

    }

	public void exitActivity(Activity activity) {
        if (!(activity instanceof SplashActivity)) {
            // The hash is cleared whichever activity exits, even if another was entered later.
            mActivityCount --;
            mCurrentActivity = 0;
        }
	}

	public int getActivityCount() {
		return mActivityCount;
	}

	public static Context getContext() {
		return mContext;
	}

	public File getLogFolder() {
		// Uses the "log" sub-folder of the app folder, or files/log in internal storage when that
		// is unavailable.
		if (mLogFolder == null) {
			mLogFolder = getAppSubFolder("log");
			if (mLogFolder == null) {
				mLogFolder = new File(mContext.getFilesDir(), "log");
				mLogFolder.mkdirs();
			}
		}
		return mLogFolder;
	}

    private File getExternalAppFolder() {
        return mExternalAppFolder;
    }

    /**
     * 应用文件夹(非Cache文件夹)
     */
    @NonNull
    public File getAppFileFolder() {
        // A cached folder is reused only while it still exists and is writable; otherwise the
        // search runs again.
        if (mAppFileFolder != null && mAppFileFolder.exists() && mAppFileFolder.canWrite()) {
            return mAppFileFolder;
        }

        File ret = getExternalAppFolder();
        // On API 23 and above the app-specific external files dir is used even when the external
        // app folder exists; internal files dir is the last fallback when it is null, not writable
        // or createNoMediaFile fails.
        if (ret == null || Build.VERSION.SDK_INT >= 23) {
            // 外部存储不可用或者是android 6.0以上的设备，我们才用内部私有的存储空间
            Lg.i(TAG, "getAppFileFolder:user External Files Dir");
            ret = mContext.getExternalFilesDir(null);
            if (ret == null || !ret.canWrite() || !IOUtils.createNoMediaFile(ret)) {
                ret = mContext.getFilesDir();
                Lg.i(TAG, "getAppFileFolder:user Internal Files Dir");
            }
        }
        // A plain file sitting on the chosen path is deleted before the directories are made.
        if (!ret.exists() || !ret.isDirectory()) {
            if (ret.isFile()) {
                ret.delete();
            }
            ret.mkdirs();
        }
        IOUtils.createNoMediaFile(ret);
        mAppFileFolder = ret;
        return ret;
    }

    public File getAppSubFolder(String subFolder) {
        return getAppSubFolder(subFolder, true);
    }

    /**
     * 获取App文件目录下的子目录
     * @param subFolder 子目录名
     * @param create 是否需要法创建
     * @return 如果不可用返回null
     */
    private File getAppSubFolder(String subFolder, boolean create) {
        // With create true only the last level is made via mkdir, since getAppFileFolder has
        // already made the parent; with create false the File may not exist.
        File folder = getAppFileFolder();
        if (folder == null || !folder.exists()) {
            return null;
        }
        File ret = new File(folder, subFolder);
        if (create) {
            ret.mkdir();
        }
        return ret;
    }

    public String getVersionName() {
        return SystemUtils.getVersionName(mContext);
    }

    public int getVersionCode() {
        return SystemUtils.getVersionCode(mContext);
    }

    public IWXAPI getWXApi(Context context) {
        // The first call builds an API object on the application context and unregisters it, with
        // errors only printed; each call then registers the app ID on that object and returns a
        // new API bound to the caller's context.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
            try {
                mWXApi.unregisterApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWXApi.registerApp(WX_APP_ID);
        return WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
    }

    public boolean needShowAppDialog() {
        return false;
    }

    public Thread getMainThread() {
        return mMainThread;
    }


    /**
     * 记录阿里百川反馈的未读消息数
     */
    private void onFeedbackUnRead(int count) {
        mUnReadFeedbackCount = count;
    }

    public int getUnReadFeedbackCount() {
        return mUnReadFeedbackCount;
    }

    /**
     * 异步检测反馈未读消息
     * @param runnable 查询成功后在主线程执行
     * @return 当前已知的未读消息数
     */
    @Deprecated
    public int checkUnReadFeedback(Runnable runnable) {
        // A null runnable returns the cached count without any query.
        mFeedbackUnReadAction = runnable;
        if (mFeedbackUnReadAction == null) {
            return mUnReadFeedbackCount;
        }
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {

            @Override
            public void onSuccess(int count) {
                AppState.getInstance().onFeedbackUnRead(count);
                // The field is read when the callback fires, so a runnable passed by a later call
                // is the one posted to the main looper; on error the count and action are left as
                // they were.
                if (mFeedbackUnReadAction != null) {
                    new Handler(Looper.getMainLooper()).post(mFeedbackUnReadAction);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
        return mUnReadFeedbackCount;
    }

    public int getCurrentActivity() {
        return mCurrentActivity;
    }

	public Typeface getAppTypeface() {
		if (mAppTypeface == null) {
			// Loaded once from assets and cached; when the result is null a debug toast is shown
			// and the next call tries again.
			mAppTypeface = Typeface.createFromAsset(mContext.getAssets(), "font/app.ttf");
			if (mAppTypeface == null) {
				ToastUtil.toastDebug(mContext, "\u52a0\u8f7d\u81ea\u5b9a\u4e49\u5b57\u4f53\u5931\u8d25");
			}
		}
		return mAppTypeface;
	}

    public static boolean isGooglePlay() {
        // False until getChannel has set CHANNEL.
        return TextUtils.equals(AppState.CHANNEL, "google");
    }

    public void queryHotFix() {
        Beta.checkUpgrade();
    }


    public static String getChannel(Context context) {
        // Also sets the static context, which lets init run setup without an argument.
        mContext = context;
        // Any stored value other than null is returned at once, skipping the APK lookup.
        CHANNEL = PrefrenceUtil.getValue(context, KEY_APP_CHANNEL, null);
        if (CHANNEL != null) {
            channel = CHANNEL;
            return CHANNEL;
        }
        // PackerNg reads the market from the APK, with the DEBUG_CHANNEL preference as its
        // default; an empty result falls back to PREV_CHANNEL, then to "".
        CHANNEL = PackerNg.getMarket(context, PrefrenceUtil.getValue(context, "DEBUG_CHANNEL", ""));
        if (TextUtils.isEmpty(CHANNEL)) {
            CHANNEL = PrefrenceUtil.getValue(context, "PREV_CHANNEL", "");
        }
        // Cached so later launches take the early return until an upgrade clears the key.
        PrefrenceUtil.setValue(context, KEY_APP_CHANNEL, CHANNEL);
        channel = CHANNEL;
        return CHANNEL;
    }

    // The names below are the ones callers use for the members above.
    public static Context getAppContext() {
        return mContext;
    }

    /** Sets up with the context already known (getChannel or an earlier setup). */
    public static void init() {
        // Needs mContext set first, by getChannel or an earlier setup; otherwise it passes null.
        setup(mContext);
    }

    public static boolean isGoogleChannel() {
        return isGooglePlay();
    }

    /**
     * Overseas is decided only by the "google" channel.
     */
    public static boolean isOverseasVersion() {
        return isGooglePlay();
    }

    public static boolean isVersionUpgraded(Context context) {
        return isUpgrade(context);
    }

    public static boolean shouldReleaseOnLowMemory() {
        return isLowMemory();
    }

    public ImageLoader getImageLoader() {
        return getDefaultImageLoader();
    }

    /** The image loader the lists use (util/image), by the name its callers use. */
    public com.obdedex.com.util.image.ImageLoader getImageCache() {
        // A separate loader from the util.image factory, not the one getDefaultImageLoader
        // returns.
        return com.obdedex.com.util.image.ImageLoaderFactory.get(mContext, com.obdedex.com.util.image.ImageLoaderFactory.DEFAULT_NAME);
    }

    public File getImageCacheDir() {
        return getDefaultCacheDir();
    }

    public File getCacheRootDir() {
        return getDefaultCacheDir();
    }

    public File getEditorDir() {
        // Path under the default cache dir; this call does not create the folder.
        return new File(getDefaultCacheDir(), ImageLoaderManager.NAME_EDITOR);
    }

    public File getCacheDir() {
        return mContext.getCacheDir();
    }

    public File getFileFolder(String subFolder) {
        return getAppSubFolder(subFolder);
    }

    public File getLogDir() {
        return getLogFolder();
    }

    public RefWatcher getLeakWatcher() {
        return mRefWatcher;
    }

    /**
     * Returns the same RefWatcher, which the constructor sets to RefWatcher.DISABLED.
     */
    public RefWatcher getStatsTracker() {
        return mRefWatcher;
    }

    /**
     * Returns the hash of the last non-splash activity entered, or 0 after an exit.
     */
    public int getLastActivityHash() {
        return getCurrentActivity();
    }

    public IWXAPI getWxApi(Context context) {
        return getWXApi(context);
    }
}

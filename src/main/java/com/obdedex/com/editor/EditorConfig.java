/*
 * Holds the editor's process-wide settings as static fields: page geometry derived from the screen
 * width, image compression choices, a one-time upgrade check against a stored version, and flags
 * the editor screens set. setScreenWidth must run before scale, DEVICE_SCALE, pageHeight and
 * maxOffset hold anything but their defaults; until then scale and DEVICE_SCALE stay 1 and the
 * others stay 0.
 */
package com.obdedex.com.editor;

import android.graphics.Bitmap;
import android.os.Build;

import com.obdedex.com.AppState;
import com.obdedex.com.util.PrefsUtil;

import java.io.File;

/**
 * 配置
 */

public class EditorConfig {
    public static final String EMPTY_NAME = null;
    public static final float ASPECT_RATIO = 1.7786666f;
    public static float pageHeight;
    public static final int PAGE_SCALE = 12;
    public static final float SCREEN_HEIGHT_REF = 16 * 90;
    public static float DESIGN_WIDTH = 750;
    public static float scale = 1;
    public static final String DEFAULT_TITLE = "我的手帐作品";
    public static float scaleX;
    public static float scaleY;
    public static float maxOffset;
    public static File cacheDir;
    public static float baseDpi = 120;
    public static boolean debugMode = false;
    public static final int SCREEN_WIDTH_PX = 1080;
    /**
     * -1 means the stored version has not been read yet in this process.
     */
    private static int cachedVersion = -1;
    public static final int VERSION_LIMIT = 5;
    public static final int QUALITY = 80;
    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Evaluated once, when the class is initialised.
     */
    public static final boolean SUPPORTS_WEBP = supportsWebp();
    public static final String ARTIST_TYPE = "artist";
    public static int screenWidth;
    public static boolean enabled = false;
    /** The same factor as scale: device pixels per design pixel. */
    public static float DEVICE_SCALE = 1;
    /** Text size bounds in pixels, set by the editor screens from their dimens. */
    public static int minFontSize;
    public static int maxFontSize;
    /** Whether pages show the print layout (cut lines); the editor's print toggle flips it. */
    public static boolean printMode;


    /**
     * Derives every size from the width. For 1080 px: scale = 1080 / 750 = 1.44, page height =
     * (int) (1080 * 1.7786666) = 1920, and maxOffset = 1920 * 12 = 23040, the height of twelve
     * pages.
     */
    public static void setScreenWidth(int screenWidth) {
        EditorConfig.screenWidth = screenWidth;
        scale = screenWidth / DESIGN_WIDTH;
        DEVICE_SCALE = scale;
        int height = (int) (screenWidth * ASPECT_RATIO);
        EditorConfig.maxOffset = height * PAGE_SCALE;
        EditorConfig.pageHeight = height;
    }

    /**
     * Reads the stored version only on the first call and at once overwrites it with
     * VERSION_LIMIT. The cached old value then answers every call for the rest of the process.
     * With no stored value, 0 < 5 gives true. On the next app start the stored value is 5, so the
     * result is false.
     */
    public static boolean needsUpgrade() {
        if(cachedVersion == -1) {
            cachedVersion = PrefsUtil.getIntPref(AppState.getInstance().getAppContext(), "editor_version", 0);
            PrefsUtil.putIntPref(AppState.getInstance().getAppContext(), "editor_version", VERSION_LIMIT);
        }
        return cachedVersion < VERSION_LIMIT;
    }

    /**
     * WEBP on API 21 and above, otherwise PNG; DEFAULT_FORMAT (JPEG) is not consulted here.
     */
    public static Bitmap.CompressFormat getCompressFormat(){
        return SUPPORTS_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
    }

    public static boolean supportsWebp(){
     return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAvailable() {
        return true;
    }
}

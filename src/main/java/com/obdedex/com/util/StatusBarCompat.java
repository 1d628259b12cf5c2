/*
 * Adjusts the status bar through window flags and the decor view's system-UI flags. One path makes
 * the bar transparent with content laid out beneath it, another sets a solid colour, and a third
 * toggles dark icons. getStatusBarHeight gives the pixel height a screen can use as top padding
 * once its content sits under the bar.
 */
package com.obdedex.com.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour, translucency and icon mode. */
public class StatusBarCompat {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name and returns 0 when the resource
        // id is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The content is drawn under a transparent status bar. */
    public static void setStatusBarTransparent(Window window) {
        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The layout flags are ORed into the existing ones so that other system-UI bits stay set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarTranslucent(Activity activity) { setStatusBarTransparent(activity.getWindow()); }
    public static void init(Activity activity) { setStatusBarTranslucent(activity); }
    public static void apply(Activity activity) { setStatusBarTranslucent(activity); }

    /** Dark status bar icons (for a light background) when dark is true. */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; every other visibility bit is kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightMode(Activity activity, boolean light) { setStatusBarDarkMode(activity, light); }

    public static void setStatusBarColor2(Activity activity, int color) {
        Window window = activity.getWindow();
        // The same flag pair as in setStatusBarTransparent is needed before the colour is
        // honoured, but the content is not laid out under the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}

/*
 * Collects static device and app helpers: permission checks, package version lookups, screen and
 * system-bar sizes, installed-package and notification checks, intents to the app's settings page
 * and an app market, and clipboard copying. Each method stands alone, apart from short aliases
 * that forward to a main form and packageInfo, which the two version getters share. Methods that
 * start activities add the new-task flag or catch a missing handler so they do not throw for those
 * cases.
 */
package com.obdedex.com.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.obdedex.com.R;

/** Device, package and permission helpers. */
public class SystemUtils {

    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, not a boolean.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Like {@link #checkSelfPermission}, but a failing check counts as denied. */
    public static int checkSelfPermissionSafe(Context context, String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission);
        } catch (RuntimeException e) {
            // Any runtime failure from the check counts as denied, which leads callers to request
            // the permission.
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /** True when storage or wifi-state permission is still missing and must be asked for. */
    public static boolean hasStorageOrWifiPermission(Context context) {
        // The check short-circuits: once storage permission is missing, wifi state is not checked
        // at all.
        return checkSelfPermissionSafe(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermissionSafe(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needRequestPermission(Context context) {
        return hasStorageOrWifiPermission(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // An empty string is returned when the package lookup fails; getVersionCode returns 0 in
        // the same case.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags of 0 ask for basic package info only, which already holds the version name and
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        // Manufacturer and model are joined with one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size of the current display metrics, which follow the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        // Uses the same by-name dimen lookup as the status bar height and reads the platform value
        // whether or not a bar is shown.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // The success of the lookup is the whole test, and the returned info is dropped.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reflects the user's app-level notification switch for this package.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The app's page in the system settings. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApplicationDetailView(Context context) {
        openAppSettings(context);
    }

    /** The app's page in an app market; a toast when there is none. */
    public static void openAppMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.msg_no_app_market_found);
        }
    }

    public static void toEvaluationApplication(Activity activity) {
        openAppMarket(activity);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, and copying replaces whatever the primary clip held before.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void copyText(Context context, CharSequence text) {
        copyToClipboard(context, text);
    }
}

/*
 * Checks whether a location provider is on, and asks for the fine and coarse location permissions
 * through the PermissionManager singleton. It also shows two similar prompts. Both prompts go
 * through show, which builds a CustomDialog with a go-to-settings button and a cancel button; each
 * button dismisses the dialog before it runs its callback. The settings action first opens either
 * the app's settings page or the system location settings, then runs the caller's onSettings when
 * one is given. onCancel is optional as well.
 */
package com.obdedex.com.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;

/** Location helpers: whether location is on, asking for the permission, and the two prompts. */
public class CoordTransform {

    /**
     * Both permissions go out together in one request.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** True when GPS or network location is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off. Either provider is enough, so network-only
        // location returns true.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void requestLocationPermission(Activity activity, PermissionRequester requester) {
        PermissionManager.getInstance().request(activity, LOCATION_PERMISSIONS, requester);
    }

    public static CustomDialog showLocationPermissionDialog(Activity activity, Runnable onSettings) {
        // Overload without a cancel callback, so cancel only dismisses the dialog.
        return showLocationPermissionDialog(activity, onSettings, null);
    }

    /** The permission was refused: offer the app's settings page. */
    public static CustomDialog showLocationPermissionDialog(final Activity activity, final Runnable onSettings, Runnable onCancel) {
        return show(activity, R.string.title_location_permission_disabled, new Runnable() {
            @Override
            public void run() {
                SystemUtils.openAppSettings(activity);
                // The caller's callback runs only after the settings page has been asked for.
                if (onSettings != null) onSettings.run();
            }
        }, onCancel);
    }

    public static CustomDialog showLocationNotOpenDialog(Activity activity, Runnable onSettings) {
        // Overload without a cancel callback, so cancel only dismisses the dialog.
        return showLocationNotOpenDialog(activity, onSettings, null);
    }

    /** Location is switched off: offer the system location settings. */
    public static CustomDialog showLocationNotOpenDialog(final Activity activity, final Runnable onSettings, Runnable onCancel) {
        return show(activity, R.string.title_dialog_location_not_open, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                if (onSettings != null) onSettings.run();
            }
        }, onCancel);
    }

    /**
     * onOk is run without a null check, unlike onCancel, so callers must pass one. The dialog is
     * shown before it is returned, so the caller can keep it and dismiss it later.
     */
    private static CustomDialog show(Activity activity, int titleRes, final Runnable onOk, final Runnable onCancel) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleRes(titleRes);
        dialog.setPositiveButton(R.string.text_go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                onOk.run();
            }
        });
        dialog.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (onCancel != null) onCancel.run();
            }
        });
        dialog.show();
        return dialog;
    }
}

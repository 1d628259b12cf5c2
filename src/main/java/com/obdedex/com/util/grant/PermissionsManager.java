/*
 * Keeps the older permission API as a lazily created singleton. Each request and result is
 * forwarded to the shared PermissionManager, so both names feed the same pending list.
 */
package com.obdedex.com.util.grant;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obdedex.com.util.permission.PermissionManager;

/** The older name of {@link PermissionManager}. */
public class PermissionsManager {
    private static PermissionsManager sInstance;

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        PermissionManager.getInstance().request(activity, permissions, action);
    }

    /** The request is made for the fragment's activity, which hands the answer on. */
    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions, PermissionsResultAction action) {
        // The fragment is not registered anywhere; only its activity is used, so the activity's
        // result callback must reach notifyPermissionsChange.
        requestPermissionsIfNecessaryForResult(fragment.getActivity(), permissions, action);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        // Must get the arrays from the activity's onRequestPermissionsResult so the waiting
        // actions are told.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, results);
    }
}

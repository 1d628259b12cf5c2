/*
 * Requests runtime permissions and tells each waiting requester about them. request registers the
 * requester, reports permissions already held straight away, and asks the system only for the
 * rest. The screen must forward its onRequestPermissionsResult so the answers reach the pending
 * list. A requester leaves the list once its onPermissionResult returns true. Both public entry
 * points are synchronized on the shared instance.
 */
package com.obdedex.com.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answers to the waiting {@link PermissionRequester}s.
 * A screen forwards its onRequestPermissionsResult here.
 */
public class PermissionManager {
    /**
     * One code for every request; the result handler does not check it.
     */
    private static final int REQUEST_CODE = 0x5e3;
    private static PermissionManager sInstance;

    /**
     * Requesters still waiting for answers; each is removed once it reports that it is done.
     */
    private final List<PermissionRequester> pending = new ArrayList<>();

    public static synchronized PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Permissions already held are reported at once; the others are asked for. */
    public synchronized void request(@NonNull Activity activity, @NonNull String[] permissions, PermissionRequester requester) {
        if (requester != null) {
            // Registered before the check so that permissions already held count toward its
            // completion.
            requester.addPending(permissions);
            pending.add(requester);
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            } else if (requester != null && requester.onPermissionResult(p, PackageManager.PERMISSION_GRANTED)) {
                pending.remove(requester);
            }
        }
        if (!missing.isEmpty()) {
            // Only the missing permissions are asked for.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Guards against arrays of unequal length; results past the shorter one are ignored.
        int n = Math.min(permissions.length, grantResults.length);
        Iterator<PermissionRequester> it = pending.iterator();
        while (it.hasNext()) {
            PermissionRequester requester = it.next();
            for (int i = 0; i < n; i++) {
                // Each pending requester is offered every answer in turn; once it reports done, it
                // is removed, and the break stops feeding it more.
                if (requester.onPermissionResult(permissions[i], grantResults[i])) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Aliases for the same result handling.
     */
    public void onRequestResult(String[] permissions, int[] grantResults) { onRequestPermissionsResult(permissions, grantResults); }
    public void onPermissionsResult(String[] permissions, int[] grantResults) { onRequestPermissionsResult(permissions, grantResults); }
    public void handleResult(String[] permissions, int[] grantResults) { onRequestPermissionsResult(permissions, grantResults); }
}

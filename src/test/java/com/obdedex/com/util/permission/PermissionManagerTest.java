package com.obdedex.com.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions (storage, contacts, location in web pages): asked once, answered to the requester. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // a plain app: these rules need none of its set-up
public class PermissionManagerTest {
    private final List<String> results = new ArrayList<>();

    private PermissionRequester requester() {
        return new PermissionRequester() {
            @Override public void onGranted() { results.add("granted"); }
            @Override public void onDenied(String permission) { results.add("denied " + permission); }
        };
    }

    @Test
    public void missingPermissionIsAskedAndTheAnswerReachesTheRequester() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] perms = {Manifest.permission.READ_CONTACTS};
        PermissionManager.getInstance().request(activity, perms, requester());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(perms, asked.requestedPermissions);

        PermissionManager.getInstance().onRequestPermissionsResult(perms, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[denied " + perms[0] + "]", results.toString());
    }

    @Test
    public void heldPermissionIsGrantedWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionManager.getInstance().request(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requester());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted]", results.toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}

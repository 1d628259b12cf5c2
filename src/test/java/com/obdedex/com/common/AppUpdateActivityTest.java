package com.obdedex.com.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check: a newer version in the update config is offered, and "update" opens its download. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {
    private static final String APK = "http://download.app.example/app-99.apk";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // the app starts with the host switch set to the stand-in: its update check asks that host
        RuntimeEnvironment.getApplication().onCreate();
        // a browser that can open the download link
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(APK)), browser);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsOfferedAndUpdateOpensTheDownload() throws Exception {
        JsonObject update = new JsonObject();
        update.addProperty("versionCode", 99999);
        update.addProperty("version", "9.9");
        update.addProperty("description", "New covers");
        update.addProperty("url", APK);
        server.table("app_updates").add(update);

        Robolectric.buildActivity(AppUpdateActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(APK, download.getDataString());
        assertTrue(server.calls().toString().contains("app/update.json"));
    }
}

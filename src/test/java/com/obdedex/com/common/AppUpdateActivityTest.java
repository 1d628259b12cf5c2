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
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.server.StandInServer;
import com.torravik.com.updatelibrary.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void tearDown() throws Exception {
        server.stop();
        // the helper is static and would keep this test's application, and Robolectric gives the next test a new one
        Field helper = UpdateHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The server offers a newer version, and the update screen shows its prompt. */
    private AlertDialog promptForAnUpdate() throws Exception {
        JsonObject update = new JsonObject();
        update.addProperty("versionCode", 99999);
        update.addProperty("version", "9.9");
        update.addProperty("description", "New covers");
        update.addProperty("url", APK);
        server.table("app_updates").add(update);

        Robolectric.buildActivity(AppUpdateActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedAndUpdateOpensTheDownload() throws Exception {
        AlertDialog dialog = promptForAnUpdate();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(APK, download.getDataString());
        assertTrue(server.calls().toString().contains("app/update.json"));
    }

    @Test
    public void nextTimeHoldsThePromptBackForHalfAnHour() throws Exception {
        AlertDialog first = promptForAnUpdate();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        // started again at once: no prompt
        Robolectric.buildActivity(AppUpdateActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == first);

        // started again half an hour after "next time": the prompt is back
        PrefrenceUtil.setValue(RuntimeEnvironment.getApplication(), "click_next_update_time",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        Robolectric.buildActivity(AppUpdateActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Exercises the upgrade flow through saved preferences. Each test writes upgrade info into
 * UpgradeUtil's preference file, and some also write a downloaded APK path and its version code.
 * Each test then builds the screen that reads those preferences, because Robolectric launches
 * nothing by itself. Clicking the confirm button, button1, either starts UpgradeService to
 * download, or, when a saved APK is newer than the installed app, hands that file to the system
 * installer without starting any service. Home is built fresh to see whether it opens
 * UpgradeDialogActivity when it comes to the front; an APK whose saved version is not above the
 * installed one is expected to be deleted instead.
 */
package com.obdedex.com.util.upgrade;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrading the app (jobs 14, 15): Home offers a downloaded upgrade; the dialog shows the new version's notes and starts the download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    /**
     * The Robolectric application; the preferences, started activities and started services
     * checked below all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmWithoutADownloadedApkStartsTheDownload() {
        // Upgrade info is stored as a JSON string under KEY_UPGRADE_INFO; the title and newFeature
        // fields are what the dialog shows.
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_UPGRADE_INFO,
                "{\"title\":\"Version 2\",\"newFeature\":\"Faster pages\",\"upgradeType\":1}");
        // showUpgradeDialog only starts an activity on the application, so the test builds that
        // activity itself from the captured intent.
        UpgradeUtil.showUpgradeDialog(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        UpgradeDialogActivity screen = Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.obdedex.com.R.id.button1).performClick();   // "upgrade now"
        // The default of false passed to getBooleanExtra means a missing manual_download extra
        // fails the check, just as a false one would.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("manual_download", false));
        // The screen hosting the dialog finishes itself once the download has been started.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installScreenShowsTheSavedUpgradeAndStartsTheDownload() {
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_UPGRADE_INFO,
                "{\"title\":\"Version 3\",\"newFeature\":\"Night mode\",\"upgradeType\":1}");
        // Opened with no extras; the dialog content comes from the upgrade info saved just above.
        Intent intent = new Intent(app, InstallUpgradeActivity.class);
        InstallUpgradeActivity screen = Robolectric.buildActivity(InstallUpgradeActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.obdedex.com.R.id.button1).performClick();   // "upgrade now"
        assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** An APK the download left behind in its folder, for a version `newer` above the installed one. */
    private File downloadedApk(int newer) throws Exception {
        // Writes a small file at the download folder path, so the APK path saved below points at a
        // file that exists.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/com.obdedex.com/.beta/apk/upgrade.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_APK_FILE, apk.getAbsolutePath());
        // The saved version is the installed one plus newer: with newer 1 the file counts as an
        // upgrade, and with newer 0 it equals the installed version.
        PrefsUtil.putIntPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_VERSION_CODE, SystemUtils.getVersionCode(app) + newer);
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_UPGRADE_INFO,
                "{\"title\":\"Version 4\",\"newFeature\":\"Stickers\",\"upgradeType\":1}");
        return apk;
    }

    /** The upgrade screen Home opened when it came to the front, or null. */
    private Intent upgradeScreenOfHome() {
        // setup takes Home through create, start and resume, so anything it starts on coming to
        // the front is queued on its shadow.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains Home's started activities in order, skipping any others it launched, and returns
        // the first upgrade screen; it returns null once the queue is empty.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (UpgradeDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void homeOffersADownloadedUpgradeWhichInstallsWithoutDownloadingAgain() throws Exception {
        StandInServer server = StandIn.start();
        try {
            File apk = downloadedApk(1);
            Intent intent = upgradeScreenOfHome();
            // Home passes the saved APK path in the file extra, which lets the dialog install
            // without downloading again.
            assertEquals(apk.getAbsolutePath(), intent.getStringExtra("file"));
            UpgradeDialogActivity screen = Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AccountSteps.shows(dialog.getWindow().getDecorView(), "Version 4"));
            dialog.findViewById(com.obdedex.com.R.id.button1).performClick();
            // No service start shows the confirm reused the saved file instead of downloading.
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(screen.isFinishing());
            // the system installer gets the APK through the update library's file provider
            Intent install;
            // Skips started activities until one has the APK MIME type; if none has it, install is
            // null when the check below runs.
            do {
                install = shadowOf(app).getNextStartedActivity();
            } while (install != null && !"application/vnd.android.package-archive".equals(install.getType()));
            // The data URI must use the app's file provider authority, so the installer is handed
            // a provider URI rather than a raw path.
            assertEquals("com.obdedex.com.fileProvider", install.getData().getAuthority());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anApkNoNewerThanTheAppIsDeletedAndHomeOffersNothing() throws Exception {
        StandInServer server = StandIn.start();
        try {
            File apk = downloadedApk(0);
            // With an equal version code, Home opens no upgrade screen and removes the saved file.
            assertNull(upgradeScreenOfHome());
            assertFalse(apk.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutUpgradeInfoTheScreenClosesAtOnce() {
        Intent intent = new Intent(app, UpgradeDialogActivity.class);
        // With no saved upgrade info and no extras, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get().isFinishing());
    }
}

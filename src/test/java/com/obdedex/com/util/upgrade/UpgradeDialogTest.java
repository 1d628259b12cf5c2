package com.obdedex.com.util.upgrade;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.obdedex.com.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrading the app (job 14): the dialog shows the new version's notes and starts the download. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmWithoutADownloadedApkStartsTheDownload() {
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_UPGRADE_INFO,
                "{\"title\":\"Version 2\",\"newFeature\":\"Faster pages\",\"upgradeType\":1}");
        UpgradeUtil.showUpgradeDialog(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        UpgradeDialogActivity screen = Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.obdedex.com.R.id.button1).performClick();   // "upgrade now"
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("manual_download", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installScreenShowsTheSavedUpgradeAndStartsTheDownload() {
        PrefsUtil.putStringPref(UpgradeUtil.PREF_FILE, app, UpgradeUtil.KEY_UPGRADE_INFO,
                "{\"title\":\"Version 3\",\"newFeature\":\"Night mode\",\"upgradeType\":1}");
        Intent intent = new Intent(app, InstallUpgradeActivity.class);
        InstallUpgradeActivity screen = Robolectric.buildActivity(InstallUpgradeActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.obdedex.com.R.id.button1).performClick();   // "upgrade now"
        assertEquals(UpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutUpgradeInfoTheScreenClosesAtOnce() {
        Intent intent = new Intent(app, UpgradeDialogActivity.class);
        assertTrue(Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get().isFinishing());
    }
}

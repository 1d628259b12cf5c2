/*
 * Checks the feedback entry on the Mine tab under two channels. setUp starts a server, sets
 * AppState.CHANNEL to google, opens Mine through AccountSteps and drains whatever that opening
 * started. tearDown restores the channel, stops the server and clears the AppState singleton. On
 * google, tapping feedback zips the log folder into log.zip in the app file folder and starts an
 * intent whose EXTRA_INTENT is a mailto SENDTO carrying the zip as a content uri. On another
 * channel, the tap opens WebViewActivity at an https page.
 */
package com.obdedex.com.util;

import android.content.Intent;
import android.net.Uri;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback (job 19): on the Google channel Mine -> feedback zips the logs and mails the zip. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackLogTest {
    private StandInServer server;
    private HomeActivity home;
    /**
     * Holds the channel in force before the test so tearDown can put it back, because CHANNEL is
     * static and outlives the test.
     */
    private final String channel = AppState.CHANNEL;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.CHANNEL = "google";
        home = AccountSteps.mine();
        // Each call removes one started activity, so the empty loop runs until the queue is empty
        // and later checks see only what the feedback tap started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the tab's start opened is not this job's
        }
    }

    @After
    public void tearDown() throws Exception {
        AppState.CHANNEL = channel;
        server.stop();
        // AppState would keep this test's folders, and Robolectric gives the next test new ones
        Field state = AppState.class.getDeclaredField("sInstance");
        state.setAccessible(true);
        state.set(null, null);
    }

    private static void log(String name, String text) throws Exception {
        // Writes a file straight into the log folder, whose entries the zip later holds under
        // log/.
        try (FileWriter w = new FileWriter(new File(AppState.getInstance().getLogDir(), name))) {
            w.write(text);
        }
    }

    @Test
    public void theLogsAreZippedAndHandedToAMailApp() throws Exception {
        log("p2-a.log", "first day");
        log("p2-b.log", "second day");
        AccountSteps.tap(home, R.id.layout_feedback);
        // Waits until something has been started; peek leaves it in the queue for the next line to
        // take.
        StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(zip.toString().startsWith("content://com.obdedex.com.fileprovider/"));

        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(new File(AppState.getInstance().getAppFileFolder(), "log.zip"))) {
            for (ZipEntry e : Collections.list(file.entries())) {
                names.add(e.getName());
            }
            // The first line of p2-a.log must read back exactly as it was written.
            ZipEntry a = file.getEntry("log/p2-a.log");
            assertEquals("first day", new java.util.Scanner(file.getInputStream(a)).nextLine());
        }
        // The entry list serves as the failure message, showing what the zip held if p2-b.log is
        // missing.
        assertTrue(names.toString(), names.contains("log/p2-b.log"));
    }

    @Test
    public void otherChannelsOpenTheFeedbackPageInstead() {
        // Set after setUp, so only the tap sees this channel; tearDown still restores the saved
        // one.
        AppState.CHANNEL = "huawei";
        AccountSteps.tap(home, R.id.layout_feedback);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_URL).startsWith("https://"));
    }
}

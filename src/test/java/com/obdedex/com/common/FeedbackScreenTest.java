package com.obdedex.com.common;

import com.obdedex.com.R;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;

/** The feedback screen: the feedback form, and "upload log" sends the app's log and says so. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000012");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheFormAndUploadsTheLog() throws Exception {
        BCFeedbackActivity screen = Robolectric.buildActivity(BCFeedbackActivity.class).setup().get();
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.content));

        // opening the screen already sends the log; a tap while that runs is not taken
        String uploaded = screen.getString(R.string.msg_log_uploaded);
        StandIn.waitFor(() -> {
            screen.findViewById(R.id.btn_upload_log).performClick();
            return uploaded.equals(ShadowToast.getTextOfLatestToast());
        });
    }
}

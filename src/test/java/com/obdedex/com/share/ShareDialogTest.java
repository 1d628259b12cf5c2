package com.obdedex.com.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: share a journal (preview → share) to WeChat through the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharesLinkToWeChatOnceItIsInstalled() throws Exception {
        P10Session.signIn(server, "wx-sharer");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProjectModel project = new ProjectModel();
        project.setEventId("ev9");
        project.setTitle("Lake trip");

        new ShareDialog(activity, project, "preview").findViewById(R.id.btnShareWeChat).performClick();
        StandIn.waitFor(() -> "您没有安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        new ShareDialog(activity, project, "preview").findViewById(R.id.btnShareWeChat).performClick();
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "share/event/ev9"));
    }
}

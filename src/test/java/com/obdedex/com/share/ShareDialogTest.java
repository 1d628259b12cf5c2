package com.obdedex.com.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: share my journal (its preview, opened as the book's list opens it → share) to WeChat through the share stand-in. */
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

    private static View weChatButton(EventPreviewActivity preview) throws Exception {
        View[] share = new View[1];
        StandIn.waitFor(() -> (share[0] = preview.findViewById(R.id.btnShare)) != null);
        share[0].performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.btnShareWeChat);
    }

    @Test
    public void sharesLinkToWeChatOnceItIsInstalled() throws Exception {
        JsonObject me = P10Session.signIn(server, "wx-sharer");
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "ev9");
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("title", "Lake trip");
        server.table("events").add(row);
        ProjectModel journal = ProjectService.createNewProject();
        journal.setEventId("ev9");
        journal.setUid(me.get("id").getAsInt());
        journal.setTitle("Lake trip");
        journal.setShareUrl(server.baseUrl() + "share/event/ev9"); // uploaded: sharing need not wait
        ApiManager.getLocalService().saveProject(journal, false);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = Robolectric.buildActivity(EventPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        weChatButton(preview).performClick();
        StandIn.waitFor(() -> "您没有安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(preview).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(preview.getPackageManager()).installPackage(weChat);
        weChatButton(preview).performClick();
        Intent[] sent = new Intent[1];
        // the app may also ask for a rating (ScoreAlertActivity) around a share
        StandIn.waitFor(() -> (sent[0] = shadowOf(preview).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(sent[0].getAction()));
        assertEquals("com.tencent.mm", sent[0].getPackage());
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "share/event/ev9"));
    }
}

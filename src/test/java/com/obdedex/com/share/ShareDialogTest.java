package com.obdedex.com.share;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: share my journal (its preview, opened as the book's list opens it → share) to WeChat through the share stand-in, or save it as an image; the share screen after saving. */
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

    private static View button(EventPreviewActivity preview, int id) throws Exception {
        View[] share = new View[1];
        StandIn.waitFor(() -> (share[0] = preview.findViewById(R.id.btnShare)) != null);
        share[0].performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** Signs in; my uploaded journal "Lake trip" (ev9). */
    private ProjectModel myJournal() throws Exception {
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
        journal.setImageUrl(server.baseUrl() + "img/ev9.jpg");
        ApiManager.getLocalService().saveProject(journal, false);
        return journal;
    }

    /** The preview of my journal, opened as the calendar's list opens it. */
    private EventPreviewActivity openPreview() throws Exception {
        ProjectModel journal = myJournal();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        return Robolectric.buildActivity(EventPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sharesLinkToWeChatOnceItIsInstalled() throws Exception {
        EventPreviewActivity preview = openPreview();
        button(preview, R.id.btnShareWeChat).performClick();
        StandIn.waitFor(() -> "您没有安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(preview).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(preview.getPackageManager()).installPackage(weChat);
        button(preview, R.id.btnShareWeChat).performClick();
        Intent[] sent = new Intent[1];
        // the app may also ask for a rating (ScoreAlertActivity) around a share
        StandIn.waitFor(() -> (sent[0] = shadowOf(preview).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(sent[0].getAction()));
        assertEquals("com.tencent.mm", sent[0].getPackage());
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "share/event/ev9"));
    }

    @Test
    public void savesTheJournalAsAWatermarkedImage() throws Exception {
        EventPreviewActivity preview = openPreview();
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(preview, R.id.btnSharePic).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(preview.getString(R.string.msg_save_image_failed))); // not on the server yet

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        server.files.put("img/ev9.jpg", new StandInServer.Raw(200, jpeg.toByteArray(), "image/jpeg"));
        button(preview, R.id.btnSharePic).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(preview.getString(R.string.msg_save_image_success)));
    }

    @Test
    public void theShareScreenAfterSavingCopiesTheLinkAndIsDone() throws Exception {
        ProjectModel journal = myJournal();
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("local_id", journal.getLocalId()); // as the editor opens it
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        screen.findViewById(R.id.btnShareLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        StandIn.waitFor(() -> (server.baseUrl() + "share/event/ev9").equals(String.valueOf(clipboard.getText()))); // the link is asked of the server first
        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("exit", false));
    }
}

/*
 * Tests sharing a journal. A signed-in user's uploaded journal is written both to the server's
 * events table and to local storage. It is then opened either as a preview, through
 * EventPreviewLauncher started from a bare host activity, or as ShareActivity given its local id.
 * From the preview, button() opens the share dialog and returns one of its buttons. The tests tap
 * those buttons to send to WeChat, save an image or copy a link, and they check toasts, started
 * intents, the clipboard, server tables and the server's call log. Each test starts its own server
 * in setUp and stops it in tearDown.
 */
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
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.TrendSession;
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

/** Jobs: share my journal (its preview, opened as the book's list opens it → share) to WeChat through the share stand-in, copy its link or save it as an image; the share screen after saving (its tags, the mark date). */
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

    /**
     * Waits for the share button, which may not exist right after setup, taps it, and then waits
     * until the latest dialog is a ShareDialog that is showing. The one-element array lets the
     * lambda hand the found view out. Every call taps share again, so a second call in a test
     * works on the dialog that this tap shows.
     */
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
        // The id in the returned JSON is the uid that both the server row and the local project
        // carry, so the journal belongs to this user.
        JsonObject me = TrendSession.signIn(server, "wx-sharer");
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "ev9");
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("title", "Lake trip");
        // The server row and the local project share event id ev9 and title Lake trip.
        server.table("events").add(row);
        ProjectModel journal = ProjectService.createNewProject();
        journal.setEventId("ev9");
        journal.setUid(me.get("id").getAsInt());
        journal.setTitle("Lake trip");
        journal.setShareUrl(server.baseUrl() + "share/event/ev9"); // uploaded: sharing need not wait
        // The image lives at img/ev9.jpg on the server, which savesTheJournalAsAWatermarkedImage
        // serves only after its first, failing attempt.
        journal.setImageUrl(server.baseUrl() + "img/ev9.jpg");
        // ShareActivity later finds this saved project through getLocalId().
        ApiManager.getLocalService().saveProject(journal, false);
        return journal;
    }

    /** The preview of my journal, opened as the calendar's list opens it. */
    private EventPreviewActivity openPreview() throws Exception {
        ProjectModel journal = myJournal();
        // A bare AppCompatActivity hosts the launcher. The preview is then built from the intent
        // the host recorded as started, and the cast null Book picks the openPreview overload.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        return Robolectric.buildActivity(EventPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sharesLinkToWeChatOnceItIsInstalled() throws Exception {
        EventPreviewActivity preview = openPreview();
        button(preview, R.id.btnShareWeChat).performClick();
        // With no com.tencent.mm package installed, the tap shows this toast and starts no
        // activity.
        StandIn.waitFor(() -> "您没有安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(preview).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's package name in the shadow package manager is all
        // that changes before the second attempt.
        shadowOf(preview.getPackageManager()).installPackage(weChat);
        button(preview, R.id.btnShareWeChat).performClick();
        Intent[] sent = new Intent[1];
        // the app may also ask for a rating (ScoreAlertActivity) around a share
        StandIn.waitFor(() -> (sent[0] = shadowOf(preview).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(sent[0].getAction()));
        assertEquals("com.tencent.mm", sent[0].getPackage());
        // The text sent must hold the share URL that myJournal set.
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl() + "share/event/ev9"));
    }

    @Test
    public void savesTheJournalAsAWatermarkedImage() throws Exception {
        EventPreviewActivity preview = openPreview();
        // Permission is granted before both taps, so the only difference between the failed save
        // and the successful one is whether the server holds the image.
        shadowOf(preview.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(preview, R.id.btnSharePic).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(preview.getString(R.string.msg_save_image_failed))); // not on the server yet

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60×80 RGB image encoded as JPEG in memory gives the server real image bytes to return.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Served under the same path as the journal's image URL, with status 200 and type
        // image/jpeg.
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
        // Done finishes the screen and sets a result whose exit extra is true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("exit", false));
    }

    /** A journal made in the app (created on the server as the template centre creates one) and kept on the phone. */
    private static ProjectModel madeInTheApp(String title) throws Exception {
        // The event is created through the local service's callback. The callback puts either the
        // model or the error message into a one-element array, so an error also ends the wait, and
        // then the cast below fails with a ClassCastException.
        ProjectModel model = ProjectService.createNewProject();
        model.setTitle(title);
        Object[] out = new Object[1];
        ApiManager.getLocalService().createEvent(model, new HttpService.ResponseCallback<ProjectModel>() {
            public HttpService.RequestHandle onSuccess(ProjectModel result) {
                out[0] = result;
                return null;
            }

            public HttpService.RequestHandle onError(String message, int code) {
                out[0] = message;
                return null;
            }
        });
        StandIn.waitFor(() -> out[0] != null);
        ProjectModel created = (ProjectModel) out[0];
        // The created model is the one saved, so its event id is the one the test later expects in
        // the link.
        ApiManager.getLocalService().saveProject(created, false);
        return created;
    }

    @Test
    public void sharesTheLinkOfAJournalMadeInTheApp() throws Exception {
        TrendSession.signIn(server, "wx-maker");
        // A first journal is made as well, so the link copied below must carry Summer's own event
        // id and not just the only id there is.
        madeInTheApp("Spring");
        ProjectModel summer = madeInTheApp("Summer");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new EventPreviewLauncher(host, "calendar").openPreview(summer, (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = Robolectric.buildActivity(EventPreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        button(preview, R.id.btnShareLink).performClick(); // the sheet opens once the journal's link is known
        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        StandIn.waitFor(() -> (server.baseUrl() + "share/event/" + summer.getEventId()).equals(String.valueOf(clipboard.getText())));
    }

    @Test
    public void aJournalTheServerDoesNotHoldGetsNoLinkAndTheUserStaysSignedIn() throws Exception {
        JsonObject me = TrendSession.signIn(server, "wx-lost");
        ProjectModel gone = ProjectService.createNewProject(); // deleted on the server meanwhile
        // Unlike in myJournal, ev404 is never added to the server's events table and no share URL
        // is set.
        gone.setEventId("ev404");
        gone.setUid(me.get("id").getAsInt());
        gone.setTitle("Gone");
        ApiManager.getLocalService().saveProject(gone, false);
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("local_id", gone.getLocalId());
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        screen.findViewById(R.id.btnShareLink).performClick();
        // The link request ends in this toast. The clipboard must stay empty, and the session must
        // still be signed in after this error.
        StandIn.waitFor(() -> ShadowToast.showedToast("手帐不存在"));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertNull(clipboard.getText());
        assertTrue(ApiManager.getUserSession().isLoggedIn());
    }

    @Test
    public void theShareScreenLoadsTheTagsAndSavesThePickedDate() throws Exception {
        ProjectModel journal = myJournal();
        // Two tags with fresh server ids; the share screen must load both into the local database
        // before the dates are touched.
        for (String name : new String[]{"travel", "food"}) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", server.nextId());
            tag.addProperty("name", name);
            server.table("event_tags").add(tag);
        }
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("local_id", journal.getLocalId());
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        StandIn.waitFor(() -> ApiManager.getDatabase().query(TagModel.class).size() == 2);

        screen.findViewById(R.id.dateEditView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick(); // cancelled: nothing sent
        screen.findViewById(R.id.dateEditView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is passed as 4, and the mark time is expected to start with 2023-4-9 and a
        // space, so no zero padding.
        picker.setDate(2023, 4, 9);
        picker.findViewById(R.id.btnRight).performClick();
        JsonObject row = server.find("events", "event_id", "ev9");
        StandIn.waitFor(() -> row.has("mark_time") && row.get("mark_time").getAsString().startsWith("2023-4-9 "));
        // Exactly one PUT for ev9 is allowed, which shows that the cancelled first pick sent
        // nothing.
        assertEquals(1, server.calls().stream().filter("PUT v1/event/ev9"::equals).count());
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId(journal.getLocalId()).getMarkTime().startsWith("2023-4-9 ")); // stored here too
        screen.findViewById(R.id.btnDone).performClick();
        // Done finishes the share screen.
        assertTrue(screen.isFinishing());
    }
}

/*
 * Exercises EventPreviewActivity's delete, remove-from-book, edit and copy actions for journals
 * kept both locally and on the StandIn server. Each test opens the preview through
 * EventPreviewLauncher on a plain host and builds it from the recorded intent. It then clicks a
 * button or calls a handler and confirms the dialog with button2. Finally it polls the server's
 * tables, files or call log. The edit and copy tests share syncedUp, which creates a journal
 * through the local service, gives it one text element and a cover file, and runs SZSyncService
 * until the local copy reports saved.
 */
package com.obdedex.com.myevents;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.SZSyncService;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.FileUtils;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A journal is deleted from its preview, after the confirm, on the server too. A synced journal opens for editing from its preview. The preview's copy makes a new journal holding the same content. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActionsTest {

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
    public void journalIsDeletedAfterTheConfirm() throws Exception {
        StandIn.signIn(server, "13800000709");
        JsonObject me = EventsSession.me(server);
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "e7");
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("title", "Old notes");
        server.table("events").add(row);
        ProjectModel journal = ProjectService.createNewProject();
        journal.setEventId("e7");
        journal.setUid(me.get("id").getAsInt());
        journal.setTitle("Old notes");
        ApiManager.getLocalService().saveProject(journal, false);

        AppCompatActivity host = EventsSession.host();
        // Opened with the "calendar" source and no book. The delete button is then found by
        // polling rather than at once.
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = EventsSession.open(host, EventPreviewActivity.class);
        View[] delete = new View[1];
        StandIn.waitFor(() -> (delete[0] = preview.findViewById(R.id.btnDelete)) != null);
        delete[0].performClick();
        // button2 of the confirm dialog goes on with the delete. The test polls the very row
        // object it added, which the server updates in place with a deleted flag.
        EventsSession.dialogButton(R.id.button2).performClick();
        StandIn.waitFor(() -> row.has("deleted") && row.get("deleted").getAsBoolean());
        StandIn.waitFor(preview::isFinishing);
        // Locally the journal must either be gone or have a negative status; either one counts as
        // deleted.
        assertTrue(ApiManager.getLocalService().findByLocalId(journal.getLocalId()) == null
                || ApiManager.getLocalService().findByLocalId(journal.getLocalId()).getStatus() < 0);
    }

    /** Removing a journal from its book when the server refuses (it knows no such journal) closes the progress again. */
    @Test
    public void aRefusedRemovalFromTheBookClosesTheProgress() throws Exception {
        StandIn.signIn(server, "13800000712");
        JsonObject me = EventsSession.me(server);
        ProjectModel journal = ProjectService.createNewProject();
        // No events row is added for e9, and that is what makes the server refuse the move.
        journal.setEventId("e9");
        journal.setUid(me.get("id").getAsInt());
        journal.setTitle("Lost notes");
        ApiManager.getLocalService().saveProject(journal, false);

        AppCompatActivity host = EventsSession.host();
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = EventsSession.open(host, EventPreviewActivity.class);
        // The removal handler is called directly instead of through a button, then its confirm
        // dialog is answered.
        preview.onRemoveEvent(journal);
        EventsSession.dialogButton(R.id.button2).performClick();
        Dialog[] progress = new Dialog[1];
        // The progress dialog must already be showing right after the confirm, before the server
        // answers; the last showing one is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) progress[0] = d;
        }
        assertTrue(progress[0] != null);
        // Waits for the move request to reach the server first, so the dismissal checked next
        // follows the refused reply.
        StandIn.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("event/e9/move")));
        StandIn.waitFor(() -> !progress[0].isShowing());
    }

    /** A journal with one text, saved here and uploaded by the sync service. */
    private ProjectModel syncedUp(String phone, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(server, phone);
        ProjectModel journal = ProjectService.createNewProject();
        // createEvent reports through a callback. The result goes into an atomic reference so the
        // polling lambda can read it.
        AtomicReference<ProjectModel> created = new AtomicReference<>();
        ApiManager.getLocalService().createEvent(journal, new HttpService.ResponseCallback<ProjectModel>() {
            public HttpService.RequestHandle onSuccess(ProjectModel result) {
                created.set(result);
                return null;
            }

            public HttpService.RequestHandle onError(String message, int code) {
                return null;
            }
        });
        StandIn.waitFor(() -> created.get() != null);
        // A page holding one text element whose content is the given text. Callers later look for
        // that text in the editor or in the copied file.
        journal.setJsonData("{\"data\":{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":[{\"type\":\"text\","
                + "\"content\":\"" + text + "\",\"index\":1,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":60}}]}}");
        ApiManager.getLocalService().saveWithUploadData(journal);
        File cover = new File(ProjectService.getProjectDir(journal), "thumb_image.jpg"); // the picture a save leaves beside it
        FileUtils.writeString("jpeg", cover);
        journal.setLocalCoverImage(cover.getPath());
        journal.setNeedSave(true); // saved here, not uploaded yet
        ApiManager.getLocalService().saveProject(journal, false);
        // startSyncAll only records a service start. The service is then built from that intent
        // and its command is run by hand with start id 1.
        SZSyncService.startSyncAll(app);
        Robolectric.buildService(SZSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the stored copy, read fresh by local id, reports isSaved.
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId(journal.getLocalId()).isSaved());
        return journal;
    }

    /** The sync service uploads a journal saved here; on another device it comes down and opens from its preview with its content. */
    @Test
    public void aJournalSyncedUpOpensWithItsContentOnAnotherDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProjectModel journal = syncedUp("13800000710", "Low tide");

        ApiManager.getLocalService().deleteLocal(journal); // another device: nothing of it here yet
        SZSyncService.startDownload(app);
        // The download runs the same way as the upload, with start id 2. Polling by event id works
        // because the local row was deleted and only the download can bring it back.
        Robolectric.buildService(SZSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        StandIn.waitFor(() -> ApiManager.getLocalService().findByEventId(journal.getEventId()) != null);
        AppCompatActivity host = EventsSession.host();
        new EventPreviewLauncher(host, "calendar").openPreview(ApiManager.getLocalService().findByEventId(journal.getEventId()),
                (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = EventsSession.open(host, EventPreviewActivity.class);
        View[] edit = new View[1];
        StandIn.waitFor(() -> (edit[0] = preview.findViewById(R.id.btnEdit)) != null);
        edit[0].performClick();
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null);
        // The editor is built from the intent that the edit button sent, and it must not finish at
        // once.
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, next[0]).setup();
        assertFalse(editor.get().isFinishing());
        // The editor's content loads asynchronously into the EditorController singleton. Its JSON
        // must contain the text synced up earlier.
        StandIn.waitFor(() -> EditorController.getInstance() != null && EditorController.getInstance().getPage() != null);
        assertTrue(EditorController.getInstance().toJson().contains("Low tide"));
        editor.pause().stop().destroy(); // ends the editor, which releases its controller
    }

    /** The preview's copy, as the book's list opens it: the new journal's files on the server hold the source's content. */
    @Test
    public void aCopiedJournalHoldsTheSourceContent() throws Exception {
        ProjectModel journal = syncedUp("13800000711", "High ridge");

        AppCompatActivity host = EventsSession.host();
        // Opened with MyNewEventActivity's create-from-journal key, as the book's list does.
        new EventPreviewLauncher(host, MyNewEventActivity.KEY_CREATE_FROM_JOURNAL).openPreview(
                ApiManager.getLocalService().findByLocalId(journal.getLocalId()), (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = EventsSession.open(host, EventPreviewActivity.class);
        View[] copy = new View[1];
        StandIn.waitFor(() -> (copy[0] = preview.findViewById(R.id.btnCopy)) != null);
        copy[0].performClick();
        JsonObject[] copied = new JsonObject[1];
        // Waits until an events row with copied_id equal to the source's event id exists and its
        // json_url ends in _v2.json.
        StandIn.waitFor(() -> (copied[0] = server.find("events", "copied_id", journal.getEventId())) != null
                && copied[0].get("json_url").getAsString().endsWith("_v2.json"));
        // Server files are keyed by path, so the base URL is cut from the front of json_url. The
        // body is decoded as UTF-8 and must contain the source text.
        StandInServer.Raw json = server.files.get(copied[0].get("json_url").getAsString().substring(server.baseUrl().length()));
        assertTrue(json != null && new String(json.body, "UTF-8").contains("High ridge"));
    }
}

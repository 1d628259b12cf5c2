package com.obdedex.com.myevents;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job 10: a journal is deleted from its preview, after the confirm, on the server too. */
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
        JsonObject me = P7Session.me(server);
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

        AppCompatActivity host = P7Session.host();
        new EventPreviewLauncher(host, "calendar").openPreview(journal, (com.obdedex.com.book.model.Book) null);
        EventPreviewActivity preview = P7Session.open(host, EventPreviewActivity.class);
        View[] delete = new View[1];
        StandIn.waitFor(() -> (delete[0] = preview.findViewById(R.id.btnDelete)) != null);
        delete[0].performClick();
        P7Session.dialogButton(R.id.button2).performClick();
        StandIn.waitFor(() -> row.has("deleted") && row.get("deleted").getAsBoolean());
        StandIn.waitFor(preview::isFinishing);
        assertTrue(ApiManager.getLocalService().findByLocalId(journal.getLocalId()) == null
                || ApiManager.getLocalService().findByLocalId(journal.getLocalId()).getStatus() < 0);
    }
}

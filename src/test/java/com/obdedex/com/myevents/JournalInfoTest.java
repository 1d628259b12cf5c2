/*
 * Checks the title-and-date editor for one journal that exists in two places. setUp creates both
 * after sign-in: a server events row and a local project with the same event id. Each test opens
 * the editor through EditTitleAndDateActivity.start and the recorded intent, edits the title field
 * and clicks save. A non-empty title must end the screen and reach both stores. An empty title
 * must leave the screen open and send no update request for the journal.
 */
package com.obdedex.com.myevents;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A journal's title is edited and saved locally and on the server; an empty title is not saved. */
@RunWith(RobolectricTestRunner.class)
public class JournalInfoTest {

    private StandInServer server;
    /**
     * The local copy of the journal. Tests use its local id to read the stored version back after
     * a save.
     */
    private ProjectModel journal;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000708");
        JsonObject me = EventsSession.me(server);
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "e5");
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("title", "Day one");
        server.table("events").add(row);
        journal = ProjectService.createNewProject();
        journal.setEventId("e5");
        journal.setUid(me.get("id").getAsInt());
        journal.setTitle("Day one");
        journal.setMarkTime("2024-05-01 10:00:00");
        // Both copies start with the same title, so a changed title shows that the save reached
        // each one.
        ApiManager.getLocalService().saveProject(journal, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EditTitleAndDateActivity open() {
        AppCompatActivity host = EventsSession.host();
        EditTitleAndDateActivity.start(host, journal);
        return EventsSession.open(host, EditTitleAndDateActivity.class);
    }

    @Test
    public void titleIsSavedOnTheServer() throws Exception {
        EditTitleAndDateActivity edit = open();
        // The stored mark time must be shown in a year/month/day form with Chinese characters and
        // a two-digit day.
        assertEquals("2024年5月01日", ((TextView) edit.findViewById(R.id.text_date)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Day two");
        edit.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the test waits for the screen to finish before reading either
        // store.
        StandIn.waitFor(edit::isFinishing);
        assertEquals("Day two", server.find("events", "event_id", "e5").get("title").getAsString());
        assertEquals("Day two", ApiManager.getLocalService().findByLocalId(journal.getLocalId()).getTitle());
    }

    @Test
    public void emptyTitleIsNotSaved() throws Exception {
        EditTitleAndDateActivity edit = open();
        ((EditText) edit.findViewById(R.id.edit_title)).setText("");
        edit.findViewById(R.id.save).performClick();
        assertFalse(edit.isFinishing());
        // The server logs each request as method plus path. The absence of a PUT for e5 means no
        // update was sent.
        assertFalse(server.calls().contains("PUT v1/event/e5"));
    }
}

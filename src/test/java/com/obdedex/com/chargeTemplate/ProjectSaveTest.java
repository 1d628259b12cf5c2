/*
 * Signs in, opens the editor through P6Editor, renames the controller's current project and
 * presses save. The test then waits for the server's events row with the project's event id to
 * carry the new title. It next waits for the editor to be finishing, and only then checks that the
 * model is marked saved.
 */
package com.obdedex.com.chargeTemplate;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The editor's save of an artist's template goes through ProjectSaver to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSaveTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000087");
    }

    @After
    public void tearDown() {
        // Editors are closed before the server stops.
        P6Editor.closeAll();
        server.stop();
    }

    @Test
    public void anArtistsTemplateIsSavedToTheServer() throws Exception {
        EditorActivity editor = P6Editor.open(server, true);
        ProjectModel model = EditorController.getInstance().getProject();
        model.setTitle("Spring set");
        editor.findViewById(R.id.btn_save).performClick();
        // Polls the server row rather than the model, so the test passes only once the save has
        // reached the server with the new title.
        StandIn.waitFor(() -> {
            JsonObject event = server.find("events", "event_id", model.getEventId());
            return event != null && event.has("title") && "Spring set".equals(event.get("title").getAsString());
        });
        // the sync's end (state 5) reaches the editor, which shows "saved" and then closes
        StandIn.waitFor(editor::isFinishing);
        assertEquals(true, model.isSaved());
    }
}

/*
 * Drives CreateProjectDialog on top of a HomeActivity, against the server from StandIn.start()
 * seeded with two recommended templates. setUp signs in, adds the templates, shows the dialog and
 * drains the main looper, so each test starts with the dialog on screen. The first test checks
 * that the list holds a blank card followed by the templates, and that tapping the blank card
 * creates one event on the server. The second test checks that confirming the date picker twice
 * without changes leaves the shown date alone.
 */
package com.obdedex.com.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Creating a journal for a day: the blank card and the recommended templates, one tap creates it on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateProjectDialogTest {
    private StandInServer server;
    private CreateProjectDialog dialog;
    /**
     * Collects each project passed to the callback; the first test waits on its size.
     */
    private final List<ProjectModel> created = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Signs in before any template is added or the dialog is shown.
        StandIn.signIn(server, "13800000011");
        for (String title : new String[]{"Dot grid", "Travel"}) {
            JsonObject template = new JsonObject();
            // Each template gets a fresh id from the server, stored as a string under event_id.
            template.addProperty("event_id", String.valueOf(server.nextId()));
            template.addProperty("title", title);
            server.table("recommends").add(template);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dialog = new CreateProjectDialog();
        // Records the project and returns null, since this callback must return a value; the test
        // uses only the recorded project.
        dialog.setProjectCallback(project -> {
            created.add(project);
            return null;
        });
        dialog.show(home.getSupportFragmentManager(), "create");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsBlankAndRecommendedTemplatesAndCreatesOnTap() throws Exception {
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // Three items are the blank card at position 0 and the two templates after it, so position
        // 2 is Travel, the second template added.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        // The blank card carries no event id, unlike the templates.
        assertNull(dialog.getProject(0).getEventId());
        assertEquals("Travel", dialog.getProject(2).getTitle());

        // The list is measured and laid out by hand so that view holders exist; without this,
        // findViewHolderForAdapterPosition could return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.waitFor(() -> created.size() == 1);
        // One tap on the blank card must produce exactly one row in the server's events table.
        assertEquals(1, server.table("events").size());
    }

    @Test
    public void theDateStaysWhenThePickerIsConfirmedUnchanged() {
        android.view.View view = dialog.getView();
        // Reads the shown date as year-month-day from the three fields before the picker is
        // opened.
        String date = ((TextView) view.findViewById(R.id.create_year)).getText() + "-"
                + ((TextView) view.findViewById(R.id.create_month)).getText() + "-"
                + ((TextView) view.findViewById(R.id.create_date)).getText();
        // A second round checks that a repeated confirmation does not shift the date either.
        for (int i = 0; i < 2; i++) {
            view.findViewById(R.id.btn_edit_time).performClick();
            // btnRight on the newest dialog confirms the picker without any change to its values.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(date, ((TextView) view.findViewById(R.id.create_year)).getText() + "-"
                    + ((TextView) view.findViewById(R.id.create_month)).getText() + "-"
                    + ((TextView) view.findViewById(R.id.create_date)).getText());
        }
    }
}

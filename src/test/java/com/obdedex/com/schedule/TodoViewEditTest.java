/*
 * Drives one to-do from saved to done through the app's own screens. setUp saves a named to-do and
 * waits for a sync id, so the server already holds its card before any screen opens. The test
 * reaches the plan screen from the Mine tab, taps the row to show the info fragment, renames the
 * to-do in the edit fragment and saves, then reopens the info and ticks its first check box. Every
 * step is checked both on the local controller and on the server's cards table.
 */
package com.obdedex.com.schedule;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.schedule.ui.TodoInfoFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A to-do tapped on the plan screen is shown, edited and ticked done, and the cloud follows. */
@RunWith(RobolectricTestRunner.class)
public class TodoViewEditTest {

    private StandInServer server;
    private Todo todo;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000806");
        todo = ScheduleController.getInstance().createDefaultTodo();
        todo.setName("Read a book");
        assertTrue(ScheduleController.getInstance().saveTodo(todo));
        // A non-zero sync id shows the save reached the server; without this wait the screens
        // could open before the card exists, and card() would fail on an empty table.
        StandIn.waitFor(() -> ScheduleController.getInstance().getTodo(todo.getId()).getSyncId() != 0);
    }

    @After
    public void tearDown() throws Exception {
        // Screens are closed first, so none of them keeps reacting to app events while the sync
        // settles and the server stops.
        ScheduleViews.closeAll();
        StandIn.settleSync();
        server.stop();
        ApiManager.release();
    }

    /** A tap on the plan screen's to-do of this name: returns the plan screen with the to-do's info on top. */
    private static ScheduleActivity openInfo(ScheduleActivity activity, String name) throws Exception {
        android.widget.ListView list = activity.findViewById(R.id.listView);
        // The list fills asynchronously, so every check lays it out again before reading its
        // texts; tapRow then lays it out once more itself.
        StandIn.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return ScheduleViews.texts(list).contains(name);
        });
        ScheduleViews.tapRow(activity, name);
        // The info fragment is tagged with its class name, and openInfo returns only once that tag
        // is found.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName()) != null);
        return activity;
    }

    /**
     * Only the first card is read; the size check below makes sure an edit that added a second
     * card would fail.
     */
    private String card() {
        return server.table("cards").get(0).get("content").getAsString();
    }

    @Test
    public void aTodoIsShownEditedAndTickedDone() throws Exception {
        ScheduleActivity activity = openInfo(ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class), "Read a book");
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName());
        assertTrue(ScheduleViews.texts(info.getView()).contains("Read a book"));

        ScheduleViews.withText(info.getView(), "编辑").performClick();
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TodoEditFragment.Edit") != null);
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("TodoEditFragment.Edit");
        ScheduleViews.all(edit.getView(), EditText.class).get(0).setText("Read two books");
        ScheduleViews.withText(edit.getView(), "保存").performClick();
        StandIn.waitFor(() -> card().contains("Read two books"));
        // Saving the edit updates the existing card rather than adding one.
        assertTrue(server.table("cards").size() == 1);

        ScheduleActivity again = openInfo(activity, "Read two books");
        Fragment info2 = again.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName());
        // The test expects a tap on the info view's first check box to mark the to-do done: first
        // the local status, then the status inside the card's JSON.
        ScheduleViews.all(info2.getView(), CheckBox.class).get(0).performClick();
        StandIn.waitFor(() -> ScheduleController.getInstance().getTodo(todo.getId()).getStatus() == Todo.STATUS_DONE);
        StandIn.waitFor(() -> card().contains("\"status\":1"));
    }
}

package com.obdedex.com.schedule;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.schedule.ui.TodoInfoFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Job 3 of P8: a to-do opened from a reminder link is shown, edited and ticked done, and the cloud follows. */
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
        StandIn.waitFor(() -> ScheduleController.getInstance().getTodo(todo.getId()).getSyncId() != 0);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiManager.release();
    }

    /** Opens the plan screen the way a reminder does, with the to-do's id; returns its info view. */
    private ScheduleActivity openInfo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("type", "todo").putExtra("id", todo.getId());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName()) != null);
        return activity;
    }

    private String card() {
        return server.table("cards").get(0).get("content").getAsString();
    }

    @Test
    public void aTodoIsShownEditedAndTickedDone() throws Exception {
        ScheduleActivity activity = openInfo();
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName());
        assertTrue(P8Views.texts(info.getView()).contains("Read a book"));

        P8Views.withText(info.getView(), "编辑").performClick();
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TodoEditFragment.Edit") != null);
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("TodoEditFragment.Edit");
        P8Views.all(edit.getView(), EditText.class).get(0).setText("Read two books");
        P8Views.withText(edit.getView(), "保存").performClick();
        StandIn.waitFor(() -> card().contains("Read two books"));
        assertTrue(server.table("cards").size() == 1);

        ScheduleActivity again = openInfo();
        Fragment info2 = again.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName());
        P8Views.all(info2.getView(), CheckBox.class).get(0).performClick();
        StandIn.waitFor(() -> ScheduleController.getInstance().getTodo(todo.getId()).getStatus() == Todo.STATUS_DONE);
        StandIn.waitFor(() -> card().contains("\"status\":1"));
    }
}

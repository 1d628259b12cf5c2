package com.obdedex.com.schedule;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.ui.AgendaListActivity;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.schedule.ui.TodoListActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 5 and 6 of P8: the plan screen, a new to-do (pushed to the cloud), the to-do list, a month of events. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000801");
    }

    @After
    public void tearDown() {
        server.stop();
        ApiManager.release();
    }

    /** Opens the to-do editor from the plan screen's "+", types the name and saves. */
    private void addTodo(ScheduleActivity activity, String name) throws Exception {
        activity.findViewById(R.id.btn_add).performClick();
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName()) != null);
        View editor = activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName()).getView();
        P8Views.all(editor, EditText.class).get(0).setText(name);
        P8Views.withText(editor, "保存").performClick();
    }

    @Test
    public void aNewTodoIsStoredAndPushedToTheCloud() throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        addTodo(activity, "Buy milk");
        StandIn.waitFor(() -> server.table("cards").size() == 1);
        JsonObject card = server.table("cards").get(0);
        assertEquals(Todo.SYNC_TYPE, card.get("type").getAsInt());
        assertTrue(card.get("content").getAsString().contains("Buy milk"));
        StandIn.waitFor(() -> ApiManager.getDatabase().query(Todo.class).get(0).getSyncId() == card.get("id").getAsLong());
        assertEquals("Buy milk", ApiManager.getDatabase().query(Todo.class).get(0).getName());
    }

    @Test
    public void theStoredCategoriesFollowAllInTheFilterInTheirOrder() {
        for (String name : new String[]{"Work", "Home"}) {
            SchCategory category = new SchCategory();
            category.setId(name.equals("Home") ? 1 : 2);
            category.setName(name);
            category.setPriority(name.equals("Home") ? 1 : 2);
            ApiManager.getDatabase().save(category);
        }
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        List<SchCategory> shown = ((SchCategoryView) activity.findViewById(R.id.category_view)).getData();
        assertEquals(3, shown.size());
        assertEquals("Home", shown.get(1).getName());
        assertEquals("Work", shown.get(2).getName());
    }

    @Test
    public void aTodoWithoutANameIsNotSaved() throws Exception {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        addTodo(activity, "");
        StandIn.waitFor(() -> activity.getString(R.string.msg_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiManager.getDatabase().query(Todo.class).isEmpty());
        assertTrue(server.table("cards").isEmpty());
    }

    @Test
    public void theTodoListShowsOpenTodosButNotDeletedOnes() throws Exception {
        ScheduleController controller = ScheduleController.getInstance();
        for (String name : new String[]{"Call mum", "Pay rent", "Old plan"}) {
            Todo todo = controller.createDefaultTodo();
            todo.setName(name);
            assertTrue(controller.saveTodo(todo));
            if (name.equals("Old plan")) {
                controller.deleteTodo(todo);
            }
        }
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        StandIn.waitFor(() -> listView.getAdapter().getCount() >= 2);
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 4000);
        String shown = P8Views.texts(listView);
        assertTrue(shown, shown.contains("Call mum") && shown.contains("Pay rent"));
        assertTrue(shown, !shown.contains("Old plan"));
        List<Todo> stored = ApiManager.getDatabase().query(Todo.class);
        assertEquals(3, stored.size());
    }

    @Test
    public void theEventListShowsAMonthAndStepsAcrossTheYearEnd() {
        AgendaListActivity agenda = Robolectric.buildActivity(AgendaListActivity.class).setup().get();
        TextView title = agenda.findViewById(R.id.title);
        Calendar now = Calendar.getInstance();
        assertEquals((now.get(Calendar.MONTH) + 1) + "月 " + now.get(Calendar.YEAR), title.getText().toString());
        for (int i = now.get(Calendar.MONTH); i < Calendar.DECEMBER + 1; i++) {
            agenda.findViewById(R.id.next).performClick();
        }
        assertEquals("1月 " + (now.get(Calendar.YEAR) + 1), title.getText().toString());
        agenda.findViewById(R.id.prev).performClick();
        assertEquals("12月 " + now.get(Calendar.YEAR), title.getText().toString());
    }
}

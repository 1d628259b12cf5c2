package com.obdedex.com.cloudsync;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.P8Views;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Jobs 7 and 8 of P8: the sync screen pulls the cloud's to-dos and drops the ones deleted there. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    private StandInServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        uid = String.valueOf(StandIn.signIn(server, "13800000804").getId());
    }

    @After
    public void tearDown() {
        server.stop();
        ApiManager.release();
    }

    private void card(int id, String todoId, String name, int status) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("uid", uid);
        c.addProperty("type", Todo.SYNC_TYPE);
        c.addProperty("content", "{\"id\":\"" + todoId + "\",\"uid\":" + uid + ",\"name\":\"" + name + "\"}");
        c.addProperty("status", status);
        c.addProperty("update_time", DataSyncPerformer.dateFormat.format(new java.util.Date()));
        server.table("cards").add(c);
    }

    @Test
    public void syncPullsNewCloudTodosAndDropsDeletedOnes() throws Exception {
        Todo local = ScheduleController.getInstance().createDefaultTodo();
        local.setName("Gone elsewhere");
        local.setSyncId(41);
        ApiManager.getDatabase().save(local);
        card(41, local.getId(), "Gone elsewhere", -2);
        card(42, "cloud-1", "From the cloud", 0);
        card(43, "cloud-2", "Also from the cloud", 0);

        SyncTestActivity screen = Robolectric.buildActivity(SyncTestActivity.class).setup().get();
        screen.findViewById(com.obdedex.com.R.id.btn_sync).performClick();
        StandIn.waitFor(() -> ApiManager.getDatabase().query(Todo.class).size() == 2);
        List<Todo> todos = ApiManager.getDatabase().query(Todo.class);
        assertEquals("From the cloud", ApiManager.getDatabase().queryById("cloud-1", Todo.class).getName());
        assertEquals(43, ApiManager.getDatabase().queryById("cloud-2", Todo.class).getSyncId());
        assertEquals(2, todos.size());
    }
}

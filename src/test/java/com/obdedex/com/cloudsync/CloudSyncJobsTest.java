package com.obdedex.com.cloudsync;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.ScheduleViews;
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync screen pushes pending to-dos, pulls the cloud's and drops the ones deleted there. */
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

    /**
     * Adds a to-do card whose content is a JSON string built by concatenation, so names must
     * contain no quote or backslash. uid is written unquoted, which works because it is a numeric
     * id. update_time is the current time in DataSyncPerformer's date format.
     */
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
    public void syncPushesPendingTodosPullsNewCloudOnesAndDropsDeletedOnes() throws Exception {
        Todo local = ScheduleController.getInstance().createDefaultTodo();
        local.setName("Gone elsewhere");
        // Sync id 41 ties this to-do to card 41, which is marked deleted below with status -2.
        local.setSyncId(41);
        ApiManager.getDatabase().save(local);
        Todo offline = ScheduleController.getInstance().createDefaultTodo();
        offline.setName("Made offline");
        offline.setSyncStatus(1); // saved here, not yet in the cloud
        ApiManager.getDatabase().save(offline);
        card(41, local.getId(), "Gone elsewhere", -2);
        card(42, "cloud-1", "From the cloud", 0);
        card(43, "cloud-2", "Also from the cloud", 0);

        SyncTestActivity screen = Robolectric.buildActivity(SyncTestActivity.class).setup().get();
        screen.findViewById(com.obdedex.com.R.id.btn_sync).performClick();
        // First wait: the offline to-do has been pushed and given a sync id.
        StandIn.waitFor(() -> ApiManager.getDatabase().queryById(offline.getId(), Todo.class).getSyncId() != 0);
        // Two local to-dos, minus the one deleted in the cloud, plus the two pulled down, make
        // three.
        StandIn.waitFor(() -> ApiManager.getDatabase().query(Todo.class).size() == 3);
        assertEquals("From the cloud", ApiManager.getDatabase().queryById("cloud-1", Todo.class).getName());
        // A pulled to-do takes its card's id as its sync id.
        assertEquals(43, ApiManager.getDatabase().queryById("cloud-2", Todo.class).getSyncId());
        // The card found by the offline to-do's new sync id carries that to-do's name, which shows
        // the push wrote it.
        assertTrue(server.find("cards", "id", ApiManager.getDatabase().queryById(offline.getId(), Todo.class).getSyncId())
                .get("content").getAsString().contains("Made offline"));
    }

    @Test
    public void aCloudCardOfAnUnknownTypeDoesNotStopTheOthersComingDown() throws Exception {
        ScheduleController.getInstance(); // registers the to-do and agenda performers
        card(40, "odd-1", "Of another kind", 0);
        server.find("cards", "id", 40).addProperty("type", 99); // no performer for this type
        card(42, "cloud-1", "From the cloud", 0);

        SyncTestActivity screen = Robolectric.buildActivity(SyncTestActivity.class).setup().get();
        screen.findViewById(com.obdedex.com.R.id.btn_sync).performClick();
        // Card 42 must still arrive even though card 40 has no performer.
        StandIn.waitFor(() -> ApiManager.getDatabase().queryById("cloud-1", Todo.class) != null);
        assertEquals("From the cloud", ApiManager.getDatabase().queryById("cloud-1", Todo.class).getName());
    }

    @Test
    public void signedOutTheSyncScreenAsksForASignInAndClosesWhenItIsDeclined() {
        ApiManager.getUserSession().logout();
        SyncTestActivity screen = Robolectric.buildActivity(SyncTestActivity.class).setup().get();
        android.app.Dialog login = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(login instanceof com.obdedex.com.ui.LoginDialog && login.isShowing());
        // The dialog is cancelled instead of signing in. Idling then runs the posted work so the
        // screen can finish.
        login.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

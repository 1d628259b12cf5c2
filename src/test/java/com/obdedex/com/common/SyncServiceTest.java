/*
 * Runs SZSyncService's download against the StandIn server. One journal row is added to the
 * server's "events" table for the signed-in user, and startDownload queues the service intent,
 * which the test then drives through Robolectric's service controller. It waits for the
 * ACTION_DOWNLOAD_COMPLETE broadcast, checks that the broadcast has no "error" extra, and checks
 * that the local store holds a project titled "Garden notes".
 */
package com.obdedex.com.common;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The sync service's download: the user's journals on the server come down, then it tells the app. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans every broadcast the application has sent so far and returns the first
     * download-complete one, or null while there is none; waitFor polls this until it is non-null.
     */
    private Intent downloadDone() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (SZSyncService.ACTION_DOWNLOAD_COMPLETE.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void downloadBringsTheServersJournalsAndAnnouncesIt() throws Exception {
        int uid = StandIn.signIn(server, "13800000013").getId();
        JsonObject event = new JsonObject();
        event.addProperty("event_id", String.valueOf(server.nextId()));
        event.addProperty("uid", uid);
        event.addProperty("title", "Garden notes");
        server.table("events").add(event);

        SZSyncService.startDownload(app);
        // startDownload only asks for the service to start. Robolectric records that intent
        // without running it, so the test takes it and calls create and startCommand itself.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SZSyncService.class, start).create().startCommand(0, 1);
        StandIn.waitFor(() -> downloadDone() != null);

        assertFalse(downloadDone().hasExtra("error"));
        // found is ORed over every local project, so a single match anywhere in the list passes.
        boolean found = false;
        for (ProjectModel project : ApiManager.getLocalService().getProjects()) {
            found |= "Garden notes".equals(project.getTitle());
        }
        assertEquals(true, found);
    }
}

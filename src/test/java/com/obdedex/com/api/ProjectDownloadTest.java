/*
 * Checks that ProjectDownloadService copies journals that exist only on the server into the local
 * store. The test signs in, puts two events owned by that user into the server's events table,
 * starts the service and waits for its callback. It then compares the titles of the local projects
 * with the two it added.
 */
package com.obdedex.com.api;

import com.google.gson.JsonObject;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** The user's journals kept on the server are downloaded into the local database. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDownloadTest {

    @Test
    public void journalsMadeElsewhereAreDownloaded() throws Exception {
        StandInServer server = StandIn.start();
        int uid = StandIn.signIn(server, "13100001234").getId();
        for (String title : new String[]{"Diary", "Recipes"}) {
            JsonObject event = new JsonObject();
            event.addProperty("event_id", String.valueOf(server.nextId()));
            // The uid ties each event to the signed-in user, which is what lets the download find
            // them.
            event.addProperty("uid", uid);
            event.addProperty("title", title);
            server.table("events").add(event);
        }
        AtomicReference<String> done = new AtomicReference<>();
        ProjectDownloadService.getInstance().start(new ProjectDownloadService.SyncCallback() {
            public void onComplete() {
                done.set("complete");
            }

            // Recording the status and body makes a failed sync visible in the assertion message
            // instead of leaving the wait to hang on null.
            public void onError(String responseBody, int statusCode) {
                done.set(statusCode + " " + responseBody);
            }
        });
        StandIn.waitFor(() -> done.get() != null);

        assertEquals("complete", done.get());
        // Titles are compared as sets, so the order in which the local store lists projects does
        // not matter.
        Set<String> titles = new HashSet<>();
        for (ProjectModel project : ApiManager.getLocalService().getProjects()) {
            titles.add(project.getTitle());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Diary", "Recipes")), titles);
        server.stop();
    }
}

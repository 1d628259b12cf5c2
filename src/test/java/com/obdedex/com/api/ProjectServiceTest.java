/*
 * Exercises ProjectService, taken from ApiManager.getLocalService, against a fresh server for each
 * test. It creates journals, lists them by page, deletes one and copies another from its template.
 * The into helper routes either callback into a shared AtomicReference, and create builds a
 * minimal model, sends it and waits for the model the server returns.
 */
package com.obdedex.com.api;

import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Journals kept on the server: created, listed by page, deleted (to the server's trash). */
@RunWith(RobolectricTestRunner.class)
public class ProjectServiceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * On error a "code message" String is stored in place of the result, so a caller that casts
     * the value to ProjectModel or List fails at the cast rather than reading null.
     */
    private static <T> HttpService.ResponseCallback<T> into(final AtomicReference<Object> out) {
        return new HttpService.ResponseCallback<T>() {
            public HttpService.RequestHandle onSuccess(T result) {
                out.set(result);
                return null;
            }

            public HttpService.RequestHandle onError(String message, int code) {
                out.set(code + " " + message);
                return null;
            }
        };
    }

    /**
     * Fills in the title and page size, creates the journal and returns the server's model, whose
     * event id the tests use to look up the server row.
     */
    private ProjectModel create(ProjectService service, String title) throws Exception {
        ProjectModel model = new ProjectModel();
        model.setTitle(title);
        model.setPageWidth(750);
        model.setPageHeight(1334);
        AtomicReference<Object> out = new AtomicReference<>();
        service.createEvent(model, into(out));
        StandIn.waitFor(() -> out.get() != null);
        return (ProjectModel) out.get();
    }

    @Test
    public void aJournalIsCreatedListedAndDeleted() throws Exception {
        StandIn.signIn(server, "13500006666");
        ProjectService service = ApiManager.getLocalService();
        ProjectModel first = create(service, "Spring trip");
        create(service, "Summer trip");
        // The row is looked up by the event id carried by the returned model, so this also checks
        // that creation sends that id back.
        assertEquals("Spring trip", server.find("events", "event_id", first.getEventId()).get("title").getAsString());

        AtomicReference<Object> page = new AtomicReference<>();
        // With two journals created, this one-item listing has to return the later one, Summer
        // trip.
        service.fetchUserProjects(1, 1, into(page));
        StandIn.waitFor(() -> page.get() != null);
        assertEquals("Summer trip", ((List<ProjectModel>) page.get()).get(0).getTitle());

        AtomicReference<Object> deleted = new AtomicReference<>();
        service.deleteProject(first, into(deleted));
        StandIn.waitFor(() -> deleted.get() != null);
        // Deletion marks the row deleted on the server instead of removing it, so find still
        // returns the row.
        assertTrue(server.find("events", "event_id", first.getEventId()).get("deleted").getAsBoolean());
        AtomicReference<Object> left = new AtomicReference<>();
        // Only one journal is listed after the deletion, so rows marked deleted are left out of
        // the list.
        service.fetchUserProjects(20, 0, into(left));
        StandIn.waitFor(() -> left.get() != null);
        assertEquals(1, ((List<ProjectModel>) left.get()).size());
    }

    @Test
    public void aCopyKeepsThePagesOfItsSource() throws Exception {
        StandIn.signIn(server, "13500007777");
        ProjectService service = ApiManager.getLocalService();
        ProjectModel source = create(service, "Autumn trip");
        String pages = "{\"pages\":[{\"id\":1}]}";
        // The page file is stored under the source's JSON URL with the server's base URL cut off,
        // which is the path the server serves it at. This relies on getJsonUrl starting with
        // baseUrl.
        server.files.put(source.getJsonUrl().substring(server.baseUrl().length()),
                new StandInServer.Raw(200, pages.getBytes("UTF-8"), "application/json"));

        ProjectModel copy = new ProjectModel();
        copy.setTemplate(source);
        AtomicReference<Object> out = new AtomicReference<>();
        // With the source set as template and true passed, the copy's JSON data must equal the
        // source's page file byte for byte.
        service.createProject(copy, into(out), true);
        StandIn.waitFor(() -> out.get() != null);
        assertEquals(pages, ((ProjectModel) out.get()).getJsonData());
    }
}

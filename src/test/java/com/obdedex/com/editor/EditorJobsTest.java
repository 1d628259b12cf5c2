package com.obdedex.com.editor;

import android.app.Activity;
import android.graphics.Typeface;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import com.google.gson.JsonObject;
import com.obdedex.com.util.FileUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The editor's jobs: open a journal, edit and undo, save it to the server, get its resources. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500007777");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ProjectModel journal() throws Exception {
        ProjectModel model = ProjectService.createNewProject();
        model.setTitle("Trip");
        model.setJsonData("{\"data\":" + EditorModelTest.PAGE + "}");
        AtomicReference<Object> out = new AtomicReference<>();
        ApiManager.getLocalService().createEvent(model, new HttpService.ResponseCallback<ProjectModel>() {
            public HttpService.RequestHandle onSuccess(ProjectModel result) {
                out.set(result);
                return null;
            }

            public HttpService.RequestHandle onError(String message, int code) {
                out.set(message);
                return null;
            }
        });
        StandIn.waitFor(() -> out.get() != null);
        ProjectModel created = (ProjectModel) out.get();
        created.setJsonData(model.getJsonData());
        ApiManager.getLocalService().saveWithUploadData(created);
        return created;
    }

    @Test
    public void aJournalOpensAndAnAddedStickerIsUndoneAndRedone() throws Exception {
        ProjectModel model = journal();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildActivity(EditorActivity.class, EditorActivity.createIntent(from, model)).setup();
        StandIn.waitFor(() -> EditorController.getInstance() != null && EditorController.getInstance().getRootView() != null);
        EditorController editor = EditorController.getInstance();
        PageRender page = (PageRender) editor.getRootView();
        for (Element2 e : editor.getPage().getChildren()) {
            assertNotNull(page.findElementView(e));
        }

        Element2 paster = ElementFactory.createEmpty("paster");
        editor.addElement(paster);
        assertEquals(3, editor.getPage().getChildren().size());
        assertTrue(editor.hasChanges());
        editor.undo();
        assertEquals(2, editor.getPage().getChildren().size());
        editor.redo();
        assertEquals(3, editor.getPage().getChildren().size());

        assertTrue(editor.isReady());
        assertEquals(3, new JSONObject(FileUtils.readFile(ProjectService.getDataFileById(model.getLocalId())))
                .getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void aJournalWithoutPageDataIsNotOpened() throws Exception {
        ProjectModel model = ProjectService.createNewProject();
        ApiManager.getLocalService().saveProject(model, false);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, EditorActivity.createIntent(from, model)).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(com.obdedex.com.R.string.msg_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedJournalReachesTheServer() throws Exception {
        ProjectModel model = journal();
        model.setTitle("Trip to the sea");
        // the cover the editor's save leaves beside the journal: with a page image the version is raised
        java.io.File cover = new java.io.File(ProjectService.getProjectDir(model), "thumb_image.jpg");
        FileUtils.writeString("jpeg", cover);
        model.setLocalCoverImage(cover.getPath());
        final AtomicInteger step = new AtomicInteger(-1);
        ProjectUploader uploader = ProjectSyncManager.getInstance().startSync(model, new ProjectUploader.UploadListener() {
            public void onProgress2(ProjectUploader u, String key, float progress) {
            }

            public void onStep(ProjectUploader u, int s) {
                step.set(s);
            }

            public void onFailed(ProjectUploader u, int code, Throwable e) {
            }
        });
        StandIn.waitFor(() -> step.get() == ProjectUploader.STEP_COMPLETE);
        JsonObject event = server.find("events", "event_id", model.getEventId());
        assertEquals("Trip to the sea", event.get("title").getAsString());
        assertTrue(event.get("version").getAsInt() > 1);
        assertTrue(server.files.keySet().stream().anyMatch(k -> k.startsWith(model.getResPath())));
        assertEquals(0, uploader.getResultCode());
    }

    @Test
    public void stickerCategoriesAreListedFromTheServer() throws Exception {
        for (String name : new String[]{"Cute", "Plants"}) {
            JsonObject c = new JsonObject();
            c.addProperty("cate_id", server.nextId());
            c.addProperty("name", name);
            c.addProperty("type", "stick");
            server.table("res_cates").add(c);
        }
        AtomicReference<List<Category>> out = new AtomicReference<>();
        PubResManager.fetchCategoryList("stick", null, new LoadCallback<List<Category>>() {
            public void onSuccess(List<Category> list) {
                out.set(list);
            }

            public void onError(String message, int code) {
            }
        });
        StandIn.waitFor(() -> out.get() != null);
        assertEquals(2, out.get().size());
        assertEquals("Plants", out.get().get(1).getName());
    }

    @Test
    public void aFontIsDownloadedAndAMissingOneReportsAnError() throws Exception {
        server.files.put("fonts/hand.ttf", new StandInServer.Raw(200, "font".getBytes(StandardCharsets.UTF_8), "font/ttf"));
        AtomicReference<Object> out = new AtomicReference<>();
        ResourceDownloader.getInstance().downloadFont(font("hand"), into(out));
        StandIn.waitFor(() -> out.get() != null);
        assertTrue(out.get() instanceof Typeface);
        assertTrue(PubResManager.getFontFile(font("hand")).exists());

        AtomicReference<Object> missing = new AtomicReference<>();
        ResourceDownloader.getInstance().downloadFont(font("gone"), into(missing));
        StandIn.waitFor(() -> missing.get() != null);
        assertTrue(missing.get() instanceof String);
    }

    private ResourceData font(String name) {
        ResourceData font = new ResourceData();
        font.setResId(name);
        font.setType(ResourceData.TYPE_FONT);
        font.setSource(new String[]{server.baseUrl() + "oss/fonts/" + name + ".ttf"});
        font.setStyle("fontName", name);
        return font;
    }

    private static LoadCallback<Typeface> into(final AtomicReference<Object> out) {
        return new LoadCallback<Typeface>() {
            public void onSuccess(Typeface t) {
                out.set(t);
            }

            public void onError(String message, int code) {
                out.set(String.valueOf(message));
            }
        };
    }
}

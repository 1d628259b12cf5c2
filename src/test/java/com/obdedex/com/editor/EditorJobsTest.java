package com.obdedex.com.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.artist.ui.WorkAuditActivity;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.editor.render.LongPageRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.share.ShareActivity;
import com.obdedex.com.ui.LoginDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        P6Editor.closeAll();
        server.stop();
    }

    @Test
    public void aJournalOpensAndAnAddedStickerIsUndoneAndRedone() throws Exception {
        P6Editor.open(server);
        EditorController editor = EditorController.getInstance();
        ProjectModel model = editor.getProject();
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
        P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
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

    @Test
    public void leavingAfterAnEditAsksToSaveAndNotSavingDropsTheNewJournal() throws Exception {
        EditorActivity untouched = P6Editor.open(server);
        untouched.findViewById(R.id.btnBack).performClick();
        assertTrue(untouched.isFinishing());

        EditorActivity activity = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        EditorController.getInstance().removeElement(EditorController.getInstance().getPage().getChildren().get(0));
        activity.findViewById(R.id.btnBack).performClick();
        assertFalse(activity.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_ask_save_title), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId(model.getLocalId()).getStatus() == -100);
    }

    @Test
    public void savingWhenLeavingUploadsTheJournalAndShowsItsPreview() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        EditorController.getInstance().removeElement(EditorController.getInstance().getPage().getChildren().get(0));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        started(activity, EventPreviewActivity.class);
        assertTrue(server.find("events", "event_id", model.getEventId()).get("version").getAsInt() > 1);
        assertTrue(server.files.keySet().stream().anyMatch(k -> k.startsWith(model.getResPath())));
    }

    @Test
    public void publishingSavesAndReleasesTheJournalThenOpensSharingButFirstAsksToSignIn() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        ApiManager.getUserSession().logout();
        activity.findViewById(R.id.btn_publish).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertFalse(server.find("events", "event_id", model.getEventId()).has("public"));

        StandIn.signIn(server, "13500007777");
        activity.findViewById(R.id.btn_publish).performClick();
        assertEquals(model.getLocalId(), started(activity, ShareActivity.class).getStringExtra("local_id"));
        StandIn.waitFor(() -> server.find("events", "event_id", model.getEventId()).has("public"));
    }

    @Test
    public void anArtistsTemplateGoesToReviewButAnEmptyOneIsRefused() throws Exception {
        EditorActivity activity = P6Editor.open(server, true);
        EditorController editor = EditorController.getInstance();
        ProjectModel model = editor.getProject();
        model.setType("template"); // an artist's work, as the artist centre opens it
        for (Element2 e : new ArrayList<>(editor.getPage().getChildren())) {
            editor.removeElement(e);
        }
        activity.findViewById(R.id.btn_publish).performClick();
        assertEquals(activity.getString(R.string.msg_template_content_empty), ShadowToast.getTextOfLatestToast());

        editor.undo();
        activity.findViewById(R.id.btn_publish).performClick();
        started(activity, WorkAuditActivity.class);
        assertEquals("template", server.find("store_res", "res_id", model.getEventId()).get("type").getAsString());
    }

    @Test
    public void thePrintButtonTurnsThePrintBordersOnAndOff() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        View toggle = activity.findViewById(R.id.fl_toogle_print_model);
        LongPageRender page = (LongPageRender) EditorController.getInstance().getRootView();
        toggle.performClick();
        assertTrue(page.isPrintMode() && toggle.isSelected());
        toggle.performClick();
        assertFalse(page.isPrintMode() || toggle.isSelected());
    }

    /** Idles the main looper 100 ms at a time (the save overlay is animated) until the editor starts that screen. */
    private static Intent started(Activity activity, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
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

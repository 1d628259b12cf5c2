/*
 * Drives the editor's main paths against the StandIn server with a signed-in user. P6Editor.open
 * sets up an EditorActivity and EditorController on a journal, and the tests add, remove, undo and
 * redo elements, leave or publish. They then inspect the server's rows, its files map and its call
 * log. Most steps finish later, so the tests poll with StandIn.waitFor or with started(), which
 * idles the main looper until a given screen is launched. EditorController.getInstance() is shared
 * state, and tearDown closes the editors P6Editor opened while the server is still up.
 */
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

    /**
     * A 750 by 1334 page with one text element; it is served, wrapped in a "data" object, as the
     * recommended template's page file.
     */
    private static final String PAGE_OF_DOTS = "{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":["
            + "{\"type\":\"text\",\"content\":\"dots\",\"index\":1,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":60}}]}";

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
        // Every element of the opened page must already have a view in the PageRender root.
        P6Editor.open(server);
        EditorController editor = EditorController.getInstance();
        ProjectModel model = editor.getProject();
        PageRender page = (PageRender) editor.getRootView();
        for (Element2 e : editor.getPage().getChildren()) {
            assertNotNull(page.findElementView(e));
        }

        // The opened journal holds two elements, so adding a sticker gives 3, undo gives 2 and
        // redo gives 3 again.
        Element2 paster = ElementFactory.createEmpty("paster");
        editor.addElement(paster);
        assertEquals(3, editor.getPage().getChildren().size());
        assertTrue(editor.hasChanges());
        editor.undo();
        assertEquals(2, editor.getPage().getChildren().size());
        editor.redo();
        assertEquals(3, editor.getPage().getChildren().size());

        assertTrue(editor.isReady());
        // The local data file must list all 3 elements under data.content, so the redone state has
        // been written to disk and not only held in memory.
        assertEquals(3, new JSONObject(FileUtils.readFile(ProjectService.getDataFileById(model.getLocalId())))
                .getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void aJournalWithoutPageDataIsNotOpened() throws Exception {
        // The new project is saved locally without any page data, so EditorActivity finishes
        // during create and shows msg_data_error.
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
        // The step starts at -1 until the uploader reports one; progress and failure callbacks are
        // ignored, so a failed upload leaves the wait unsatisfied rather than failing at once.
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
        // The server row is found by the model's event id. The title, a version above 1 and a file
        // under the journal's resource path together show the upload reached the server.
        JsonObject event = server.find("events", "event_id", model.getEventId());
        assertEquals("Trip to the sea", event.get("title").getAsString());
        assertTrue(event.get("version").getAsInt() > 1);
        assertTrue(server.files.keySet().stream().anyMatch(k -> k.startsWith(model.getResPathNoHost())));
        assertEquals(0, uploader.getResultCode());
    }

    @Test
    public void photosOnTheServerAreFetchedWhenDrawnAndAgainBeforeASave() throws Exception {
        // pictures that another journal of the user keeps on the server, named by their path there
        String dir = "user/" + server.find("users", "mobile", "13500007777").get("id").getAsString() + "/event/" + server.nextId() + "/";
        // Builds two img elements, each 200 by 200, whose picId is the server path; for example
        // i=2 gives picId dir+"photo2.png", index 2 and top 400.
        StringBuilder content = new StringBuilder();
        for (int i = 1; i <= 2; i++) {
            server.files.put(dir + "photo" + i + ".png", new StandInServer.Raw(200, P6Editor.PNG, "image/png"));
            content.append(i > 1 ? "," : "").append("{\"type\":\"img\",\"picId\":\"").append(dir).append("photo").append(i)
                    .append(".png\",\"index\":").append(i).append(",\"style\":{\"left\":0,\"top\":").append(i * 200)
                    .append(",\"width\":200,\"height\":200}}");
        }
        EditorActivity activity = P6Editor.open(server, false,
                "{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":[" + content + "]}");
        EditorController editor = EditorController.getInstance();
        String[] photos = {dir + "photo1.png", dir + "photo2.png"};
        // The activity is laid out again on each poll, so the images are drawn and fetched; the
        // wait ends once both local files exist.
        StandIn.waitFor(() -> {
            P6Editor.layout(activity, 1920);
            return editor.getResourceManager().getLocalFile(photos[0]).exists() && editor.getResourceManager().getLocalFile(photos[1]).exists();
        });
        // files gone from the phone are fetched again before the journal is saved
        for (String photo : photos) {
            assertTrue(editor.getResourceManager().getLocalFile(photo).delete());
        }
        // The removal counts as an edit, so leaving asks to save, and button2 in that dialog is
        // the save choice.
        editor.removeElement(editor.getPage().getChildren().get(1));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> editor.getResourceManager().getLocalFile(photos[0]).exists());
        // Exactly two GETs of photo1.png are expected: one when it was drawn and one before the
        // save, after its local copy was deleted.
        assertEquals(2, server.calls().stream().filter(c -> c.equals("GET " + dir + "photo1.png")).count());
    }

    @Test
    public void aJournalIsCreatedFromARecommendedTemplateOfAnotherUser() throws Exception {
        // a designer's journal, kept on the server as the app keeps one, is recommended to the user
        ApiManager.getUserSession().logout();
        StandIn.signIn(server, "13500006666");
        ProjectModel design = ProjectService.createNewProject();
        design.setTitle("Dot grid");
        AtomicReference<Object> made = new AtomicReference<>();
        // Success stores the ProjectModel and error stores the message, so the wait ends either
        // way; an error message would fail the cast two lines below.
        ApiManager.getLocalService().createEvent(design, new com.obdedex.com.api.http.HttpService.ResponseCallback<ProjectModel>() {
            public com.obdedex.com.api.http.HttpService.RequestHandle onSuccess(ProjectModel result) {
                made.set(result);
                return null;
            }

            public com.obdedex.com.api.http.HttpService.RequestHandle onError(String message, int code) {
                made.set(message);
                return null;
            }
        });
        StandIn.waitFor(() -> made.get() != null);
        JsonObject template = server.find("events", "event_id", ((ProjectModel) made.get()).getEventId());
        String jsonUrl = template.get("json_url").getAsString();
        // The page file is keyed by the part of json_url from "user/" on, the form the files map
        // uses, and holds PAGE_OF_DOTS inside a "data" object.
        server.files.put(jsonUrl.substring(jsonUrl.indexOf("user/")), new StandInServer.Raw(200,
                ("{\"data\":" + PAGE_OF_DOTS + "}").getBytes(StandardCharsets.UTF_8), "application/json"));
        server.table("recommends").add(template);
        ApiManager.getLocalService().deleteLocal((ProjectModel) made.get()); // made on the designer's phone
        ApiManager.getUserSession().logout();
        StandIn.signIn(server, "13500007777");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.obdedex.com.common.SZSyncService.startDownload(app); // the user's journals are fetched after the sign-in
        // As in the sync test, the queued service intent is run by hand, then the test waits until
        // ProjectDownloadService reports it is finished.
        Robolectric.buildService(com.obdedex.com.common.SZSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandIn.waitFor(com.obdedex.com.api.service.ProjectDownloadService::isFinished);

        // Home "+" → moment → pages → new: the create dialog, the template after the blank cell
        com.obdedex.com.home.HomeActivity home = Robolectric.buildActivity(com.obdedex.com.home.HomeActivity.class).setup().get();
        home.findViewById(R.id.image_add).performClick();
        home.findViewById(R.id.image_moment).performClick();
        Activity post = Robolectric.buildActivity(com.obdedex.com.trend.view.activitys.TrendPostActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        post.findViewById(R.id.select_page).performClick();
        com.obdedex.com.trend.view.activitys.longPage.SelectLongPageActivity pages = Robolectric.buildActivity(
                com.obdedex.com.trend.view.activitys.longPage.SelectLongPageActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        // The no-page layout is polled until visible; its first child opens the create dialog
        // found below by its tag.
        StandIn.waitFor(() -> pages.findViewById(R.id.no_page_layout).getVisibility() == View.VISIBLE);
        ((android.view.ViewGroup) pages.findViewById(R.id.no_page_layout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.obdedex.com.ui.CreateProjectDialog dialog = (com.obdedex.com.ui.CreateProjectDialog)
                pages.getSupportFragmentManager().findFragmentByTag("select-long-page");
        android.support.v7.widget.RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Measuring and laying out the list at 1000 by 400 creates its view holders, so position
        // 1, the template after the blank cell, can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        // Toasts are cleared first, so a null latest toast after the wait means the screen
        // finished without showing an error.
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StandIn.waitFor(() -> pages.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ProjectModel created = shadowOf(pages).getNextStartedActivity().getParcelableExtra(
                com.obdedex.com.trend.view.activitys.TrendPostActivity.PROJECT_EXTRA_KEY);
        // The server now has two events, the template and the journal made from it; the created
        // model names the template's event id, and the template's page file was fetched.
        assertEquals(2, server.table("events").size());
        assertEquals(template.get("event_id").getAsString(), created.getTemplate().getEventId());
        assertTrue(server.calls().contains("GET " + jsonUrl.substring(jsonUrl.indexOf("user/"))));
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
        // An unchanged journal closes on back at once; only after an edit does back keep the
        // screen open and ask whether to save.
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
        // button1 is the choice not to save, which drops the new journal from the local store.
        ask.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        // hidden (-100) at once, then removed when the stand-in confirms the delete
        StandIn.waitFor(() -> {
            ProjectModel row = ApiManager.getLocalService().findByLocalId(model.getLocalId());
            return row == null || row.getStatus() == -100;
        });
    }

    @Test
    public void savingWhenLeavingUploadsTheJournalWithEveryEditAndItsPreviewReopensIt() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        // Two text elements are added, and both words must appear in the stored version file and
        // in the reopened editor.
        for (String words : new String[]{"Morning", "Evening"}) {
            Element2 text = ElementFactory.createEmpty("text");
            text.setAttribute("content", words);
            EditorController.getInstance().addElement(text);
        }
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        EventPreviewActivity preview = Robolectric.buildActivity(EventPreviewActivity.class,
                started(activity, EventPreviewActivity.class)).setup().get();
        // The save raised the server version, and the new page file is read from the files map as
        // <event id>_v2.json under the resource path.
        assertTrue(server.find("events", "event_id", model.getEventId()).get("version").getAsInt() > 1);
        // the journal file of the new version, as another device reads it
        String stored = new String(server.files.get(model.getResPathNoHost() + model.getEventId() + "_v2.json").body, StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("Morning") && stored.contains("Evening"));

        // The current controller is kept so the wait below can tell when the reopened editor has
        // replaced it and loaded a page.
        EditorController saved = EditorController.getInstance();
        View[] edit = new View[1];
        // The edit button is not there at once, so it is polled until found; the one-element array
        // lets the lambda hand it out.
        StandIn.waitFor(() -> (edit[0] = preview.findViewById(R.id.btnEdit)) != null);
        edit[0].performClick();
        Robolectric.buildActivity(EditorActivity.class, started(preview, EditorActivity.class)).setup();
        StandIn.waitFor(() -> EditorController.getInstance() != saved && EditorController.getInstance().getPage() != null);
        String reopened = EditorController.getInstance().toJson();
        assertTrue(reopened, reopened.contains("Morning") && reopened.contains("Evening"));
    }

    @Test
    public void publishingSavesAndReleasesTheJournalThenOpensSharingButFirstAsksToSignIn() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        // While signed out, publish shows LoginDialog and the server row gets no "public" field;
        // after signing in, publish starts ShareActivity with the local id, and the row gains that
        // field.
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
        // Iterates over a copy, so the removals do not change the list being walked.
        for (Element2 e : new ArrayList<>(editor.getPage().getChildren())) {
            editor.removeElement(e);
        }
        activity.findViewById(R.id.btn_publish).performClick();
        assertEquals(activity.getString(R.string.msg_template_content_empty), ShadowToast.getTextOfLatestToast());

        // One undo brings back the last removed element, so the template is no longer empty, and
        // publish opens WorkAuditActivity and stores a "template" row in store_res under the event
        // id.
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
        // Each click flips the page's print mode and the button's selected state together.
        toggle.performClick();
        assertTrue(page.isPrintMode() && toggle.isSelected());
        toggle.performClick();
        assertFalse(page.isPrintMode() || toggle.isSelected());
    }

    /** Idles the main looper 100 ms at a time (the save overlay is animated) until the editor starts that screen. */
    private static Intent started(Activity activity, Class<?> screen) throws Exception {
        // Each poll takes the next started intent from the queue, so intents for other screens are
        // consumed and skipped; the one-element array carries the match out of the lambda.
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /**
     * Builds a font resource whose only source is the server's oss/fonts/<name>.ttf; for "hand"
     * that matches the files key fonts/hand.ttf put in the test, while "gone" has no file.
     */
    private ResourceData font(String name) {
        ResourceData font = new ResourceData();
        font.setResId(name);
        font.setType(ResourceData.TYPE_FONT);
        font.setSource(new String[]{server.baseUrl() + "oss/fonts/" + name + ".ttf"});
        font.setStyle("fontName", name);
        return font;
    }

    /**
     * Stores the Typeface on success or the message as a String on error, so the test tells the
     * outcomes apart by type; String.valueOf turns a null message into "null", so the wait still
     * ends.
     */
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

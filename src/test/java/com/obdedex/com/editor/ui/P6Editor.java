/*
 * Shared test helpers that put a journal on the StandInServer, open it in EditorActivity or
 * PagingEditorActivity, seed resource categories, and drive layout and list lookups. Opening goes
 * through the app's local service: the createEvent callback's result is polled, the JSON is set
 * again on the created project and saved, and then the activity is built from that project and
 * tracked in OPENED. Tests must call closeAll afterwards. layout, list, shownPage and find let
 * tests wait until asynchronously filled lists have bound enough rows.
 */
package com.obdedex.com.editor.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the editor's panels: a journal on the server stand-in, opened in the editor. */
public final class P6Editor {
    /**
     * Two elements, a text at index 2 and a paster at index 1, on a 750 by 1334 canvas. Tests that
     * add an element therefore expect a third child. openPages reuses this page with a pageIndex
     * spliced in.
     */
    static final String PAGE = "{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":["
            + "{\"type\":\"text\",\"content\":\"Hello\",\"index\":2,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":60}},"
            + "{\"type\":\"paster\",\"picId\":\"a.png\",\"index\":1,\"style\":{\"left\":0,\"top\":0,\"width\":100,\"height\":100}}]}";
    /** A 2x2 PNG, served as every resource picture. */
    public static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGNwXuD+H4QZYAwASiAIpeeVuW4AAAAASUVORK5CYII=", 0);

    /** The editors opened by a test; closeAll ends them, which releases the editor controller. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    private P6Editor() {
    }

    /**
     * Each controller is paused, stopped and destroyed in turn. A RuntimeException from one is
     * swallowed so the rest still close, and the list is cleared so the next test starts empty.
     */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> c : OPENED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        OPENED.clear();
    }

    /**
     * The controller is recorded before setup, so closeAll can destroy it even if setup or a later
     * wait fails.
     */
    private static <T extends Activity> T opened(org.robolectric.android.controller.ActivityController<T> c) {
        OPENED.add(c);
        return c.setup().get();
    }

    /** A journal created on the server, as the template centre creates one, opened in the editor. */
    public static EditorActivity open(StandInServer server) throws Exception {
        return open(server, false);
    }

    /** As open; an artist's journal (EditorActivity.openArtist) when artist is true. */
    public static EditorActivity open(StandInServer server, boolean artist) throws Exception {
        return open(server, artist, PAGE);
    }

    /** As open, with that page. */
    public static EditorActivity open(StandInServer server, boolean artist, String page) throws Exception {
        ProjectModel model = ProjectService.createNewProject();
        model.setTitle("Trip");
        // The page is wrapped under a data key in the project's JSON.
        model.setJsonData("{\"data\":" + page + "}");
        // Holds either the created ProjectModel or the error message. Any non-null value ends the
        // wait below, and an error then fails the cast to ProjectModel.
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
        // The JSON built above is set again on the returned project before it is saved.
        created.setJsonData(model.getJsonData());
        ApiManager.getLocalService().saveWithUploadData(created);
        // A plain activity serves only as the context for createIntent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity editor = opened(Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.createIntent(from, created).putExtra("isArtist", artist)));
        // Returns only once the editor controller singleton exists and reports ready.
        StandIn.waitFor(() -> EditorController.getInstance() != null && EditorController.getInstance().isReady());
        return editor;
    }

    /**
     * The app's way in: Home's book button opens the template centre, whose blank cell creates a
     * journal on the server and opens it in the editor.
     */
    static EditorActivity openFromHome(StandInServer server) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_WIFI_STATE);
        Activity home = opened(Robolectric.buildActivity(com.obdedex.com.home.HomeActivity.class));
        home.findViewById(com.obdedex.com.R.id.image_book).performClick();
        // Home only requests the template centre; the centre is built here from the recorded
        // intent.
        Activity centre = opened(Robolectric.buildActivity(com.obdedex.com.store.ui.TemplateCenterActivity.class,
                shadowOf(home).getNextStartedActivity()));
        android.support.v7.widget.RecyclerView grid = centre.findViewById(com.obdedex.com.R.id.purchased_template_recylerview);
        StandIn.waitFor(() -> {
            layout(centre);
            return grid.getChildCount() > 0;
        });
        grid.getChildAt(0).performClick();
        AtomicReference<android.content.Intent> next = new AtomicReference<>();
        // The blank cell creates the journal asynchronously, so the next started activity is
        // polled until one appears.
        StandIn.waitFor(() -> {
            next.set(shadowOf(centre).getNextStartedActivity());
            return next.get() != null;
        });
        EditorActivity editor = opened(Robolectric.buildActivity(EditorActivity.class, next.get()));
        StandIn.waitFor(() -> EditorController.getInstance() != null && EditorController.getInstance().isReady());
        return editor;
    }

    /** A journal of three pages, created on the server and opened in the paging editor. */
    public static com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity openPages(StandInServer server) throws Exception {
        ProjectModel model = ProjectService.createNewProject();
        model.setTitle("Diary");
        StringBuilder pages = new StringBuilder();
        // Builds three copies of PAGE joined by commas, each with pageIndex 1, 2 or 3 inserted
        // before canvasSize.
        for (int i = 1; i <= 3; i++) {
            pages.append(i > 1 ? "," : "").append(PAGE.replace("{\"canvasSize\"", "{\"pageIndex\":" + i + ",\"canvasSize\""));
        }
        model.setJsonData("{\"pages\":[" + pages + "]}");
        model.setPageCount(3);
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
        // The page count is set again on the created model along with the JSON.
        created.setPageCount(3);
        ApiManager.getLocalService().saveWithUploadData(created);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike open, this does not wait for the paging controller to be ready; callers wait
        // themselves.
        return opened(Robolectric.buildActivity(com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity.class,
                com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity.createIntent(from, created)));
    }

    static EditorController editor() {
        return EditorController.getInstance();
    }

    /** A resource category with resources of that kind; each resource's picture is served. */
    public static void seed(StandInServer server, String type, String cateName, String... names) {
        // The category id comes fresh from the server.
        seed(server, server.nextId(), type, cateName, names);
    }

    static void seed(StandInServer server, int cateId, String type, String cateName, String... names) {
        JsonObject cate = new JsonObject();
        cate.addProperty("cate_id", cateId);
        cate.addProperty("name", cateName);
        cate.addProperty("type", type);
        // sub_type is the lower-cased category name, and the category and each of its resources
        // share it.
        cate.addProperty("sub_type", cateName.toLowerCase());
        server.table("res_cates").add(cate);
        for (String name : names) {
            // Each resource's picture is served under res/type/name.png with the same PNG bytes.
            // Its res_id is type-name, so seeding photoframe with wood gives photoframe-wood.
            String key = "res/" + type + "/" + name + ".png";
            server.files.put(key, new StandInServer.Raw(200, PNG, "image/png"));
            JsonObject res = new JsonObject();
            res.addProperty("res_id", type + "-" + name);
            res.addProperty("cate_id", cateId);
            res.addProperty("type", type);
            res.addProperty("sub_type", cateName.toLowerCase());
            res.addProperty("name", name);
            JsonArray source = new JsonArray();
            // Both source and preview point at the same file through the server's oss path.
            source.add(server.baseUrl() + "oss/" + key);
            res.add("source", source);
            res.addProperty("preview", server.baseUrl() + "oss/" + key);
            JsonObject styles = new JsonObject();
            styles.addProperty("width", 100);
            styles.addProperty("height", 100);
            res.add("styles", styles);
            server.table("editor_res").add(res);
        }
    }

    /**
     * Opens the panel behind a tab of the editor and waits until the list of its current page
     * shows at least n items; returns that list.
     */
    public static android.support.v7.widget.RecyclerView openPanel(Activity activity, int tab, Class<?> panel, int n)
            throws Exception {
        activity.findViewById(tab).performClick();
        return list(activity, panel, n);
    }

    /**
     * Polls until the fragment tagged with the panel's class name has a view whose first visible
     * RecyclerView has at least n children.
     */
    static android.support.v7.widget.RecyclerView list(Activity activity, Class<?> panel, int n) throws Exception {
        final android.support.v7.widget.RecyclerView[] list = new android.support.v7.widget.RecyclerView[1];
        StandIn.waitFor(() -> {
            layout(activity);
            android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(panel.getName());
            list[0] = f == null || f.getView() == null ? null
                    : find(f.getView(), android.support.v7.widget.RecyclerView.class);
            return list[0] != null && list[0].getChildCount() >= n;
        });
        return list[0];
    }

    /** Lays out the activity's window so lists bind their rows, then idles the main looper. */
    static void layout(Activity activity) {
        // Uses the default height of 1920 with the fixed 1080 width.
        layout(activity, 1920);
    }

    public static void layout(Activity activity, int height) {
        // Idling before and after the measure and layout runs pending posts first, then any work
        // the layout itself posts.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list on the page that a pager shows now, or null. */
    static android.support.v7.widget.RecyclerView shownPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's horizontal scroll is the one in view.
            // While the pager sits between pages, none matches and null is returned.
            if (page.getLeft() == pager.getScrollX()) {
                return find(page, android.support.v7.widget.RecyclerView.class);
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Matching views that are not visible are skipped, but a skipped view group's children are
        // still searched. The search is depth-first in child order.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

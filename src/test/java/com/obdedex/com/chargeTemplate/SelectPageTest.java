package com.obdedex.com.chargeTemplate;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.chargeTemplate.selectTemplate.SelectPageActivity;
import com.obdedex.com.editor.pagingeditor.PagingEditorController;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.pagingeditor.ui.PageOptionMenu;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.store.StoreSession;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The paging editor's "insert page" opens the page picker, whose "my templates" are the ones bought and
 * my own; a blank page or a page of a template is inserted after the current one; a template whose file is damaged
 * inserts nothing and says why. */
@RunWith(RobolectricTestRunner.class)
public class SelectPageTest {

    /**
     * One page of a template file: a 750 by 1334 canvas holding a single text element. A sound
     * file lists this page twice under "pages".
     */
    private static final String PAGE = "{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":[{\"type\":\"text\","
            + "\"content\":\"From template\",\"index\":1,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":60}}]}";
    private StandInServer server;
    /**
     * The signed-in user's id as a string, written as uid into purchase and template rows.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        me = String.valueOf(StandIn.signIn(server, "13800000088").getId());
    }

    @After
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    /** A template of two pages in the store, at a price in cents; its file is damaged unless sound. */
    private JsonObject template(String resId, boolean sound, int price) {
        // The store resource gets two page-image URLs and a json_url. The file at that URL is
        // served with status 200, so a damaged template fails on its body, not on the request. The
        // row is returned so the caller can add fields such as uid.
        JsonArray images = new JsonArray();
        images.add(server.baseUrl() + "tpl/" + resId + "-0.png");
        images.add(server.baseUrl() + "tpl/" + resId + "-1.png");
        JsonObject r = StoreSession.res(server, resId, "template", "Set " + resId, price);
        r.add("images_url", images);
        r.addProperty("featured", 1);
        r.addProperty("json_url", server.baseUrl() + "tpl/" + resId + ".json");
        server.files.put("tpl/" + resId + ".json", new StandInServer.Raw(200, (sound ? "{\"pages\":[" + PAGE + "," + PAGE + "]}"
                : "damaged").getBytes(StandardCharsets.UTF_8), "application/json"));
        return r;
    }

    private SelectPageActivity picker(PagingEditorActivity editor) throws Exception {
        // A one-element array lets the lambda hand the found menu back out, because a lambda can
        // only capture effectively final locals.
        PageOptionMenu[] menu = new PageOptionMenu[1];
        StandIn.waitFor(() -> {
            // The editor is laid out again on every poll so that the page menu can appear in the
            // view tree.
            P6Editor.layout(editor, 900);
            menu[0] = P6Editor.find(editor.getWindow().getDecorView(), PageOptionMenu.class);
            return menu[0] != null;
        });
        menu[0].findViewById(R.id.editor_page_insert).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectPageActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the picker activity is built by hand
        // from it.
        return Robolectric.buildActivity(SelectPageActivity.class, next).setup().get();
    }

    private static RecyclerView grid(SelectPageActivity picker, int id, int count) throws Exception {
        RecyclerView rv = picker.findViewById(id);
        StandIn.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the list takes its natural size.
        // The layout call then creates the child views that findViewByPosition needs.
        rv.measure(0, 0);
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        return rv;
    }

    private static int pages() {
        return ((PagingProjectData) PagingEditorController.getInstance().getDocument()).getPageCount();
    }

    @Test
    public void aBlankPageAndATemplatePageAreInsertedAndADamagedTemplateAddsNone() throws Exception {
        // "my templates": one bought, one of my own; a paid one I have not bought is not mine
        template("p1", true, 600);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("uid", me);
        purchase.addProperty("res_id", "p1");
        server.table("purchases").add(purchase);
        template("p2", false, 0).addProperty("uid", me);
        // p3 costs 800 cents and is not bought. That leaves p1 (bought at 600) and p2 (free, the
        // user's own, damaged file) as the two entries of the picker's top list.
        template("p3", true, 800);
        PagingEditorActivity editor = P6Editor.openPages(server);
        // The editor opens with three pages, and each successful insert below adds one.
        assertEquals(3, pages());

        SelectPageActivity picker = picker(editor);
        grid(picker, R.id.parent_rv, 2);
        // The first entry's grid has three cells: the blank page at position 0, followed by
        // template pages.
        grid(picker, R.id.child_gridview, 3).getLayoutManager().findViewByPosition(0).performClick(); // the blank page
        StandIn.waitFor(picker::isFinishing);
        assertEquals(4, pages());

        picker = picker(editor);
        // The second picker opens on the same three-cell grid. Cell 2 is a template page, which
        // brings the count to five.
        grid(picker, R.id.child_gridview, 3).getLayoutManager().findViewByPosition(2).performClick();
        StandIn.waitFor(picker::isFinishing);
        assertEquals(5, pages());

        SelectPageActivity third = picker(editor);
        // Picking the second entry, p2, replaces the grid with p2's two pages. Picking one of them
        // fetches p2's damaged file.
        grid(third, R.id.parent_rv, 2).getLayoutManager().findViewByPosition(1).performClick();
        grid(third, R.id.child_gridview, 2).getLayoutManager().findViewByPosition(0).performClick();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast()); // the error as the request gave it
        // The failed insert leaves five pages.
        assertEquals(5, pages());
        assertFalse(third.isFinishing());
    }
}

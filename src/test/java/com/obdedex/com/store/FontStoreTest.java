/*
 * Checks the font store against a new server per test, created in setUp and stopped in tearDown.
 * Category rows are made by cate, and font rows by StoreSession.res; a font's cate_id ties it to a
 * category. Each test builds FontListActivity and waits on its tab strip and grid. The purchase
 * test follows the started Intent into FontDetailActivity and checks the purchases table.
 */
package com.obdedex.com.store;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.store.ui.FontDetailActivity;
import com.obdedex.com.store.ui.FontListActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The font store lists the font categories and the fonts of the "中文" one; a free font is taken from its details. */
@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {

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
     * Adds a store_cates row of kind font; its id goes into cate_id, which the font rows point
     * back to.
     */
    private void cate(int id, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("cate_id", id);
        c.addProperty("cate_name", name);
        c.addProperty("kind", "font");
        server.table("store_cates").add(c);
    }

    @Test
    public void categoriesAndTheChineseFontsAreShown() throws Exception {
        cate(7, "中文");
        cate(8, "English");
        // StoreSession.res returns the stored row, so adding cate_id afterwards changes what the
        // server serves.
        StoreSession.res(server, "f1", "font", "Kai", 0).addProperty("cate_id", 7);
        StoreSession.res(server, "f2", "font", "Song", 300).addProperty("cate_id", 7);
        StoreSession.res(server, "f3", "font", "Serif", 0).addProperty("cate_id", 8);

        FontListActivity store = Robolectric.buildActivity(FontListActivity.class).setup().get();
        ViewGroup tabs = store.findViewById(R.id.layout_top);
        RecyclerView grid = store.findViewById(R.id.child_gridview);
        // Waits until both category tabs are built and the first tab's grid holds at least the two
        // fonts of category 7.
        StandIn.waitFor(() -> tabs.getChildCount() == 2 && ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() >= 2);
        // Each tab is a ViewGroup whose first child is its label; 中文 was seeded first and is
        // expected at index 0.
        assertEquals("中文", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

        // Tapping the English tab must reload the grid with only f3.
        tabs.getChildAt(1).performClick();
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 1);
    }

    @Test
    public void aFreeFontIsTakenFromItsDetails() throws Exception {
        StandIn.signIn(server, "13800000095");
        cate(7, "中文");
        StoreSession.res(server, "f1", "font", "Kai", 0).addProperty("cate_id", 7);
        FontListActivity store = Robolectric.buildActivity(FontListActivity.class).setup().get();
        RecyclerView grid = store.findViewById(R.id.child_gridview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 1);
        // Measures the grid and lays it out at 1080 by 4000 so position 0 has a view to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        // The grid opens the details with startActivityForResult, which is why the Intent is read
        // from getNextStartedActivityForResult.
        Intent next = shadowOf(store).getNextStartedActivityForResult().intent;
        FontDetailActivity detail = Robolectric.buildActivity(FontDetailActivity.class, next).setup().get();
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_status) != null);
        detail.findViewById(R.id.btn_status).performClick();
        // Tapping btn_status must add a purchases row; the wait ends once one is there, naming f1.
        StandIn.waitFor(() -> !server.table("purchases").isEmpty());
        assertEquals("f1", server.table("purchases").get(0).get("res_id").getAsString());
    }

    @Test
    public void withoutAChineseCategoryNoFontsLoad() throws Exception {
        cate(8, "English");
        StoreSession.res(server, "f3", "font", "Serif", 0).addProperty("cate_id", 8);
        FontListActivity store = Robolectric.buildActivity(FontListActivity.class).setup().get();
        ViewGroup tabs = store.findViewById(R.id.layout_top);
        StandIn.waitFor(() -> tabs.getChildCount() == 1);
        RecyclerView grid = store.findViewById(R.id.child_gridview);
        // The English tab exists, yet the grid stays empty: with no category named 中文, no first
        // load of fonts happens.
        assertEquals(0, ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount());
    }
}

/*
 * Runs the store tab inside HomeActivity against a new server per test. One template category with
 * two templates is seeded, the tab strip is checked, and the category's grid is opened so its
 * second template can be tapped. The started Intent then builds StoreDetailActivity, whose texts
 * and button are checked while nobody is signed in. childGrid digs through MarketFragment's child
 * fragments to reach the grid, which lives in a nested ChildFragment.
 */
package com.obdedex.com.store;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.store.ui.ChildFragment;
import com.obdedex.com.store.ui.MarketFragment;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab lists the print page and the template categories, a category's
 * templates, and a tap opens the template's details,
 * where a signed-out user is asked to sign in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storeTabShowsCategoriesAndOpensATemplate() throws Exception {
        JsonObject cate = new JsonObject();
        cate.addProperty("cate_id", 3);
        cate.addProperty("cate_name", "Diary");
        cate.addProperty("kind", "template");
        server.table("store_cates").add(cate);
        StoreSession.res(server, "t1", "template", "Spring", 0).addProperty("cate_id", 3);
        // Summer's row is kept so its server id can be compared with the number shown on the
        // details.
        JsonObject summer = StoreSession.res(server, "t2", "template", "Summer", 200);
        summer.addProperty("cate_id", 3);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_store).performClick();
        MyTabLayout tabs = home.findViewById(R.id.addPage_tabLayout);
        // The 打印 tab comes first and one tab follows per category, so Diary is expected at index
        // 1.
        StandIn.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("打印", tabs.getTabAt(0).getText().toString());
        assertEquals("Diary", tabs.getTabAt(1).getText().toString());

        // Selecting the tab creates the ChildFragment. childGrid stays null until that fragment
        // has a view, so the wait checks it before reading the adapter.
        tabs.getTabAt(1).select();
        StandIn.waitFor(() -> childGrid(home) != null
                && ((BaseRecyclerAdapter) childGrid(home).getAdapter()).getDataCount() == 2);
        RecyclerView grid = childGrid(home);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // Position 1 is Summer; the Intent must carry that index as EXTRA_POSITION, where -1 would
        // mean the extra is absent.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra(StoreDetailActivity.EXTRA_POSITION, -1));

        // signed out, "get" on the details asks to sign in and claims nothing
        StoreDetailActivity details = Robolectric.buildActivity(StoreDetailActivity.class, detail).setup().get();
        StandIn.waitFor(() -> details.findViewById(R.id.btn_status) != null);
        // the details read as words of the screen, none as the name of a resource
        assertEquals("商品编号：" + summer.get("id").getAsInt(), text(details, R.id.text_works_id));
        assertEquals("这位画师还没有写简介", text(details, R.id.text_user_content));
        assertEquals("全部作品 0", text(details, R.id.text_user_work_count));
        for (String name : new String[]{"User info", "Detail prev img", "Detail next img", "Declaration", "Infringement complaints"}) {
            assertNull(name, AccountSteps.find(details, name));
        }
        details.findViewById(R.id.btn_status).performClick();
        // With no one signed in, tapping btn_status must show LoginDialog and add nothing to
        // purchases.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(server.table("purchases").isEmpty());
    }

    private static String text(StoreDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Looks only inside MarketFragment's child manager and returns the first ChildFragment that
     * has a view, or null before one exists, which the wait above relies on.
     */
    private static RecyclerView childGrid(HomeActivity home) {
        for (Fragment m : home.getSupportFragmentManager().getFragments()) {
            if (m instanceof MarketFragment) {
                for (Fragment f : m.getChildFragmentManager().getFragments()) {
                    if (f instanceof ChildFragment && f.getView() != null) {
                        return f.getView().findViewById(R.id.recycleView);
                    }
                }
            }
        }
        return null;
    }
}

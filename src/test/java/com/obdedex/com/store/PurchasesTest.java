/*
 * Covers the purchased screens against a new server per test; bought adds purchases rows for the
 * signed-in user's id. The template test goes from HomeActivity's mine page into
 * PurchasedActivity, deletes one template in edit mode and then opens the other. The font test
 * calls BoughtFontRequest's refresh and then loadNextPage, collecting results from their
 * callbacks. The sort test starts FontSortActivity and reads back the order it saves to prefs.
 * PurchaseCache's saved order outlives a test, so the template test clears it in finally.
 */
package com.obdedex.com.store;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.loader.BoughtFontRequest;
import com.obdedex.com.store.loader.PurchaseCache;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.FontSortActivity;
import com.obdedex.com.store.ui.PurchasedActivity;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My bought templates, deleting one in edit mode; my fonts page by page, and reordered by dragging. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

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
     * Links a user id to a res_id, both as strings; uid must equal the signed-in user's id for the
     * row to count as theirs.
     */
    private void bought(String uid, String resId) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("res_id", resId);
        server.table("purchases").add(p);
    }

    @Test
    public void boughtTemplatesAreListedAndOneIsDeletedThenATapOpensTheOneTapped() throws Exception {
        // t3 gets no purchases row, so only t1 and t2 are expected in the list.
        String uid = String.valueOf(StandIn.signIn(server, "13800000094").getId());
        StoreSession.res(server, "t1", "template", "Travel", 0);
        JsonObject study = StoreSession.res(server, "t2", "template", "Study", 500);
        StoreSession.res(server, "t3", "template", "Not mine", 0);
        bought(uid, "t1");
        bought(uid, "t2");

        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_purchased);
        PurchasedActivity purchased = AccountSteps.next(home, PurchasedActivity.class);
        RecyclerView grid = purchased.findViewById(R.id.purchased_template_recylerview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 2);

        // text_choose turns edit mode on; in it a tap selects a template instead of opening it.
        purchased.findViewById(R.id.text_choose).performClick();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // Selects t1 at position 0; delete must remove its purchases row on the server, leaving
        // only t2 there and in the grid.
        grid.getLayoutManager().findViewByPosition(0).performClick();
        purchased.findViewById(R.id.delete_btn).performClick();
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 1);
        assertEquals(1, server.table("purchases").size());
        assertEquals("t2", server.table("purchases").get(0).get("res_id").getAsString());
        try {
            purchased.findViewById(R.id.text_choose).performClick(); // edit mode ends, the order is saved
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 4000);
            // After the delete, position 0 is t2, and with edit mode off the tap starts its
            // details.
            grid.getLayoutManager().findViewByPosition(0).performClick();
            StoreDetailActivity details = Robolectric.buildActivity(StoreDetailActivity.class,
                    shadowOf(purchased).getNextStartedActivity()).setup().get();
            StandIn.waitFor(() -> details.findViewById(R.id.text_works_id) != null);
            // Matching Study's server id proves the tap opened the remaining template, not the
            // deleted one.
            assertEquals("商品编号：" + study.get("id").getAsInt(),
                    ((TextView) details.findViewById(R.id.text_works_id)).getText().toString());
        } finally {
            PurchaseCache.saveTemplates(new ArrayList<StoreDetailModel>()); // no saved order is left for later tests
        }
    }

    @Test
    public void theNextPageOfMyFontsIsAddedAfterTheFirst() throws Exception {
        String uid = String.valueOf(StandIn.signIn(server, "13800000095").getId());
        // 21 bought fonts fill a first page of 20 and leave one for the second page.
        for (int i = 1; i <= 21; i++) {
            StoreSession.res(server, "f" + i, "font", "Font " + i, 0);
            bought(uid, "f" + i);
        }
        BoughtFontRequest mine = new BoughtFontRequest();
        List<ResourceData> first = new ArrayList<>();
        // Results arrive through callbacks, so they are collected into lists and the test waits on
        // their sizes; errors are ignored and would leave the lists short, so the wait is never
        // met.
        mine.refresh(new PagedListLoader.PageCallback<ResourceData>() {
            @Override
            public void onRefresh2(List<ResourceData> dataList) {
                first.addAll(dataList);
            }

            @Override
            public void onRefreshError(String errorMsg, int errorCode) {
            }
        });
        StandIn.waitFor(() -> first.size() == 20);
        List<ResourceData> next = new ArrayList<>();
        // Called only after the first page has arrived, so it asks for the page that follows.
        mine.loadNextPage(new PagedListLoader.NextPageCallback<ResourceData>() {
            @Override
            public void onLoadMore(List<ResourceData> dataList) {
                next.addAll(dataList);
            }

            @Override
            public void onLoadMoreError(String errorMsg, int errorCode) {
            }
        });
        StandIn.waitFor(() -> next.size() == 1); // the 21st, on the second page
        assertEquals("f21", next.get(0).getResId());
    }

    @Test
    public void movedFontsKeepTheirNewOrderWhenTheSortScreenCloses() {
        List<ResourceData> fonts = new ArrayList<>();
        for (String id : new String[]{"f1", "f2", "f3"}) {
            ResourceData f = new ResourceData();
            f.setResId(id);
            fonts.add(f);
        }
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches FontSortActivity with startActivityForResult, hence the Intent is read
        // from getNextStartedActivityForResult.
        FontSortActivity.start("font_order", panel, 7, fonts);
        FontSortActivity sort = Robolectric.buildActivity(FontSortActivity.class,
                shadowOf(panel).getNextStartedActivityForResult().intent).setup().get();
        sort.onItemMove(2, 0); // what the drag helper reports when f3 is dropped first
        // Closing with the back button saves the list under font_order; moving index 2 to 0 shifts
        // the others right, so f1, f2, f3 become f3, f1, f2.
        sort.onBackButtonClicked(null);
        ArrayList<ResourceData> saved = PrefsUtil.getSerializable(sort, "font_order", ArrayList.class);
        assertEquals("f3", saved.get(0).getResId());
        assertEquals("f1", saved.get(1).getResId());
    }
}

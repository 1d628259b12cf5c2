package com.obdedex.com.artist;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import android.support.v7.widget.RecyclerView;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.artist.ui.MoreTemplateActivity;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.artist.ui.WithdrawDetailsActivity;
import com.obdedex.com.artist.ui.WithdrawalRecordActivity;
import com.obdedex.com.store.P9Session;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19, 20, 22, 23 and 27: my works by state, more of one state, deleting a draft, a new template, my withdrawal records. */
@RunWith(RobolectricTestRunner.class)
public class ArtistHomeTest {

    private StandInServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        uid = String.valueOf(StandIn.signIn(server, "13800000091").getId());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void work(String resId, int status) {
        JsonObject r = P9Session.res(server, resId, "template", "Work " + resId, 100);
        r.addProperty("uid", uid);
        r.addProperty("status", status);
    }

    private ArtistHomeActivity openHome() throws Exception {
        return P9Session.artistHome(server);
    }

    @Test
    public void worksAreGroupedByState() throws Exception {
        work("w1", 2);
        work("w2", 2);
        work("w3", 1);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        ListAdapter sections = list.getAdapter();
        // header + sale, review, draft + footer
        assertEquals(5, sections.getCount());
        assertEquals(2, ((ArtistHomeModel) sections.getItem(1)).getCount());
        assertEquals(1, ((ArtistHomeModel) sections.getItem(2)).getCount());
        assertEquals(0, ((ArtistHomeModel) sections.getItem(3)).getCount());
    }

    @Test
    public void moreOfOneStateListsAllItsWorks() throws Exception {
        for (String id : new String[]{"m1", "m2", "m3", "m4"}) work(id, 2);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_load_more).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        MoreTemplateActivity more = Robolectric.buildActivity(MoreTemplateActivity.class, next).setup().get();
        RecyclerView grid = more.findViewById(R.id.more_template_recylerview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 4);
    }

    @Test
    public void aDraftIsDeletedFromItsDetail() throws Exception {
        work("d1", 0);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        GridView drafts = list.getAdapter().getView(3, null, list).findViewById(R.id.my_gridview);
        drafts.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, next).setup().get();
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_delete) != null && detail.findViewById(R.id.btn_delete).isShown());
        detail.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> server.find("store_res", "res_id", "d1") == null);
        StandIn.waitFor(detail::isFinishing);
    }

    @Test
    public void createOpensTheEditorOnANewLocalTemplate() throws Exception {
        ArtistHomeActivity home = openHome();
        StandIn.waitFor(() -> home.findViewById(R.id.artist_home).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_create_template).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isArtist", false));
    }

    @Test
    public void withoutWorksTheEmptyPageShows() throws Exception {
        ArtistHomeActivity home = openHome();
        View empty = home.findViewById(R.id.no_template_view);
        StandIn.waitFor(() -> home.findViewById(R.id.artist_home).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void withdrawalRecordsAreListedAndOpen() throws Exception {
        for (int money : new int[]{10000, 25000}) {
            JsonObject w = new JsonObject();
            w.addProperty("uid", uid);
            w.addProperty("money", money);
            w.addProperty("status", 1);
            w.addProperty("alipay_account", "a@example.com");
            w.addProperty("create_time", "2026-01-05 10:30:00");
            server.table("withdrawals").add(w);
        }
        WithdrawalRecordActivity records = Robolectric.buildActivity(WithdrawalRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.record_listview);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(WithdrawDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}

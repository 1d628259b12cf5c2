/*
 * Robolectric tests drive the artist's home screen against a StandInServer started fresh for each
 * test with a signed-in user. Each test seeds store_res rows owned by that user, then clicks
 * through the home list, the "more" page, a work's detail pages and the editor. Every step reads
 * the intent the previous activity started and builds the next activity from it with Robolectric.
 * The editor controller is kept in a field only so tearDown can pause, stop and destroy it before
 * the server stops. Works of status 2, 1 and 0 land in list positions 1, 2 and 3, as the section
 * counts in the first test show.
 */
package com.obdedex.com.artist;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.obdedex.com.artist.ui.detail.ArtistWorkFragment;
import com.obdedex.com.artist.ui.MoreTemplateActivity;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.artist.ui.WithdrawDetailsActivity;
import com.obdedex.com.artist.ui.WithdrawalRecordActivity;
import com.obdedex.com.store.StoreSession;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works by state, more of one state, deleting or editing a draft, a new template in the editor, my withdrawal records. */
@RunWith(RobolectricTestRunner.class)
public class ArtistHomeTest {

    private StandInServer server;
    /**
     * Kept as a string, so the uid property added to seeded rows is a JSON string, not a number.
     */
    private String uid;
    /**
     * Set only by the tests that open the editor and null in the others, which is why tearDown
     * checks it first.
     */
    private ActivityController<EditorActivity> editor;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The signed-in user's id is what makes the seeded works count as this artist's own.
        uid = String.valueOf(StandIn.signIn(server, "13800000091").getId());
    }

    @After
    public void tearDown() {
        // Taking the editor through its remaining lifecycle keeps it from outliving the test that
        // opened it.
        if (editor != null) {
            editor.pause().stop().destroy();
        }
        // Stopped after the editor is destroyed, so nothing in the teardown above runs against a
        // stopped server.
        server.stop();
    }

    /**
     * Creates a template row through StoreSession.res and then sets its owner and status on the
     * returned object, so that object must be the row the server serves.
     */
    private void work(String resId, int status) {
        JsonObject r = StoreSession.res(server, resId, "template", "Work " + resId, 100);
        r.addProperty("uid", uid);
        r.addProperty("status", status);
    }

    private ArtistHomeActivity openHome() throws Exception {
        return StoreSession.artistHome(server);
    }

    @Test
    public void worksAreGroupedByState() throws Exception {
        // Two works of status 2 and one of status 1, and no drafts, so the draft section is
        // expected to be empty.
        work("w1", 2);
        work("w2", 2);
        work("w3", 1);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        // The list becomes visible once the works have loaded, so its adapter is read only after
        // that.
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        ListAdapter sections = list.getAdapter();
        // header + sale, review, draft + footer
        assertEquals(5, sections.getCount());
        // Position 1 holds the two status-2 works and position 2 the single status-1 work.
        // Position 3 still exists with a count of 0, so an empty section is not dropped.
        assertEquals(2, ((ArtistHomeModel) sections.getItem(1)).getCount());
        assertEquals(1, ((ArtistHomeModel) sections.getItem(2)).getCount());
        assertEquals(0, ((ArtistHomeModel) sections.getItem(3)).getCount());
    }

    @Test
    public void moreOfOneStateListsAllItsWorks() throws Exception {
        // Four works, all of status 2, fall into one section.
        for (String id : new String[]{"m1", "m2", "m3", "m4"}) work(id, 2);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // getView with a null convertView builds that section's row afresh, and its load-more view
        // is clicked directly without the list being laid out.
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_load_more).performClick();
        // The home screen opens the more page for a result, so the intent is read from the
        // for-result queue.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        MoreTemplateActivity more = Robolectric.buildActivity(MoreTemplateActivity.class, next).setup().get();
        RecyclerView grid = more.findViewById(R.id.more_template_recylerview);
        // Passes once the grid's adapter holds all four works of that state.
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 4);
    }

    @Test
    public void aDraftIsDeletedFromItsDetail() throws Exception {
        // Status 0 makes this work a draft, which lands in position 3.
        work("d1", 0);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Position 3 is the draft section, whose row carries its own grid of works.
        GridView drafts = list.getAdapter().getView(3, null, list).findViewById(R.id.my_gridview);
        // Clicks the first draft, with no view and an id of 0.
        drafts.performItemClick(null, 0, 0);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, next).setup().get();
        // The delete button may not exist until the detail has loaded, so it is null-checked
        // before isShown is read.
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_delete) != null && detail.findViewById(R.id.btn_delete).isShown());
        detail.findViewById(R.id.btn_delete).performClick();
        // The latest dialog is the one opened by the delete button, and its button2 confirms the
        // deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // The deletion must reach the server: the poll ends only when no store_res row with this
        // res_id remains.
        StandIn.waitFor(() -> server.find("store_res", "res_id", "d1") == null);
        // After deleting, the detail screen finishes itself.
        StandIn.waitFor(detail::isFinishing);
    }

    @Test
    public void createOpensTheEditorOnANewLocalTemplate() throws Exception {
        ArtistHomeActivity home = openHome();
        // With no works seeded, the wait ends when the artist_home view is shown.
        StandIn.waitFor(() -> home.findViewById(R.id.artist_home).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_create_template).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to false here, so the assertion passes only if the home screen set
        // isArtist to true.
        assertTrue(next.getBooleanExtra("isArtist", false));
        // the editor finds the new template's data and stays open
        editor = Robolectric.buildActivity(EditorActivity.class, next).setup();
        assertFalse(editor.get().isFinishing());
    }

    /** The draft page of that work in the details pager, once drawn. */
    private static View draftPage(StoreDetailActivity detail, String resId) throws Exception {
        // A one-element array lets the polling lambda hand back the view, since a lambda can only
        // capture effectively final locals.
        View[] page = new View[1];
        StandIn.waitFor(() -> {
            // Every poll scans all current fragments, because a page counts only once its fragment
            // has a view and holds this resId.
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof ArtistWorkFragment && f.getView() != null
                        && resId.equals(((ArtistWorkFragment) f).getDetailModel().getResId())) page[0] = f.getView();
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void aOnePageDraftIsEditedInTheEditorAndAPagedOneIsNot() throws Exception {
        // d3 is seeded first and given two pages. d2 is seeded second and keeps a single page.
        work("d3", 0);
        server.find("store_res", "res_id", "d3").addProperty("pages", 2);
        work("d2", 0);
        // json_url points at a file served by the same server, so the editor can fetch d2's page
        // data.
        server.find("store_res", "res_id", "d2").addProperty("json_url", server.baseUrl() + "tpl/d2.json");
        // The template holds one text element on a 750 by 1334 canvas; that single element is what
        // the editor's page is expected to contain at the end.
        server.files.put("tpl/d2.json", new StandInServer.Raw(200, ("{\"data\":{\"canvasSize\":{\"width\":750,\"height\":1334},"
                + "\"content\":[{\"type\":\"text\",\"content\":\"Draft\",\"index\":1,\"style\":{\"left\":10,\"top\":20,"
                + "\"width\":300,\"height\":60}}]}}").getBytes(StandardCharsets.UTF_8), "application/json"));
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The first item in the draft grid opens the detail pager holding the drafts, and each
        // page is then looked up by its resId.
        GridView drafts = list.getAdapter().getView(3, null, list).findViewById(R.id.my_gridview);
        drafts.performItemClick(null, 0, 0);
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(detail).clearNextStartedActivities(); // only what the details start is read below

        // a draft of several pages is not edited here
        draftPage(detail, "d3").findViewById(R.id.btn_edit).performClick();
        // The multi-page draft shows this toast instead of opening anything.
        assertEquals("当前版本不支持多页模板编辑", ShadowToast.getTextOfLatestToast());
        // Nothing is started, because the started-activity queue was cleared just after the detail
        // was built.
        assertNull(shadowOf(detail).peekNextStartedActivityForResult());

        ((ViewPager) detail.findViewById(R.id.detail_viewpager)).setCurrentItem(1);
        draftPage(detail, "d2").findViewById(R.id.btn_edit).performClick();
        // The editor is not started at once on the tap, so the test polls until an intent is
        // queued.
        StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // the editor finds the draft's page and stays open
        editor = Robolectric.buildActivity(EditorActivity.class, next).setup();
        assertFalse(editor.get().isFinishing());
        // EditorController is reached through getInstance and may be null until the editor has
        // built it, so the wait checks for null before asking isReady.
        StandIn.waitFor(() -> EditorController.getInstance() != null && EditorController.getInstance().isReady());
        // The page's single child is the one text element served in d2.json.
        assertEquals(1, EditorController.getInstance().getPage().getChildren().size());
    }

    @Test
    public void withoutWorksTheEmptyPageShows() throws Exception {
        ArtistHomeActivity home = openHome();
        // The empty view is fetched before the wait, and its visibility is read once the home
        // layout shows.
        View empty = home.findViewById(R.id.no_template_view);
        StandIn.waitFor(() -> home.findViewById(R.id.artist_home).getVisibility() == View.VISIBLE);
        // With no works at all, the empty view is what becomes visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void withdrawalRecordsAreListedAndOpen() throws Exception {
        // Two withdrawal rows of the signed-in user with status 1 are written straight into the
        // server's withdrawals table.
        for (int money : new int[]{10000, 25000}) {
            JsonObject w = new JsonObject();
            w.addProperty("uid", uid);
            w.addProperty("money", money);
            w.addProperty("status", 1);
            w.addProperty("alipay_account", "a@example.com");
            w.addProperty("create_time", "2026-01-05 10:30:00");
            server.table("withdrawals").add(w);
        }
        // The records screen is built without an intent, so it loads the signed-in user's records
        // by itself.
        WithdrawalRecordActivity records = Robolectric.buildActivity(WithdrawalRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.record_listview);
        // The adapter may be unset until the first load finishes, so it is null-checked before its
        // count is read.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // Clicks the row at position 1, with no view.
        list.performItemClick(null, 1, 1);
        // The details screen is started without a result, so the plain started-activity queue is
        // read.
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(WithdrawDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}

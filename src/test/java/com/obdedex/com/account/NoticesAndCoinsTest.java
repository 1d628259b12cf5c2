/*
 * Checks notices, my collection, recharge and the task centre, each test signed in against a fresh
 * StandInServer. The row helper puts rows into server tables, and the screens then load them. An
 * h5 notice opens WebViewActivity and is marked read; picking a recharge option leaves an unpaid
 * order; the task centre loads its URL; and a collected journal appears in the collection list.
 */
package com.obdedex.com.account;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Notices and my collection (nothing opens them any more: started directly); recharge and tasks from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticesAndCoinsTest {
    private StandInServer server;
    private int me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        me = StandIn.signIn(server, "13800007001").getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes alternating keys and values and stores each value as a string through String.valueOf,
     * so 6 is stored as "6". An odd count fails with an index error on the missing value. The id
     * comes from server.nextId.
     */
    private JsonObject row(String table, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", server.nextId());
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        server.table(table).add(o);
        return o;
    }

    @Test
    public void noticesAreListedAndAnH5NoticeOpensItsPageAndIsRead() throws Exception {
        // The h5 notice's url points at a page on the StandInServer itself.
        JsonObject h5 = row("notices", "uid", me, "title", "New stickers", "type", "h5_url", "url", server.baseUrl() + "page");
        row("notices", "uid", me, "title", "Summer templates", "type", "collection");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        AccountSteps.waitShows(notices, "New stickers");
        AccountSteps.waitShows(notices, "Summer templates");
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // The item at position 0 must be the h5 notice, since clicking it has to start
        // WebViewActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AccountSteps.next(notices, WebViewActivity.class);
        // Opening the notice must mark it read on the server, seen as a read property appearing on
        // the h5 row.
        StandIn.waitFor(() -> h5.has("read"));
    }

    @Test
    public void aRechargeIsOrderedAndLeftUnpaid() throws Exception {
        // Two options are added; position 1 in the list must be the second, the 30 option.
        row("recharge_settings", "money", 6, "gold", 60, "show_money", "6.00");
        JsonObject setting = row("recharge_settings", "money", 30, "gold", 300, "show_money", "30.00");
        HomeActivity home = AccountSteps.mine();
        // The coin text is awaited so that the user's data has loaded before the coin view is
        // tapped.
        AccountSteps.waitShows(home, "金币：0");
        AccountSteps.tap(home, R.id.textCoin);
        RechargeActivity recharge = AccountSteps.next(home, RechargeActivity.class);
        RecyclerView list = recharge.findViewById(R.id.recyclerView);
        // The list fills and lays out after the screen starts, so the test waits for both a count
        // of two and a bound holder at position 1.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After the failed-payment toast, the order that the server recorded must stay unpaid and
        // belong to the signed-in user.
        StandIn.waitFor(() -> ShadowToast.showedToast(recharge.getString(R.string.msg_pay_failed)));
        // The order is looked up by recharge_id equal to the 30 option's id, which shows which
        // option was picked.
        JsonObject order = server.find("recharges", "recharge_id", setting.get("id").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals(String.valueOf(me), order.get("uid").getAsString());
    }

    @Test
    public void theTaskCentreOpensFromTheMineTab() {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_task_center);
        // The task centre's WebView must be loading exactly this URL.
        TaskCenterActivity tasks = AccountSteps.next(home, TaskCenterActivity.class);
        assertEquals("http://www.app.example", ((WebView) tasks.findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void myCollectionListsTheJournalsICollected() throws Exception {
        // A comment_likes row with target collect:4242 marks event 4242 as collected by the
        // signed-in user, even though the event belongs to uid 1.
        row("events", "event_id", 4242, "uid", 1, "title", "Trip");
        row("comment_likes", "uid", me, "target", "collect:4242");
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView list = collection.findViewById(R.id.recyclerView);
        // The adapter is null until the list is set up. A data count of 1 means only this journal
        // was loaded, and its event id must be 4242.
        StandIn.waitFor(() -> list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 1);
        assertEquals("4242", ((ProjectModel) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0)).getEventId());
    }
}

/*
 * Exercises MyOrderListActivity against the server from StandIn.start(). Each test seeds rows
 * straight into the server's print_orders table for the user signed in during setUp, then reaches
 * the list from the Mine tab through AccountSteps. The seeded JsonObjects are the server's own
 * rows, so the tests read the app's status changes directly from them. A RecyclerView creates no
 * row views until it has data and has been measured and laid out. The list tests therefore do both
 * by hand before looking up a row by position.
 */
package com.obdedex.com.print;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.print.order.ui.MyOrderListActivity;
import com.obdedex.com.print.order.ui.OrderDetailActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home -> Mine -> orders: my print orders, cancelling an unpaid one, and one order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private StandInServer server;
    /**
     * Id of the user signed in during setUp; it goes into each seeded order so that the list
     * returns the order.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        uid = String.valueOf(StandIn.signIn(server, "13800000095").getId());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds an order owned by uid. A price of 4800 with amount 1 is displayed as ¥48.0, so the
     * price is in hundredths of the displayed unit.
     */
    private JsonObject order(String id, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("uid", uid);
        o.addProperty("title", "Book " + id);
        o.addProperty("status", status);
        o.addProperty("amount", 1);
        o.addProperty("price", 4800);
        server.table("print_orders").add(o);
        return o;
    }

    /**
     * Opens Home, taps the print orders entry under Mine and builds the activity that entry
     * started as MyOrderListActivity.
     */
    private static MyOrderListActivity open() {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_order_print);
        return AccountSteps.next(home, MyOrderListActivity.class);
    }

    @Test
    public void ordersAreListedAndAnUnpaidOneIsCancelled() throws Exception {
        JsonObject unpaid = order("A1", 1);
        JsonObject shipped = order("B2", 3);
        MyOrderListActivity list = open();
        RecyclerView rv = list.findViewById(R.id.recycleView);
        // The list loads asynchronously, so the test waits until both seeded orders are in the
        // adapter.
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) rv.getAdapter()).getDataCount() >= 2);
        // Without this manual measure and layout the RecyclerView has no row views, and
        // findViewByPosition would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);

        // Position 0 holds the unpaid order A1, the one that offers cancel.
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("待付款", ((TextView) first.findViewById(R.id.text_status)).getText().toString());
        assertEquals("¥48.0", ((TextView) first.findViewById(R.id.text_money)).getText().toString());
        first.findViewById(R.id.text_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Tapping button2 of the dialog cancels the order, and the wait checks that the server
        // row's status becomes 5.
        confirm.findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> unpaid.get("status").getAsInt() == 5);
        // Only the cancelled order changes; the shipped order keeps status 3.
        assertEquals(3, shipped.get("status").getAsInt());

        // A tap on the row itself starts OrderDetailActivity.
        first.performClick();
        assertEquals(OrderDetailActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingAListWithoutOrdersEndsTheRefresh() throws Exception {
        MyOrderListActivity list = open();
        XSwipeRefreshLayout pull = list.findViewById(R.id.refresh_layout);
        // what a pull does: the spinner shows and the list reloads
        pull.setRefreshing(true);
        list.onRefresh();
        // With no orders the reload still ends the refresh, and the empty layout is shown.
        StandIn.waitFor(() -> !pull.isRefreshing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void aShippedOrderCannotBeCancelled() throws Exception {
        JsonObject shipped = order("C3", 3);
        // only an unpaid order (status 1) offers cancel; a shipped one (3) offers confirm receipt
        MyOrderListActivity list = open();
        RecyclerView rv = list.findViewById(R.id.recycleView);
        // The single seeded order is awaited before the list is laid out.
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) rv.getAdapter()).getDataCount() >= 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals(View.GONE, row.findViewById(R.id.text_cancel).getVisibility());
        // The shipped row offers text_comfirm instead of cancel, and showing it does not change
        // the row's status.
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_comfirm).getVisibility());
        assertEquals(3, shipped.get("status").getAsInt());
    }
}

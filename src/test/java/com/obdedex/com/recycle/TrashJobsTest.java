/*
 * Robolectric tests that drive the journal trash screen against a local server whose "events"
 * table is seeded before each test. Each test reaches the trash through the same Mine-tab entry
 * point, waits for the asynchronous load, then taps rows and buttons. Pass or fail is read from
 * the server's rows, from toasts, from dialogs and from started intents. The server, the signed-in
 * user id and ApiManager's static state are created in setUp and torn down after every test, so
 * tests share nothing.
 */
package com.obdedex.com.recycle;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.recycle.view.EventTrashActivity;
import com.obdedex.com.recycle.view.RecycledEventPreviewActivity;
import com.obdedex.com.schedule.ScheduleViews;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From Home's Mine tab: the trash lists my deleted journals, restores and deletes them, and previews one. */
@RunWith(RobolectricTestRunner.class)
public class TrashJobsTest {

    /**
     * Started fresh for each test; the tests read its "events" rows directly to check what the
     * screen changed.
     */
    private StandInServer server;
    /**
     * Kept as a string because deleted() stores the owner as a string "uid" property, the same as
     * the foreign row's "999".
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        uid = String.valueOf(StandIn.signIn(server, "13800000803").getId());
        // Two deleted rows owned by the signed-in user, inserted in this order; the preview test
        // relies on "Picnic" being the second row shown.
        deleted("t1", uid, "Rainy day");
        deleted("t2", uid, "Picnic");
        // A deleted row owned by another user; it must never be listed and must survive the
        // permanent delete.
        deleted("t3", "999", "Not mine");
    }

    @After
    public void tearDown() {
        // ApiManager is reached statically by every test, so it is released last, after the
        // screens are closed and the server is stopped.
        ScheduleViews.closeAll();
        server.stop();
        ApiManager.release();
    }

    private JsonObject deleted(String id, String owner, String title) {
        JsonObject e = new JsonObject();
        e.addProperty("event_id", id);
        e.addProperty("uid", owner);
        e.addProperty("title", title);
        e.addProperty("deleted", true);
        server.table("events").add(e);
        return e;
    }

    /**
     * Counts only data rows, so waits compare against the number of journals. For example, an
     * adapter count of 3 with one header gives 2; it returns -1 while no adapter is set, which
     * keeps a wait polling.
     */
    private static int items(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myDeletedJournalsAreListedRestoredAndDeletedForGood() throws Exception {
        EventTrashActivity trash = ScheduleViews.fromMine(R.id.text_recycle, EventTrashActivity.class);
        StickyListHeadersListView sticky = trash.findViewById(R.id.headerList);
        ListView list = sticky.getWrappedList();
        // The list fills asynchronously, so the test waits for exactly the user's two rows and not
        // the foreign one.
        StandIn.waitFor(() -> items(list) == 2);
        // ListView creates its row views only during layout. Without a measure and layout pass,
        // getChildAt returns no row to click or read, and the 4000-pixel height leaves room for
        // every row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        String shown = ScheduleViews.texts(list);
        assertTrue(shown, shown.contains("Rainy day") && shown.contains("Picnic") && !shown.contains("Not mine"));

        CompoundButton choose = trash.findViewById(R.id.text_choose);
        choose.performClick();
        // Adapter position of the first data row, which sits after any header views; it matches
        // the child index only because the list is laid out from its top.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        trash.findViewById(R.id.btnRestore).performClick();
        // The restore is checked on the server first ("deleted" turns false for t1), then the list
        // must reload down to one row.
        StandIn.waitFor(() -> !server.find("events", "event_id", "t1").get("deleted").getAsBoolean());
        StandIn.waitFor(() -> items(list) == 1);

        // Selection mode may have ended after the restore; clicking an already checked toggle
        // would switch it off, so it is only clicked when unchecked.
        if (!choose.isChecked()) {
            choose.performClick();
        }
        // The list was reloaded with one row, so it is laid out again before its first child is
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.performItemClick(list.getChildAt(first), first, 0);
        trash.findViewById(R.id.btnDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete needs confirming: the button in the latest dialog whose text matches the
        // confirm string is clicked.
        ScheduleViews.withText(confirm.getWindow().getDecorView(), trash.getString(R.string.text_comfirm_dele)).performClick();
        StandIn.waitFor(() -> server.find("events", "event_id", "t2") == null);
        assertNull(server.find("events", "event_id", "t2"));
        assertFalse(server.find("events", "event_id", "t3") == null);
        // Of the three seeded rows, t2 is removed for good, leaving restored t1 and the foreign
        // t3, so 3 - 1 = 2.
        assertEquals(2, server.table("events").size());
    }

    @Test
    public void aTappedJournalIsPreviewedAndRestoredThere() throws Exception {
        EventTrashActivity trash = ScheduleViews.fromMine(R.id.text_recycle, EventTrashActivity.class);
        ListView list = ((StickyListHeadersListView) trash.findViewById(R.id.headerList)).getWrappedList();
        StandIn.waitFor(() -> items(list) == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Position of the second data row (Picnic); the id argument 1 is its zero-based data
        // index.
        int second = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getChildAt(second), second, 1);
        // Tapping a row in normal mode starts the preview screen instead of selecting the row; the
        // intent is captured and started by hand.
        Intent preview = shadowOf(trash).getNextStartedActivity();
        assertEquals(RecycledEventPreviewActivity.class.getName(), preview.getComponent().getClassName());

        RecycledEventPreviewActivity screen = Robolectric.buildActivity(RecycledEventPreviewActivity.class, preview).setup().get();
        assertEquals("Picnic", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        screen.findViewById(R.id.btnRestore).performClick();
        StandIn.waitFor(() -> !server.find("events", "event_id", "t2").get("deleted").getAsBoolean());
        // Restoring from the preview touches only the previewed journal, so t1 stays deleted.
        assertTrue(server.find("events", "event_id", "t1").get("deleted").getAsBoolean());
    }

    @Test
    public void signedOutTheTrashAsksForASignInAndStaysShut() {
        ApiManager.getUserSession().logout();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_mine).performClick();
        ((android.view.View) home.findViewById(R.id.layout_profile).getParent()).findViewById(R.id.text_recycle).performClick();
        // The main looper is drained so that any posted work, such as showing the sign-in dialog,
        // runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        // No activity may start while signed out.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aTrashThatFailsToLoadSaysSoAndOffersNoSelection() throws Exception {
        server.stop(); // the server is out of reach
        EventTrashActivity trash = ScheduleViews.fromMine(R.id.text_recycle, EventTrashActivity.class);
        // The load fails because the server is stopped, and the screen reports it by toast; the
        // wait polls until that text appears.
        StandIn.waitFor(() -> "加载失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.GONE, trash.findViewById(R.id.text_choose).getVisibility());
    }
}

package com.obdedex.com.book;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.dialog.BookShareDialog;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.cover.BookCoverFragment;
import com.obdedex.com.myevents.cover.NewCoverFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A cover's share button on Home copies the book's link; a book without one says so. */
@RunWith(RobolectricTestRunner.class)
public class BookShareTest {

    /**
     * Started fresh in setUp for each test and used by book(), which writes rows into the server's
     * tables.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        ScheduleViews.closeAll();
        server.stop();
        ApiManager.release();
    }

    /**
     * Adds one row to the server's books table for user uid. is_default is 1 only for id 7, so
     * "Trip" below is the default book and "Notes" is not. Gson stores a null url as a JSON null,
     * which is how "Notes" ends up with no link.
     */
    private void book(int uid, int id, String title, String url) {
        JsonObject b = new JsonObject();
        b.addProperty("uid", uid);
        b.addProperty("book_id", id);
        b.addProperty("title", title);
        b.addProperty("is_default", id == 7 ? 1 : 0);
        b.addProperty("share_url", url);
        server.table("books").add(b);
    }

    /** The book covers on Home's first tab. */
    private static List<BookCoverFragment> covers(HomeActivity home) {
        List<BookCoverFragment> out = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewCoverFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    // Covers whose view is not created yet are left out, because the test clicks
                    // inside each cover's view.
                    if (c instanceof BookCoverFragment && c.getView() != null) {
                        out.add((BookCoverFragment) c);
                    }
                }
            }
        }
        return out;
    }

    @Test
    public void theCoversShareButtonCopiesTheBooksLinkOrToastsWithoutOne() throws Exception {
        int me = StandIn.signIn(server, "13800000808").getId();
        book(me, 7, "Trip", "http://share.example/book/7");
        book(me, 8, "Notes", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls until at least two covers have views, since the list can be short while Home is
        // still loading.
        StandIn.waitFor(() -> covers(home).size() >= 2);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);

        List<String> shared = new ArrayList<>();
        for (BookCoverFragment cover : covers(home)) {
            // The branch below goes by the book's title rather than cover order, so the check does
            // not depend on which cover comes first.
            Book book = cover.getArguments().getParcelable("book");
            cover.getView().findViewById(R.id.cover_setting).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof BookShareDialog);
            dialog.findViewById(R.id.btnShareLink).performClick();
            if ("Trip".equals(book.getTitle())) {
                assertEquals("http://share.example/book/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                assertFalse(dialog.isShowing());
            } else {
                assertEquals(home.getString(R.string.msg_copy_link_failed), ShadowToast.getTextOfLatestToast());
            }
            shared.add(book.getTitle());
        }
        // Both titles must have been visited, which shows neither book was skipped; the list
        // itself is printed as the failure message.
        assertTrue(shared.toString(), shared.contains("Trip") && shared.contains("Notes"));
    }
}

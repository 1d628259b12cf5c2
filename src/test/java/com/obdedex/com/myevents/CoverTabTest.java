/*
 * Checks that the cover tab's pager fills from the server. Each test starts a fresh StandInServer
 * before it runs and stops it afterwards. The test signs a user in, seeds book rows owned by that
 * user into the server's books table, and then mounts NewCoverFragment in a plain host screen. The
 * pager must reach four pages: the two seeded books followed by the two new-book tiles.
 */
package com.obdedex.com.myevents;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.myevents.cover.NewCoverFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's cover tab lists the user's books from the server, then the two "new book" tiles. */
@RunWith(RobolectricTestRunner.class)
public class CoverTabTest {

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
     * Adds a personal book row, since is_share_book is 0. The uid is copied from the user's server
     * row, which ties the book to that user, and isDefault is stored as the 0 or 1 given.
     */
    private void book(JsonObject me, int id, String title, int isDefault) {
        JsonObject b = new JsonObject();
        b.addProperty("book_id", id);
        b.addProperty("uid", me.get("id").getAsInt());
        b.addProperty("title", title);
        b.addProperty("is_default", isDefault);
        b.addProperty("is_share_book", 0);
        server.table("books").add(b);
    }

    @Test
    public void booksOfTheUserAreOnTheCoverTab() throws Exception {
        StandIn.signIn(server, "13800000705");
        JsonObject me = EventsSession.me(server);
        // Diary is marked as the default book and Trips is not.
        book(me, 31, "Diary", 1);
        book(me, 32, "Trips", 0);
        // the home screen's first tab (HomeActivity.setupPages)
        AppCompatActivity home = EventsSession.host();
        // commitNow attaches the fragment synchronously, so its view exists before polling starts.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewCoverFragment()).commitNow();
        // Books load asynchronously, so the test polls until the pager has an adapter holding 2
        // books + 2 tiles = 4 pages.
        StandIn.waitFor(() -> {
            ViewPager covers = home.findViewById(R.id.viewPager);
            return covers != null && covers.getAdapter() != null && covers.getAdapter().getCount() == 4;
        });
    }
}

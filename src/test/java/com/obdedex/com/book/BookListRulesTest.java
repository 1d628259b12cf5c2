/*
 * BookManager.downloadBooks fetches the signed-in user's books from StandInServer into local
 * storage. The test checks that only the user's own books are kept, that a book removed on the
 * server disappears locally, that the limit sent with the list is stored, and that signed out the
 * download ends in ERROR.
 */
package com.obdedex.com.book;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** My book list follows the server's, with its limit; signed out, the refresh fails. */
@RunWith(RobolectricTestRunner.class)
public class BookListRulesTest {

    private StandInServer server;
    private int me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        me = StandIn.signIn(server, "13800000807").getId();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiManager.release();
    }

    private JsonObject book(int uid, int id, String title) {
        JsonObject b = new JsonObject();
        b.addProperty("uid", uid);
        b.addProperty("book_id", id);
        b.addProperty("title", title);
        server.table("books").add(b);
        return b;
    }

    @Test
    public void theLocalBookListFollowsTheServer() throws Exception {
        book(me, 1, "Diary");
        JsonObject travel = book(me, 2, "Travel");
        // A book of another uid is not stored, so the local count is 2.
        book(4242, 3, "Someone else's");
        BookManager.downloadBooks();
        // downloadStatus returns to IDLE once a download has finished.
        StandIn.waitFor(() -> BookManager.downloadStatus == BookManager.IDLE && BookManager.countAllBooks() == 2);
        assertEquals(10, BookManager.getMaxBookNum()); // the limit the server sends with the list

        // Removing the row from the server's table is enough for the next download to drop Travel
        // locally.
        server.table("books").remove(travel);
        Thread.sleep(1100); // downloads are at most one a second
        BookManager.downloadBooks();
        StandIn.waitFor(() -> BookManager.downloadStatus == BookManager.IDLE && BookManager.countAllBooks() == 1);
        assertEquals("Diary", BookManager.queryBooks(false).get(0).getTitle());

        // Signed out, the third download ends in ERROR rather than IDLE.
        ApiManager.getUserSession().logout();
        Thread.sleep(1100);
        BookManager.downloadBooks();
        StandIn.waitFor(() -> BookManager.downloadStatus == BookManager.ERROR);
    }
}

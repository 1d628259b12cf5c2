/*
 * Drives a book's journal list, search and preview screens through UI events against the StandIn
 * server. Helpers seed the server's books, events and likes tables. A ShareBook is built from the
 * same JSON row, parsed with the app's Gson, so the screen and the server agree on ids. Each
 * screen is opened by clicking or starting it from the previous one, and EventsSession.open then
 * builds it from the recorded intent. Assertions poll until asynchronous loads finish. Sign-in
 * always comes before seeding, because the rows take the signed-in user's id.
 */
package com.obdedex.com.myevents;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

/** A shared book's journals listed, searched by title and previewed with their counts. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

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
     * Every journal row goes into shared book 9 and book 1 with one fixed mark time, so journals
     * differ only by id and title. The row is returned so a caller can change it further.
     */
    private JsonObject journal(JsonObject me, String id, String title) {
        JsonObject e = new JsonObject();
        e.addProperty("event_id", id);
        e.addProperty("uid", me.get("id").getAsInt());
        e.addProperty("share_book_id", 9);
        e.addProperty("book_id", 1);
        e.addProperty("title", title);
        e.addProperty("mark_time", "2024-05-01 10:00:00");
        server.table("events").add(e);
        return e;
    }

    /** My shared book "Class of 24" (id 9), as the server keeps it. */
    private JsonObject sharedBook(JsonObject me) {
        // The signed-in user is both owner and admin of the row, and is_share_book 1 marks it as
        // shared.
        JsonObject row = new JsonObject();
        row.addProperty("book_id", 9);
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("admin_uid", me.get("id").getAsInt());
        row.addProperty("is_share_book", 1);
        row.addProperty("title", "Class of 24");
        server.table("books").add(row);
        return row;
    }

    @Test
    public void sharedBookJournalsAreListedSearchedAndPreviewed() throws Exception {
        StandIn.signIn(server, "13800000706");
        JsonObject me = EventsSession.me(server);
        JsonObject row = sharedBook(me);
        // Privacy is set on the row after it is created. The ShareBook below is parsed from this
        // row, so it carries the same value.
        row.addProperty("share_privacy", 1);
        journal(me, "e1", "Paris trip");
        journal(me, "e2", "Rome trip");
        // A single like for e2, which the preview must later show as a like count of 1.
        JsonObject like = new JsonObject();
        like.addProperty("event_id", "e2");
        server.table("likes").add(like);
        // The ShareBook wraps a Book parsed from the same row, together with the user's id.
        Book book = new ShareBook(GsonProvider.getGson().fromJson(row.toString(), Book.class), me.get("id").getAsInt());

        AppCompatActivity host = EventsSession.host();
        MyNewEventActivity.start(host, book);
        MyNewEventActivity journals = EventsSession.open(host, MyNewEventActivity.class);
        RecyclerView cards = journals.findViewById(R.id.recycle_list);
        // the shared book's message header, then its two journals
        StandIn.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);

        journals.findViewById(R.id.search).performClick();
        SearchEventActivity search = EventsSession.open(journals, SearchEventActivity.class);
        EditText words = search.findViewById(R.id.edit_search);
        // The search runs on a dispatched Enter key-up. The test expects the lowercase query to
        // match only "Rome trip", so the result count must become 1.
        words.setText("rome");
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StickyListHeadersListView found = search.findViewById(R.id.list_find_mori);
        StandIn.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);

        // Item clicks go to the wrapped ListView, and position 0 is the only match.
        found.getWrappedList().performItemClick(null, 0, 0);
        EventPreviewActivity preview = EventsSession.open(search, EventPreviewActivity.class);
        // The like count arrives asynchronously, so the test waits until it reads 1 before
        // checking the title.
        StandIn.waitFor(() -> {
            TextView likes = preview.findViewById(R.id.text_like_num);
            return likes != null && "1".contentEquals(likes.getText());
        });
        assertEquals("Rome trip", ((TextView) preview.findViewById(R.id.text_title)).getText().toString());
    }

    /** Opened signed out, the journals screen asks for a sign-in and then lists the book's journals. */
    @Test
    public void journalsOpenedSignedOutListTheBookAfterSigningIn() throws Exception {
        // Signing in here only creates the user row and gives its id; the session is ended before
        // the screen opens.
        StandIn.signIn(server, "13800000708");
        JsonObject me = EventsSession.me(server);
        JsonObject row = sharedBook(me);
        journal(me, "e1", "Paris trip");
        Book book = new ShareBook(GsonProvider.getGson().fromJson(row.toString(), Book.class), me.get("id").getAsInt());
        ApiManager.getUserSession().logout();

        AppCompatActivity host = EventsSession.host();
        MyNewEventActivity.start(host, book);
        MyNewEventActivity journals = EventsSession.open(host, MyNewEventActivity.class);
        // The screen was opened signed out, so the latest dialog is the sign-in prompt.
        // StandIn.signIn completes it with the same user, after which the list must load.
        StandIn.signIn(server, ShadowDialog.getLatestDialog(), "13800000708");
        // the shared book's message header, then its journal
        StandIn.waitFor(() -> {
            // The list is looked up on every poll and may be null until the sign-in has gone
            // through.
            RecyclerView cards = journals.findViewById(R.id.recycle_list);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2;
        });
    }

    @Test
    public void searchWithoutMatchShowsNoResult() throws Exception {
        StandIn.signIn(server, "13800000707");
        JsonObject me = EventsSession.me(server);
        // A bare Book with only an id and an owner. No events are seeded, so the search cannot
        // match anything.
        Book book = new Book();
        book.setBookId(3);
        book.setUid(me.get("id").getAsInt());
        AppCompatActivity host = EventsSession.host();
        // Started with a direct intent carrying the book under the "book" extra, rather than
        // through the list's search button.
        host.startActivity(new android.content.Intent(host, SearchEventActivity.class).putExtra("book", book));
        SearchEventActivity search = EventsSession.open(host, SearchEventActivity.class);
        EditText words = search.findViewById(R.id.edit_search);
        words.setText("nothing");
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.waitFor(() -> search.findViewById(R.id.layout_no_result).getVisibility() == android.view.View.VISIBLE);
    }
}

/*
 * Tests the book create and edit screen against a server that setUp starts and signs one user
 * into, and that tearDown stops. A titled book becomes a row in the server's books table and comes
 * back in the result intent. Blank or overlong titles are refused by toast before anything reaches
 * the server. An existing book is renamed and then deleted. Home's new-book tile offers an invite
 * dialog only after a book was actually made. Server rows are read with the table, where and find
 * helpers, and waits poll until the expected state appears.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a book from the cover's "new book" tile, edit its settings, delete it. */
@RunWith(RobolectricTestRunner.class)
public class BookCreateAndEditTest {

    /**
     * Started fresh for each test in setUp.
     */
    private StandInServer server;
    /**
     * The signed-in user's row; its id is the uid that book rows are matched against.
     */
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000701");
        me = EventsSession.me(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * launchNew starts the screen from a host activity, and EventsSession.open builds the activity
     * the host started.
     */
    private CreateNewBookActivity openNew() {
        Activity host = EventsSession.host();
        CreateNewBookActivity.launchNew(host);
        return EventsSession.open(host, CreateNewBookActivity.class);
    }

    @Test
    public void newBookIsCreatedOnTheServer() throws Exception {
        CreateNewBookActivity a = openNew();
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("Trip");
        a.findViewById(R.id.confirm).performClick();
        // Polling until the screen finishes makes sure the books table is read only after the
        // create has gone through.
        StandIn.waitFor(a::isFinishing);
        List<JsonObject> books = server.where("books", "uid", me.get("id").getAsString());
        assertEquals(1, books.size());
        assertEquals("Trip", books.get(0).get("title").getAsString());
        // The result intent carries the created Book under the "book" key, and its id must equal
        // the server's book_id.
        Book created = shadowOf(a).getResultIntent().getParcelableExtra("book");
        assertEquals(books.get(0).get("book_id").getAsInt(), created.getBookId());
    }

    @Test
    public void emptyOrLongTitleIsRefusedWithoutAsking() throws Exception {
        CreateNewBookActivity a = openNew();
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("");
        // An empty title brings up the blank-title toast.
        a.findViewById(R.id.confirm).performClick();
        assertEquals(a.getString(R.string.text_unblank), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("abcdefghijklmnopqrstu");
        // A 21-letter title brings up the too-long toast instead.
        a.findViewById(R.id.confirm).performClick();
        assertEquals(a.getString(R.string.text_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Neither refused attempt reached the server.
        assertTrue(server.table("books").isEmpty());
    }

    @Test
    public void bookIsRenamedThenDeleted() throws Exception {
        CreateNewBookActivity a = openNew();
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("Old");
        a.findViewById(R.id.confirm).performClick();
        StandIn.waitFor(a::isFinishing);
        Book book = shadowOf(a).getResultIntent().getParcelableExtra("book");
        // The created book is stored through BookManager before an edit screen is launched for it.
        BookManager.saveBook(book);

        Activity host = EventsSession.host();
        CreateNewBookActivity.launch(host, book);
        CreateNewBookActivity edit = EventsSession.open(host, CreateNewBookActivity.class);
        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("New");
        edit.findViewById(R.id.confirm).performClick();
        // The wait re-reads the title from this same row object, so it relies on the server
        // changing the row in place rather than replacing it.
        JsonObject row = server.find("books", "book_id", book.getBookId());
        StandIn.waitFor(() -> "New".equals(row.get("title").getAsString()));

        CreateNewBookActivity.launch(host, book);
        CreateNewBookActivity del = EventsSession.open(host, CreateNewBookActivity.class);
        del.findViewById(R.id.layout_delete).performClick();
        // Pressing button2 of the confirmation dialog is what leads to the delete awaited next.
        EventsSession.dialogButton(R.id.button2).performClick();
        StandIn.waitFor(() -> server.find("books", "book_id", book.getBookId()) == null);
    }

    /** The shown dialog whose first button reads the given text, or null. */
    private static Dialog shownWith(String button) {
        // ShadowDialog keeps every dialog shown during the test, so only one still showing counts,
        // and one without button1 is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView b = d.findViewById(R.id.button1);
            if (d.isShowing() && b != null && button.equals(b.getText().toString())) return d;
        }
        return null;
    }

    @Test
    public void aBookMadeFromHomesNewBookTileOffersToInviteFriends() throws Exception {
        // A default book with id 31 gives the user one book already, so after the new one is
        // created the user has 2.
        JsonObject diary = new JsonObject();
        diary.addProperty("book_id", 31);
        diary.addProperty("uid", me.get("id").getAsInt());
        diary.addProperty("title", "Diary");
        diary.addProperty("is_default", 1);
        server.table("books").add(diary);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        android.view.View tile = EventsSession.tile(home, false).getView().findViewById(R.id.bg_content);

        // backing out of the new book's screen offers nothing
        tile.performClick();
        // The tile starts the create screen for result with REQUEST_CREATE_BOOK. The test builds
        // that screen from the captured intent and hands its result back with receiveResult, as
        // the system would.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.REQUEST_CREATE_BOOK, started.requestCode);
        CreateNewBookActivity left = Robolectric.buildActivity(CreateNewBookActivity.class, started.intent).setup().get();
        left.onBackPressed();
        shadowOf(home).receiveResult(started.intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        assertEquals(null, shownWith("邀请好友"));

        // The second tap starts a fresh create screen, this time carried through to a created
        // book.
        tile.performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        CreateNewBookActivity a = Robolectric.buildActivity(CreateNewBookActivity.class, started.intent).setup().get();
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("Trip");
        a.findViewById(R.id.confirm).performClick();
        StandIn.waitFor(a::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The invite dialog shows up only once Home has received a result holding a created book.
        StandIn.waitFor(() -> shownWith("邀请好友") != null);
        shownWith("邀请好友").findViewById(R.id.button1).performClick();
        android.content.Intent invite = shadowOf(home).getNextStartedActivity();
        // Home may have started other activities first, so started intents are drained until the
        // one for InvateMemberActivity.
        while (invite != null && !InvateMemberActivity.class.getName().equals(invite.getComponent().getClassName())) {
            invite = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(2, server.where("books", "uid", me.get("id").getAsString()).size());
        // The invite screen is handed the book just created, under the "book" extra.
        assertEquals("Trip", ((Book) invite.getParcelableExtra("book")).getTitle());
    }
}

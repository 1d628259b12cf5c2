/*
 * Exercises the member screens of one shared book, seeded in setUp as book 9. The book is owned
 * and administered by the signed-in user, who is its master member next to two other members. The
 * first test lists the members, removes one, hands the admin role to the member left and reads the
 * share log. The others search users to invite, check that a refused invite closes its waiting
 * dialog, and check that a second search's row doesn't show the first user's place. Screens are
 * opened from a host activity, and waits poll until the server tables or lists reach the expected
 * state.
 */
package com.obdedex.com.myevents;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.ui.BookMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.RemoveMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.SearchMemeberActivity;
import com.obdedex.com.myevents.sharebook.ui.ShareMessageActivity;
import com.obdedex.com.myevents.sharebook.ui.TransferPermissionActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** A shared book's members listed, searched, removed, the admin role handed over, the log read. */
@RunWith(RobolectricTestRunner.class)
public class BookMembersTest {

    private StandInServer server;
    private JsonObject me;
    /**
     * Parsed by Gson from the same JSON as the server row, so the screens receive the book the
     * server holds.
     */
    private Book book;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000702");
        me = EventsSession.me(server);
        JsonObject row = new JsonObject();
        row.addProperty("book_id", 9);
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("admin_uid", me.get("id").getAsInt());
        row.addProperty("is_share_book", 1);
        row.addProperty("title", "Class of 24");
        // Three, matching the member rows added next for the user, Bea and Cy.
        row.addProperty("member_count", 3);
        server.table("books").add(row);
        member(me, 1);
        member(EventsSession.user(server, "Bea"), 0);
        member(EventsSession.user(server, "Cy"), 0);
        book = GsonProvider.getGson().fromJson(row.toString(), Book.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds a book_members row for book 9 with status 1; master becomes is_master, 1 for the
     * signed-in user and 0 for the others.
     */
    private void member(JsonObject user, int master) {
        JsonObject m = new JsonObject();
        m.addProperty("book_id", 9);
        m.addProperty("uid", user.get("id").getAsInt());
        m.addProperty("status", 1);
        m.addProperty("is_master", master);
        server.table("book_members").add(m);
    }

    /**
     * Waits until the adapter holds more than position items, then measures and lays out the list
     * at 480x800. A RecyclerView creates view holders only during layout, so without this
     * findViewHolderForAdapterPosition would return null.
     */
    private static void tapRow(RecyclerView list, int position) throws Exception {
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void membersAreListedOneRemovedAndTheAdminRoleHandedOver() throws Exception {
        AppCompatActivity host = EventsSession.host();
        BookMemberActivity.start(host, book);
        BookMemberActivity members = EventsSession.open(host, BookMemberActivity.class);
        ViewGroup joined = members.findViewById(R.id.book_members_layout);
        StandIn.waitFor(() -> joined.getChildCount() == 5); // three members, the add and the remove tiles
        // Bea, the second member added in setUp, is expected as child 1.
        assertEquals("Bea", ((TextView) joined.getChildAt(1).findViewById(R.id.nickname)).getText().toString());

        // The last of the five children opens the remove screen.
        joined.getChildAt(4).performClick();
        RemoveMemberActivity remove = EventsSession.open(members, RemoveMemberActivity.class);
        // Row 0 is picked and confirmed, which leaves two member rows on the server.
        tapRow(remove.findViewById(R.id.rv_member_list), 0);
        remove.findViewById(R.id.tv_remove_confirm).performClick();
        EventsSession.dialogButton(R.id.button2).performClick();
        StandIn.waitFor(() -> server.table("book_members").size() == 2);

        TransferPermissionActivity.start(host, 9);
        TransferPermissionActivity transfer = EventsSession.open(host, TransferPermissionActivity.class);
        // With one member removed, row 0 here is the member left, whom the check below expects to
        // be Cy.
        tapRow(transfer.findViewById(R.id.rv_member_list), 0);
        transfer.findViewById(R.id.tv_confirm).performClick();
        EventsSession.dialogButton(R.id.button2).performClick();
        // Polls until admin_uid no longer holds the signed-in user's id.
        StandIn.waitFor(() -> server.find("books", "book_id", 9).get("admin_uid").getAsInt() != me.get("id").getAsInt());
        assertEquals("Cy", server.find("users", "id", server.find("books", "book_id", 9).get("admin_uid").getAsInt()).get("nickname").getAsString());

        ShareMessageActivity.start(host, book);
        ShareMessageActivity log = EventsSession.open(host, ShareMessageActivity.class);
        StickyListHeadersListView entries = log.findViewById(R.id.header_list_view);
        // The log list is expected to hold exactly two entries.
        StandIn.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
    }

    private SearchMemeberActivity openSearch() {
        AppCompatActivity host = EventsSession.host();
        SearchMemeberActivity.start(host, book);
        return EventsSession.open(host, SearchMemeberActivity.class);
    }

    /**
     * The search is triggered by an Enter key-up dispatched to the box after its text is set.
     */
    private static void search(SearchMemeberActivity screen, String words) {
        EditText box = screen.findViewById(R.id.edit_search);
        box.setText(words);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void usersFoundBySearchCanBeInvitedOnce() throws Exception {
        JsonObject dee = EventsSession.user(server, "Dee");
        SearchMemeberActivity search = openSearch();
        search(search, "Dee");
        ListView found = search.findViewById(R.id.list_find_mori);
        StandIn.waitFor(() -> EventsSession.count(found) == 1);
        // Tapping the status view of the single found row sends the invite, which adds a fourth
        // member row for Dee.
        EventsSession.row(found, 0).findViewById(R.id.statusView).performClick();
        StandIn.waitFor(() -> server.table("book_members").size() == 4);
        assertEquals(dee.get("id").getAsInt(), server.table("book_members").get(3).get("uid").getAsInt());

        // Bea is already a member, so her row's status view must show disabled and no invite log
        // entry is written for her.
        search(search, "Bea");
        StandIn.waitFor(() -> EventsSession.count(found) == 1 && !EventsSession.row(found, 0).findViewById(R.id.statusView).isEnabled());
        assertNull(server.find("share_book_logs", "str", "邀请了Bea"));
    }

    @Test
    public void aRefusedInviteClosesTheWaitingDialog() throws Exception {
        JsonObject dee = EventsSession.user(server, "Dee");
        SearchMemeberActivity search = openSearch();
        search(search, "Dee");
        ListView found = search.findViewById(R.id.list_find_mori);
        StandIn.waitFor(() -> EventsSession.count(found) == 1);
        member(dee, 0); // Dee was added meanwhile, so the server refuses this invite
        EventsSession.row(found, 0).findViewById(R.id.statusView).performClick();
        // Taken right after the tap, the latest dialog is the waiting dialog, which must be closed
        // once the refusal toast shows.
        Dialog waiting = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> "已经邀请过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waiting.isShowing());
    }

    /** The row of a user found by a second search shows no place the first search's user gave. */
    @Test
    public void aSecondSearchShowsNoPlaceOfTheUserFoundBefore() throws Exception {
        // The location is set on the returned user row, and the test relies on the server
        // answering searches from that row.
        EventsSession.user(server, "Dee").addProperty("location", "Paris");
        EventsSession.user(server, "Eve");
        SearchMemeberActivity search = openSearch();
        ListView found = search.findViewById(R.id.list_find_mori);
        // A one-element array lets the wait lambda hand back the row it found.
        View[] row = new View[1];
        for (String name : new String[]{"Dee", "Eve"}) {
            search(search, name);
            // Each pass clears the result and rescans the children on screen, so the row kept
            // shows the name searched in this round.
            StandIn.waitFor(() -> {
                row[0] = null;
                for (int i = 0; i < found.getChildCount(); i++) { // the rows on screen (the list also holds a loading footer)
                    TextView shown = found.getChildAt(i).findViewById(R.id.text_name);
                    if (shown != null && name.contentEquals(shown.getText())) row[0] = found.getChildAt(i);
                }
                return row[0] != null;
            });
        }
        // Eve has no location, so her row, found by the second search, must show an empty address.
        assertEquals("", ((TextView) row[0].findViewById(R.id.text_address)).getText().toString());
    }
}

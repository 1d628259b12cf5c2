package com.obdedex.com.myevents;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.BookTopicDialogFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared book made from a topic, a friend invited, the friend joins. */
@RunWith(RobolectricTestRunner.class)
public class SharedBookTest {

    /**
     * A new server per test; each test signs in its own users, so setUp does not sign anyone in.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // No sign-in here, since the tests need different users signed in, in different orders.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedBookFromTopicInviteAndJoin() throws Exception {
        StandIn.signIn(server, "13800000711");
        // The first user's row is read before logging out; that user becomes the friend who is
        // invited later.
        JsonObject friend = EventsSession.me(server);
        ApiManager.getUserSession().logout();
        // Whoever is signed in last creates the book, so this second user is its admin.
        StandIn.signIn(server, "13800000712");
        JsonObject me = EventsSession.me(server);
        JsonObject link = new JsonObject();
        link.addProperty("uid", me.get("id").getAsInt());
        link.addProperty("friend_uid", friend.get("id").getAsInt());
        // A friend link from the owner to the friend makes the invite screen list exactly one
        // friend.
        server.table("friends").add(link);
        JsonObject topic = new JsonObject();
        topic.addProperty("id", 2);
        topic.addProperty("tag_name", "Family");
        topic.addProperty("default_title", "Our family");
        topic.addProperty("default_privacy", 1);
        server.table("share_book_tags").add(topic);

        // the cover's "new shared book" tile shows the topic dialog
        AppCompatActivity host = EventsSession.host();
        // Confirm is pressed without tapping a grid item; the title assertion below shows the
        // single seeded topic is the one used.
        DialogFragment topics = openTopics(host);
        topics.getDialog().findViewById(R.id.tv_topic_confirm).performClick();
        // The test waits for the owner's member row and then reads books, relying on the book row
        // being there by the time a member row appears.
        StandIn.waitFor(() -> !server.table("book_members").isEmpty());
        JsonObject book = server.table("books").get(0);
        assertEquals("Our family", book.get("title").getAsString());
        // The creator is recorded as the book's admin.
        assertEquals(me.get("id").getAsInt(), book.get("admin_uid").getAsInt());

        // "invite friends" in the dialog that follows opens the invite screen with the new book
        EventsSession.dialogButton(R.id.button2).performClick();
        InvateMemberActivity invite = EventsSession.open(host, InvateMemberActivity.class);
        ListView list = invite.findViewById(R.id.friendList);
        StandIn.waitFor(() -> EventsSession.count(list) == 1);
        // An enabled status view marks a friend who has not yet been invited; clicking it sends
        // the invitation.
        View status = EventsSession.row(list, 0).findViewById(R.id.statusView);
        assertTrue(status.isEnabled());
        status.performClick();
        StandIn.waitFor(() -> server.table("book_members").size() == 2);
        // Row 1 is the friend's membership, which stays at status 0 (pending) until they accept.
        assertEquals(0, server.table("book_members").get(1).get("status").getAsInt());

        // the friend opens the invitation and joins
        ApiManager.getUserSession().logout();
        // The friend signs in again so the accept screen acts as the invitee.
        StandIn.signIn(server, "13800000711");
        // The accept screen is started with the inviter's user id and the new book's id.
        AcceptInvitationActivity.start(host, me.get("id").getAsInt(), book.get("book_id").getAsInt());
        AcceptInvitationActivity accept = EventsSession.open(host, AcceptInvitationActivity.class);
        View join = accept.findViewById(R.id.tv_accept);
        TextView message = accept.findViewById(R.id.tv_invite_content);
        // Join is pressed only after the invitation text has loaded.
        StandIn.waitFor(() -> message.getText().length() > 0);
        join.performClick();
        // On a successful join the accept screen finishes itself.
        StandIn.waitFor(accept::isFinishing);
        // Accepting moves the friend's member row from status 0 to 1.
        assertEquals(1, server.table("book_members").get(1).get("status").getAsInt());
        // The row object read before the invitation is checked again; 2 counts the admin plus the
        // friend who joined.
        assertEquals(2, book.get("member_count").getAsInt());
        // The screen started after joining receives the joined book as a Parcelable under the
        // "book" extra.
        Book opened = shadowOf(accept).getNextStartedActivity().getParcelableExtra("book");
        assertEquals(book.get("book_id").getAsInt(), opened.getBookId());
    }

    @Test
    public void strangerCannotJoinWithoutAnInvitation() throws Exception {
        StandIn.signIn(server, "13800000713");
        JsonObject me = EventsSession.me(server);
        // Book 77 is a shared book owned by the first user with member_count 1, but no
        // book_members rows are seeded for it.
        JsonObject book = new JsonObject();
        book.addProperty("book_id", 77);
        book.addProperty("uid", me.get("id").getAsInt());
        book.addProperty("admin_uid", me.get("id").getAsInt());
        book.addProperty("is_share_book", 1);
        book.addProperty("title", "Private");
        book.addProperty("member_count", 1);
        server.table("books").add(book);
        ApiManager.getUserSession().logout();
        // A third user with no invitation to book 77 tries to join.
        StandIn.signIn(server, "13800000714");

        AppCompatActivity host = EventsSession.host();
        AcceptInvitationActivity.start(host, me.get("id").getAsInt(), 77);
        AcceptInvitationActivity accept = EventsSession.open(host, AcceptInvitationActivity.class);
        View join = accept.findViewById(R.id.tv_accept);
        TextView message = accept.findViewById(R.id.tv_invite_content);
        StandIn.waitFor(() -> message.getText().length() > 0);
        join.performClick();
        // Waiting for this call in the log confirms that the join attempt reached the server
        // before the outcome is checked.
        StandIn.waitFor(() -> server.calls().contains("POST api/user/share_book/member/77"));
        // A refused join leaves the screen open and shows a toast; both are awaited before
        // asserting.
        StandIn.waitFor(() -> !accept.isFinishing() && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertFalse(accept.isFinishing());
        // No member row is created for the uninvited user.
        assertTrue(server.table("book_members").isEmpty());
    }

    /** The cover's "new shared book" tile: the topic dialog, once its topics have loaded. */
    private static DialogFragment openTopics(AppCompatActivity host) throws Exception {
        // The dialog is shown directly on the host, under the same tag that Home's tile uses.
        DialogFragment topics = BookTopicDialogFragment.newInstance();
        topics.show(host.getSupportFragmentManager(), "topic_select");
        // Idling runs the show() transaction, so getDialog() below returns the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View topicLayout = topics.getDialog().findViewById(R.id.ll_topic_layout);
        // The topic layout turns visible only once the topics have loaded, so callers can press
        // confirm straight away.
        StandIn.waitFor(() -> topicLayout.getVisibility() == View.VISIBLE);
        return topics;
    }

    @Test
    public void confirmingWhenNoTopicsCameMakesNoBook() throws Exception {
        StandIn.signIn(server, "13800000715");
        DialogFragment topics = openTopics(EventsSession.host());
        // No topics are seeded in this test, so confirm is pressed with nothing to choose from.
        topics.getDialog().findViewById(R.id.tv_topic_confirm).performClick();
        // Only the looper is idled here, with no wait on the server, before checking that the
        // books table is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.table("books").isEmpty());
    }
}

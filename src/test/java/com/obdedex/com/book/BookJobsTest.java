/*
 * Robolectric tests of books and their journals against StandInServer. setUp signs a user in and
 * seeds two books and three events owned by OWNER; tearDown closes schedule views, stops the
 * server and releases ApiManager. invitation seeds a shared book with two journals and opens its
 * invitation through ShareNoticeNavigator, and the shared-book tests go from there into
 * BookEventsActivity and EventViewerActivity. The move tests save two books and a journal locally,
 * open the first book's journal list, select the journal and pick a target in ChooseBookDialog,
 * then check both the server row and the local copy. The tip test advances the main looper in 100
 * ms steps while it polls.
 */
package com.obdedex.com.book;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.book.ui.EventViewerActivity;
import com.obdedex.com.schedule.ScheduleViews;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.noticecenter.push.ShareNoticeNavigator;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Someone else's (shared) book with its journals, paging through them, moving one of mine. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    /**
     * The user id that owns every seeded book, event and the shared book.
     */
    private static final int OWNER = 555;
    private StandInServer server;
    private int me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        me = StandIn.signIn(server, "13800000802").getId();
        book(7, "Trip");
        book(8, "Notes");
        event("e1", 7, "Day one");
        event("e2", 7, "Day two");
        event("e3", 8, "Shopping");
    }

    @After
    public void tearDown() {
        ScheduleViews.closeAll();
        server.stop();
        ApiManager.release();
    }

    private void book(int id, String title) {
        JsonObject b = new JsonObject();
        b.addProperty("uid", OWNER);
        b.addProperty("book_id", id);
        b.addProperty("title", title);
        // event_num matches the events seeded in setUp: two for book 7 (e1, e2) and one for book 8
        // (e3).
        b.addProperty("event_num", id == 7 ? 2 : 1);
        server.table("books").add(b);
    }

    private JsonObject event(String id, int bookId, String title) {
        JsonObject e = new JsonObject();
        e.addProperty("event_id", id);
        e.addProperty("uid", OWNER);
        e.addProperty("book_id", bookId);
        e.addProperty("title", title);
        server.table("events").add(e);
        return e;
    }

    /**
     * Opens the book screen with the local Book model passed as the "book" extra.
     */
    private static Intent open(Book book) {
        return new Intent(RuntimeEnvironment.getApplication(), BookEventsActivity.class).putExtra("book", book);
    }

    /**
     * Builds a local Book model, unlike the two-argument overload, which adds a row to the
     * server's books table.
     */
    private static Book book(int uid, int id, String title) {
        Book b = new Book();
        b.setUid(uid);
        b.setBookId(id);
        b.setTitle(title);
        return b;
    }

    /** A shared book of another user, and the invitation to it the app opens from a share notice. */
    private AcceptInvitationActivity invitation(int sharePrivacy) throws Exception {
        JsonObject owner = new JsonObject();
        owner.addProperty("id", OWNER);
        owner.addProperty("nickname", "Ann");
        server.table("users").add(owner);
        JsonObject shared = new JsonObject();
        shared.addProperty("uid", OWNER);
        shared.addProperty("admin_uid", OWNER);
        shared.addProperty("book_id", 9);
        shared.addProperty("title", "Class of 2020");
        // is_share_book marks the book as shared. share_privacy comes from the caller: the tests
        // pass 1 for a book an invitee may open and 0 for a members-only one.
        shared.addProperty("is_share_book", 1);
        shared.addProperty("share_privacy", sharePrivacy);
        server.table("books").add(shared);
        for (String[] e : new String[][]{{"s1", "Graduation"}, {"s2", "Reunion"}}) {
            // The journals have book_id -1 and are tied to the shared book through share_book_id
            // 9.
            event(e[0], -1, e[1]).addProperty("share_book_id", 9);
        }
        // A plain FragmentActivity is the host from which the navigation starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareNoticeNavigator.navigate(host, 10, OWNER, 9);
        AcceptInvitationActivity accept = ScheduleViews.next(host, AcceptInvitationActivity.class);
        TextView message = accept.findViewById(R.id.tv_invite_content);
        // The invitation's text appears once it has loaded, and only then is the cover tapped.
        StandIn.waitFor(() -> message.getText().length() > 0);
        accept.findViewById(R.id.cover_view).performClick();
        return accept;
    }

    @Test
    public void anInvitedSharedBookListsItsJournalsAndOpensTheViewer() throws Exception {
        BookEventsActivity activity = ScheduleViews.next(invitation(1), BookEventsActivity.class);
        // Waits until both shared journals have loaded.
        StandIn.waitFor(() -> activity.getProjects() != null && activity.getProjects().size() == 2);
        assertEquals("Class of 2020", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Graduation", activity.getProjects().get(0).getTitle());
        assertEquals("Reunion", activity.getProjects().get(1).getTitle());

        ProjectModel second = activity.getProjects().get(1);
        // Clicks the second journal, at index 1.
        activity.onItemClicked(1, second);
        EventViewerActivity pages = ScheduleViews.next(activity, EventViewerActivity.class);
        ViewPager pager = pages.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens at the clicked journal, index 1 of 2. Being the last page, it hides the
        // next arrow, and the previous arrow moves to index 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, pages.findViewById(R.id.detail_next_img).getVisibility());
        pages.findViewById(R.id.detail_prev_img).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aMembersOnlySharedBookStaysShutToAnInvitee() throws Exception {
        AcceptInvitationActivity accept = invitation(0);
        assertEquals("该手帐本仅成员可见喔", ShadowToast.getTextOfLatestToast());
        // For a members-only book, the cover tap shows this toast and starts nothing.
        assertNull(shadowOf(accept).getNextStartedActivity());
    }

    @Test
    public void myOwnBookOpensInMyJournalListInstead() {
        // The book's uid is the signed-in user, so the screen starts MyNewEventActivity and
        // finishes itself.
        BookEventsActivity activity = Robolectric.buildActivity(BookEventsActivity.class, open(book(me, 3, "Mine"))).setup().get();
        assertEquals(MyNewEventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aJournalIsMovedToAnotherOfMyBooks() throws Exception {
        ProjectModel journal = journalInMyFirstOfTwoBooks("local-m1", "m1");
        // A server row for m1 in book 1, so the server accepts the move; the refused-move test
        // leaves this row out.
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "m1");
        row.addProperty("uid", me);
        row.addProperty("book_id", 1);
        server.table("events").add(row);

        ChooseBookDialog dialog = openMove(journal);
        ListView list = dialog.getView().findViewById(R.id.listView);
        TextView confirm = dialog.getView().findViewById(R.id.text_comfirm);
        // Row 0 is book 1, the journal's own book, so choosing it leaves the confirm button
        // disabled.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue("the journal's own book cannot be chosen", !confirm.isEnabled());
        list.performItemClick(list.getChildAt(1), 1, 1);
        confirm.performClick();
        // The move is done once the server row and the local copy both show book 2.
        StandIn.waitFor(() -> row.get("book_id").getAsInt() == 2);
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId("local-m1").getBookId() == 2);
    }

    /** My books "Diary" (1) and "Travel" (2), and a journal of mine saved in the first. */
    private ProjectModel journalInMyFirstOfTwoBooks(String localId, String eventId) {
        // Both books are saved only locally, through BookManager, not on the server.
        BookManager.saveBook(book(me, 1, "Diary"));
        BookManager.saveBook(book(me, 2, "Travel"));
        ProjectModel journal = new ProjectModel();
        journal.setLocalId(localId);
        journal.setEventId(eventId);
        journal.setUid(me);
        journal.setBookId(1);
        ApiManager.getLocalService().saveProject(journal, false);
        return journal;
    }

    /** My first book opens in my journal list (the cover's tap). */
    private static MyNewEventActivity openMyFirstBook() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // queryBooks(false).get(0) is taken as the first book, which is Diary in the tests that
        // call this.
        MyNewEventActivity.start(host, BookManager.queryBooks(false).get(0));
        return ScheduleViews.next(host, MyNewEventActivity.class);
    }

    /** In my first book's journal list, a long press on the journal offers "move". */
    private static ChooseBookDialog openMove(ProjectModel journal) throws Exception {
        MyNewEventActivity journals = openMyFirstBook();
        journals.onModelSelected(journal);
        // The latest dialog is the one the selection opened, and its move entry shows
        // ChooseBookDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_move).performClick();
        // The dialog fragment is added with the tag "move" but not at once, so the test waits for
        // it.
        StandIn.waitFor(() -> journals.getSupportFragmentManager().findFragmentByTag("move") != null);
        ChooseBookDialog dialog = (ChooseBookDialog) journals.getSupportFragmentManager().findFragmentByTag("move");
        ListView list = dialog.getView().findViewById(R.id.listView);
        // A ListView creates its child views only during layout, so without measuring and laying
        // it out getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return dialog;
    }

    /** With two books, the book-switch tip closed at once by a tap on the title is followed by the long-press tip. */
    @Test
    public void theNextTipFollowsATipClosedRightAfterItAppeared() throws Exception {
        // The journal has no event id; this test needs only the two books and a journal in the
        // first.
        journalInMyFirstOfTwoBooks("local-t1", null);
        MyNewEventActivity journals = openMyFirstBook();
        View screen = journals.getWindow().getDecorView();
        StandIn.waitFor(() -> {
            // Each poll moves the main looper 100 ms forward, so the tips' delayed steps run, then
            // the screen is searched for the tip's text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AccountSteps.shows(screen, "从这里可以快速切换手帐本喔");
        });
        // Tapping the title closes the book-switch tip right after it appeared; the next tip must
        // still show.
        journals.findViewById(R.id.title_layout).performClick();
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AccountSteps.shows(screen, journals.getString(R.string.text_list_long_press_edit_tip));
        });
    }

    @Test
    public void aRefusedMoveClosesTheWaitAndSaysWhy() throws Exception {
        ProjectModel journal = journalInMyFirstOfTwoBooks("local-m2", "m2"); // not on the server: the move is refused

        ChooseBookDialog dialog = openMove(journal);
        ListView list = dialog.getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.getView().findViewById(R.id.text_comfirm).performClick();
        // The latest dialog after confirming is the wait shown while the move is sent.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> "手帐不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the wait is no longer showing.
        assertTrue(!progress.isShowing());
        // The local copy stays in book 1 when the server refuses the move.
        assertEquals(1, ApiManager.getLocalService().findByLocalId("local-m2").getBookId());
    }
}

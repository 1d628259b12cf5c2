package com.obdedex.com.book;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.book.ui.EventViewerActivity;
import com.obdedex.com.schedule.P8Views;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.myevents.MyNewEventActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11 of P8: someone else's book with its journals, and paging through one of them. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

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
        server.stop();
        ApiManager.release();
    }

    private void book(int id, String title) {
        JsonObject b = new JsonObject();
        b.addProperty("uid", OWNER);
        b.addProperty("book_id", id);
        b.addProperty("title", title);
        b.addProperty("event_num", id == 7 ? 2 : 1);
        server.table("books").add(b);
    }

    private void event(String id, int bookId, String title) {
        JsonObject e = new JsonObject();
        e.addProperty("event_id", id);
        e.addProperty("uid", OWNER);
        e.addProperty("book_id", bookId);
        e.addProperty("title", title);
        server.table("events").add(e);
    }

    private static Intent open(Book book) {
        return new Intent(RuntimeEnvironment.getApplication(), BookEventsActivity.class).putExtra("book", book);
    }

    private static Book book(int uid, int id, String title) {
        Book b = new Book();
        b.setUid(uid);
        b.setBookId(id);
        b.setTitle(title);
        return b;
    }

    @Test
    public void anotherUsersBookListsItsJournalsAndOpensTheViewer() throws Exception {
        BookEventsActivity activity = Robolectric.buildActivity(BookEventsActivity.class, open(book(OWNER, 7, null))).setup().get();
        StandIn.waitFor(() -> activity.getProjects() != null && activity.getProjects().size() == 2);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Day one", activity.getProjects().get(0).getTitle());
        assertEquals("Day two", activity.getProjects().get(1).getTitle());

        ProjectModel second = activity.getProjects().get(1);
        activity.onItemClicked(1, second);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventViewerActivity.class.getName(), viewer.getComponent().getClassName());
        EventViewerActivity pages = Robolectric.buildActivity(EventViewerActivity.class, viewer).setup().get();
        ViewPager pager = pages.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, pages.findViewById(R.id.detail_next_img).getVisibility());
        pages.findViewById(R.id.detail_prev_img).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void myOwnBookOpensInMyJournalListInstead() {
        BookEventsActivity activity = Robolectric.buildActivity(BookEventsActivity.class, open(book(me, 3, "Mine"))).setup().get();
        assertEquals(MyNewEventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aJournalIsMovedToAnotherOfMyBooks() throws Exception {
        BookManager.saveBook(book(me, 1, "Diary"));
        BookManager.saveBook(book(me, 2, "Travel"));
        ProjectModel journal = new ProjectModel();
        journal.setLocalId("local-m1");
        journal.setEventId("m1");
        journal.setUid(me);
        journal.setBookId(1);
        ApiManager.getLocalService().saveProject(journal, false);
        JsonObject row = new JsonObject();
        row.addProperty("event_id", "m1");
        row.addProperty("uid", me);
        row.addProperty("book_id", 1);
        server.table("events").add(row);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChooseBookDialog.newInstance(journal).show(host.getSupportFragmentManager(), "move");
        StandIn.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("move") != null);
        ChooseBookDialog dialog = (ChooseBookDialog) host.getSupportFragmentManager().findFragmentByTag("move");
        ListView list = dialog.getView().findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        TextView confirm = dialog.getView().findViewById(R.id.text_comfirm);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue("the journal's own book cannot be chosen", !confirm.isEnabled());
        list.performItemClick(list.getChildAt(1), 1, 1);
        confirm.performClick();
        StandIn.waitFor(() -> row.get("book_id").getAsInt() == 2);
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId("local-m1").getBookId() == 2);
    }
}

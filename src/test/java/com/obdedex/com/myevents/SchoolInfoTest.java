package com.obdedex.com.myevents;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.SearchSchoolActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.BookTopicDialogFragment;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.SchoolProfessionModel;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.SearchProfessionActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school form of a class book refuses missing fields; a major is found and picked. */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoTest {

    /**
     * Created per test in setUp; its tables and its call log are what the assertions read.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, which takes it as an argument; every test in
        // this class starts signed in as the same user.
        server = StandIn.start();
        StandIn.signIn(server, "13800000710");
    }

    @After
    public void tearDown() {
        // Pairs with StandIn.start() in setUp and, being an @After method, runs even when the test
        // fails.
        server.stop();
    }

    @Test
    public void missingSchoolIsRefusedAndAMajorIsPicked() throws Exception {
        // the "class book" topic (id 1) opens the school form for the new book
        Book book = BookManager.createBookOfType(1, true);
        // The share tag gets the same topic id 1 that was passed to createBookOfType above.
        book.setShareTag(1);
        AppCompatActivity host = EventsSession.host();
        // start() only asks the host to launch the form; EventsSession.open is what yields the
        // running form instance clicked below.
        BookSchoolInfoActivity.start(host, book);
        BookSchoolInfoActivity form = EventsSession.open(host, BookSchoolInfoActivity.class);
        form.findViewById(R.id.save).performClick();
        // With every field blank, the toast must be the variant of the empty-fields text that also
        // names the major.
        assertEquals(form.getString(R.string.text_school_info_empty_tips_with_major), ShadowToast.getTextOfLatestToast());
        // The share_book POST is absent from the server's call log, so the empty form is refused
        // before any request is made.
        assertFalse(server.calls().contains("POST api/user/share_book"));

        form.findViewById(R.id.ll_school_profession).performClick();
        // The recorded request intent is kept twice: to build the search screen now, and to match
        // its result back to the form later.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the search screen begins loading its list
        // straight away.
        SearchProfessionActivity majors = org.robolectric.Robolectric.buildActivity(SearchProfessionActivity.class, pick).setup().get();
        // the majors are read from the bundled list while the loading dialog shows
        StandIn.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) majors.findViewById(R.id.edit_search)).setText("软件");
        // The search text must narrow the majors to exactly one row, which the wait below checks.
        ListView list = majors.findViewById(R.id.list_search_location);
        StandIn.waitFor(() -> EventsSession.count(list) == 1);
        // Position 0 is that single match; clicking it sets the search screen's result intent.
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(majors).getResultIntent();
        // The chosen major travels as a Parcelable under the "profession" extra, so the picker's
        // side is checked here before the form sees it.
        SchoolProfessionModel major = result.getParcelableExtra("profession");
        assertEquals("软件工程", major.getName());

        // The result is delivered with the original request intent, so the form handles it as the
        // answer to that request and writes the name into text_profession.
        shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, result);
        assertEquals("软件工程", ((TextView) form.findViewById(R.id.text_profession)).getText().toString());
    }

    @Test
    public void aClassBookFromHomeKeepsTheSchoolAndTheYear() throws Exception {
        // Topic id 2 is seeded first and id 1 second; the final asserts (title "Class three",
        // share_tag 1) show that grid position 1, clicked below, is the class topic.
        for (Object[] t : new Object[][]{{2, "Family", "Our family"}, {1, "Class", "Class three"}}) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", (Integer) t[0]);
            topic.addProperty("tag_name", (String) t[1]);
            topic.addProperty("default_title", (String) t[2]);
            server.table("share_book_tags").add(topic);
        }
        // An existing book owned by the signed-in user, so after saving the books table holds 2
        // rows and the new book is at index 1.
        JsonObject diary = new JsonObject();
        diary.addProperty("book_id", 31);
        diary.addProperty("uid", EventsSession.me(server).get("id").getAsInt());
        diary.addProperty("title", "Diary");
        server.table("books").add(diary);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clicking the tile's bg_content view is what shows the topic dialog under the tag
        // "topic_select".
        EventsSession.tile(home, true).getView().findViewById(R.id.bg_content).performClick();
        // Idling the main looper runs the pending fragment transaction, so findFragmentByTag below
        // can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        BookTopicDialogFragment topics = (BookTopicDialogFragment) home.getSupportFragmentManager().findFragmentByTag("topic_select");
        View topicLayout = topics.getDialog().findViewById(R.id.ll_topic_layout);
        // The topic layout turns visible only after the topics have loaded from the server;
        // clicking the grid earlier would find nothing to pick.
        StandIn.waitFor(() -> topicLayout.getVisibility() == View.VISIBLE);
        android.widget.GridView grid = topics.getDialog().findViewById(R.id.gv_topic_item);
        // Position 1 is the class topic, the second one seeded.
        grid.performItemClick(null, 1, 1);
        // Confirming the class topic leads to the school form rather than straight to a saved
        // book.
        topics.getDialog().findViewById(R.id.tv_topic_confirm).performClick();
        BookSchoolInfoActivity form = EventsSession.open(home, BookSchoolInfoActivity.class);

        ((View) form.findViewById(R.id.text_school_type).getParent()).performClick();
        // The click target is the label's parent row; btnRight on the dialog it opens accepts the
        // picker's current value as the school type.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        ((View) form.findViewById(R.id.text_name_school).getParent()).performClick();
        // The school row starts the school search screen for a result, and its intent is reused
        // both to build that screen and in receiveResult.
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        SearchSchoolActivity schools = Robolectric.buildActivity(SearchSchoolActivity.class, search).setup().get();
        ((EditText) schools.findViewById(R.id.edit_search)).setText("Primary");
        // Advancing the main looper clock by 400 ms lets any work that was posted with a delay
        // after the text change run.
        shadowOf(Looper.getMainLooper()).idleFor(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        ListView list = schools.findViewById(R.id.list_search_location);
        // The adapter counts its footer views as rows, so subtracting them leaves just the two
        // matching schools.
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // The second school is picked; its result intent is then passed back to the form.
        list.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(search, android.app.Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        // no year yet: nothing is sent
        form.findViewById(R.id.save).performClick();
        // With school type and school filled but no year, the share_book POST is still absent from
        // the call log.
        assertFalse(server.calls().contains("POST api/user/share_book"));

        ((View) form.findViewById(R.id.text_start_school).getParent()).performClick();
        // The same parent row and btnRight pattern sets the start year, accepting whatever the
        // picker offers first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        String year = ((TextView) form.findViewById(R.id.text_start_school)).getText().toString();
        // The year shown must be non-empty, since the same string is expected in the stored book
        // below.
        assertFalse(year.isEmpty());
        form.findViewById(R.id.save).performClick();
        // Saving is asynchronous, so the test waits for the table to reach 2 rows: the seeded
        // diary plus the new book.
        StandIn.waitFor(() -> server.table("books").size() == 2);
        // Index 0 is the seeded diary, so index 1 is the book just created.
        JsonObject book = server.table("books").get(1);
        // The title is the class topic's default_title, which shows the topic chosen in the dialog
        // carried through to the save.
        assertEquals("Class three", book.get("title").getAsString());
        assertEquals(1, book.get("share_tag").getAsInt());
        assertEquals(year, book.get("school_year").getAsString());
        assertTrue(book.has("school_id"));
    }
}

package com.obdedex.com.sharepreview;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.book.ui.EventViewerActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job: view a journal of someone's book (book → its journals → the viewer), like it, comment on it, report a comment. */
@RunWith(RobolectricTestRunner.class)
public class TrendViewerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DialogFragment shown(EventViewerActivity a, String tag) throws Exception {
        StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null); // shown by a posted transaction
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lays the viewer out and taps the comment row that shows this text. */
    private static void tapComment(EventViewerActivity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_comment_main_content);
            if (content != null && text.equals(content.getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void likesCommentsAndReportsOnAJournalOfAnotherUsersBook() throws Exception {
        JsonObject author = P10Session.signIn(server, "wx-author");
        int owner = author.get("id").getAsInt();
        P10Session.trend(server, author, "501", "Rainy Sunday");
        JsonObject book = new JsonObject();
        book.addProperty("uid", owner);
        book.addProperty("book_id", 7);
        book.addProperty("title", "Trip");
        book.addProperty("event_num", 1);
        server.table("books").add(book);
        JsonObject journal = new JsonObject();
        journal.addProperty("event_id", "501");
        journal.addProperty("uid", owner);
        journal.addProperty("book_id", 7);
        journal.addProperty("title", "Rainy Sunday");
        server.table("events").add(journal);
        JsonObject first = new JsonObject();
        first.addProperty("id", "c1");
        first.addProperty("trendId", "501");
        first.addProperty("uid", owner);
        first.addProperty("content", "first!");
        server.table("trend_comments").add(first);
        JsonObject reason = new JsonObject();
        reason.addProperty("text", "spam");
        server.table("complain_reasons").add(reason);
        P10Session.signIn(server, "wx-reader");

        Book trip = new Book();
        trip.setUid(owner);
        trip.setBookId(7);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookEventsActivity.class).putExtra("book", trip);
        BookEventsActivity list = Robolectric.buildActivity(BookEventsActivity.class, open).setup().get();
        StandIn.waitFor(() -> list.getProjects() != null && list.getProjects().size() == 1);
        list.onItemClicked(0, list.getProjects().get(0));
        EventViewerActivity host = Robolectric.buildActivity(EventViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView title = host.findViewById(R.id.tv_title);
        StandIn.waitFor(() -> "Rainy Sunday".equals(title.getText().toString()));

        host.findViewById(R.id.ll_liked).performClick();
        TextView likes = host.findViewById(R.id.tv_liked_count_bottom);
        StandIn.waitFor(() -> "1".equals(likes.getText().toString()));
        assertEquals(1, server.where("comment_likes", "target", "trend:501").size());

        host.findViewById(R.id.tv_comment_bottom).performClick();
        DialogFragment post = shown(host, "commentPostFragment");
        EditText edit = post.getView().findViewById(R.id.content_edit);
        edit.setText("x");
        edit.setText("");
        assertFalse(post.getView().findViewById(R.id.btn_ok).isEnabled()); // nothing to send
        edit.setText("lovely colours");
        post.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("trend_comments").size() == 2);
        assertEquals("lovely colours", server.table("trend_comments").get(1).get("content").getAsString());

        tapComment(host, "first!");
        shown(host, "CommentOptionFragment").getView().findViewById(R.id.report).performClick();
        DialogFragment report = shown(host, "ReportDialogFragment");
        ListView reasons = report.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> reasons.getAdapter().getCount() == 1);
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        report.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("complains").size() == 1);
        assertEquals("c1", server.table("complains").get(0).get("comment_id").getAsString());
    }
}

/*
 * Drives the journal viewer end to end. openJournal seeds an author's trend, book and journal,
 * plus one comment c1, in the server tables. It then signs in as a reader, opens the book's
 * journal list, taps its first item and builds EventViewerActivity from the intent that list
 * started. Dialog fragments are found by tag through shown(); comment rows are found by laying out
 * the decor view at 1080×8000 and scanning the RecyclerView's children. The last test instead
 * opens a shared book's journal list as its admin and removes one member's journal.
 */
package com.obdedex.com.sharepreview;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.book.ui.EventViewerActivity;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.sharepreview.ui.ShareDialog;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.TrendSession;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: view a journal of someone's book (book → its journals → the viewer), like it, comment on it; reply to, delete or report a comment; share a moment that holds a journal; an admin removes a member's journal from the shared book. */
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

    /**
     * A tag match alone is not enough; the fragment's view must exist too before it is returned.
     */
    private static DialogFragment shown(EventViewerActivity a, String tag) throws Exception {
        StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null); // shown by a posted transaction
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The RecyclerView has child rows to scan only after layout. Callers lay out again before
     * every scan because the list redraws after updates.
     */
    private static void layOut(EventViewerActivity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    /** Lays the viewer out and taps the comment row that shows this text. */
    private static void tapComment(EventViewerActivity a, String text) {
        View row = commentRow(a, text);
        // A missing row fails with its text as the message instead of a NullPointerException.
        if (row == null) {
            throw new AssertionError(text);
        }
        row.performClick();
    }

    /** Someone's book with one journal and a comment "first!" on it (by the reader when readerWrote), opened by the reader from the book's list. */
    private EventViewerActivity openJournal(boolean readerWrote) throws Exception {
        return openJournal(readerWrote, "text");
    }

    /** As openJournal, the journal's moment of the given type ("event": a moment that holds the journal, as one posted from it is kept). */
    private EventViewerActivity openJournal(boolean readerWrote, String type) throws Exception {
        // The trend, book and journal rows all take the author's id; the reader signs in last,
        // before the screens open.
        JsonObject author = TrendSession.signIn(server, "wx-author");
        int owner = author.get("id").getAsInt();
        TrendSession.trend(server, author, "501", "Rainy Sunday").addProperty("type", type);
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
        // A relative image path; sharesAMomentThatHoldsAJournal expects it joined to the server's
        // base URL in the shared text.
        journal.addProperty("image_url", "user/" + owner + "/event/501/cover.jpg");
        server.table("events").add(journal);
        JsonObject reader = TrendSession.signIn(server, "wx-reader");
        JsonObject first = new JsonObject();
        first.addProperty("id", "c1");
        first.addProperty("trendId", "501");
        // readerWrote sets whose id the comment carries, which the tests use to decide whether
        // delete is offered.
        first.addProperty("uid", (readerWrote ? reader : author).get("id").getAsInt());
        first.addProperty("content", "first!");
        server.table("trend_comments").add(first);

        Book trip = new Book();
        trip.setUid(owner);
        trip.setBookId(7);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookEventsActivity.class).putExtra("book", trip);
        BookEventsActivity list = Robolectric.buildActivity(BookEventsActivity.class, open).setup().get();
        // getProjects is null until loading ends; exactly one journal must be there before it is
        // clicked.
        StandIn.waitFor(() -> list.getProjects() != null && list.getProjects().size() == 1);
        list.onItemClicked(0, list.getProjects().get(0));
        EventViewerActivity host = Robolectric.buildActivity(EventViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView title = host.findViewById(R.id.tv_title);
        // The title text shows that the viewer has loaded the journal and not only been created.
        StandIn.waitFor(() -> "Rainy Sunday".equals(title.getText().toString()));
        return host;
    }

    /** Taps the comment, then an option of its menu, and waits for the menu to close; returns the menu's view. */
    private static View pick(EventViewerActivity a, int option) throws Exception {
        // Always the seeded first! comment. The menu has closed before pick returns, so any dialog
        // found afterwards comes from the chosen option.
        tapComment(a, "first!");
        View menu = shown(a, "CommentOptionFragment").getView();
        menu.findViewById(option).performClick();
        StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("CommentOptionFragment") == null);
        return menu;
    }

    @Test
    public void likesCommentsAndReportsOnAJournalOfAnotherUsersBook() throws Exception {
        JsonObject reason = new JsonObject();
        reason.addProperty("text", "spam");
        server.table("complain_reasons").add(reason);
        EventViewerActivity host = openJournal(false);

        host.findViewById(R.id.ll_liked).performClick();
        TextView likes = host.findViewById(R.id.tv_liked_count_bottom);
        StandIn.waitFor(() -> "1".equals(likes.getText().toString()));
        // The like is stored as one row with target trend:501.
        assertEquals(1, server.where("comment_likes", "target", "trend:501").size());

        host.findViewById(R.id.tv_comment_bottom).performClick();
        DialogFragment post = shown(host, "commentPostFragment");
        EditText edit = post.getView().findViewById(R.id.content_edit);
        edit.setText("x");
        // The text is set and then cleared, so the check covers a box emptied after typing, not
        // only one never typed in.
        edit.setText("");
        assertFalse(post.getView().findViewById(R.id.btn_ok).isEnabled()); // nothing to send
        edit.setText("lovely colours");
        post.getView().findViewById(R.id.btn_ok).performClick();
        // The new comment is the second row, after c1.
        StandIn.waitFor(() -> server.table("trend_comments").size() == 2);
        assertEquals("lovely colours", server.table("trend_comments").get(1).get("content").getAsString());

        pick(host, R.id.report);
        DialogFragment report = shown(host, "ReportDialogFragment");
        ListView reasons = report.getView().findViewById(R.id.list);
        // The reasons come from complain_reasons, seeded with one row above, and must be listed
        // before one can be clicked.
        StandIn.waitFor(() -> reasons.getAdapter().getCount() == 1);
        // performItemClick needs a view, so one from the adapter for position 0 is passed, with id
        // 0.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        report.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("complains").size() == 1);
        // The complaint names the seeded comment c1.
        assertEquals("c1", server.table("complains").get(0).get("comment_id").getAsString());
    }

    /** Lays the viewer out and finds the comment row that shows this text, or null. */
    private static View commentRow(EventViewerActivity a, String text) {
        // Layout comes first because the rows exist as children only after it, and the list may
        // have redrawn since the last scan.
        layOut(a);
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_comment_main_content);
            if (content != null && text.equals(content.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aLikedCommentStaysLikedWhenTheListIsRedrawn() throws Exception {
        EventViewerActivity host = openJournal(false);
        // This taps the comment row's own like counter, not the journal's.
        TextView like = commentRow(host, "first!").findViewById(R.id.tv_liked_count);
        like.performClick();
        StandIn.waitFor(() -> "1".equals(like.getText().toString()));

        host.findViewById(R.id.tv_comment_bottom).performClick(); // a comment of mine redraws the list
        DialogFragment post = shown(host, "commentPostFragment");
        ((EditText) post.getView().findViewById(R.id.content_edit)).setText("agreed");
        post.getView().findViewById(R.id.btn_ok).performClick();
        // Once the new comment's row shows, the list has been rebuilt; the first comment must
        // still be selected, with a count of 1.
        StandIn.waitFor(() -> commentRow(host, "agreed") != null);
        TextView liked = commentRow(host, "first!").findViewById(R.id.tv_liked_count);
        assertTrue(liked.isSelected());
        assertEquals("1", liked.getText().toString());
    }

    @Test
    public void repliesToSomeonesComment() throws Exception {
        EventViewerActivity host = openJournal(false);
        View menu = pick(host, R.id.reply);
        // pick returns the menu's view after the menu closes, so the delete option's visibility
        // can still be read.
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility()); // not mine: no delete
        // The reply dialog's tag is CommentPostFragment, while new comments use
        // commentPostFragment.
        DialogFragment reply = shown(host, "CommentPostFragment");
        EditText edit = reply.getView().findViewById(R.id.content_edit);
        edit.setText("x");
        edit.setText("");
        assertFalse(reply.getView().findViewById(R.id.btn_ok).isEnabled()); // an empty reply is not sent
        edit.setText("so true");
        reply.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("trend_child_comments").size() == 1);
        // The reply goes to trend_child_comments with pid c1, the parent comment.
        assertEquals("c1", server.table("trend_child_comments").get(0).get("pid").getAsString());
        StandIn.waitFor(() -> {
            layOut(host);
            TextView sub = host.findViewById(R.id.tv_subComment1);
            // Only the end of tv_subComment1 is checked; whatever comes before the reply text is
            // not.
            return sub.getVisibility() == View.VISIBLE && sub.getText().toString().endsWith("so true");
        });
    }

    @Test
    public void deletesMyComment() throws Exception {
        // readerWrote true makes the comment the reader's own, so delete is offered.
        EventViewerActivity host = openJournal(true);
        pick(host, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // the confirm button
        StandIn.waitFor(() -> server.table("trend_comments").isEmpty());
        StandIn.waitFor(() -> {
            layOut(host);
            // With the only comment gone, no row has a main content view.
            return host.findViewById(R.id.tv_comment_main_content) == null;
        });
    }

    @Test
    public void sharesAMomentThatHoldsAJournal() throws Exception {
        EventViewerActivity host = openJournal(false, "event");
        layOut(host);
        // iv_more opens the ShareDialog imported from the sharepreview.ui package.
        host.findViewById(R.id.iv_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog && sheet.isShowing());
        sheet.findViewById(R.id.btnShareMore).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String owner = server.find("events", "event_id", "501").get("uid").getAsString();
        // The text sent is the base URL, user/, the owner's id and /event/501/cover.jpg, as seeded
        // in openJournal.
        assertEquals(server.baseUrl() + "user/" + owner + "/event/501/cover.jpg", sent.getStringExtra(Intent.EXTRA_TEXT)); // the journal's picture
    }

    /** Member Bo's two journals in my shared book "Class of 24", never posted as moments; I open "Paris trip" from the book's journals. */
    private EventPreviewActivity openMembersJournal() throws Exception {
        // Bo signs in and out only to get a user id; the admin is the user who stays signed in.
        JsonObject bo = TrendSession.signIn(server, "wx-member");
        ApiManager.getUserSession().logout();
        JsonObject me = TrendSession.signIn(server, "wx-admin");
        JsonObject row = new JsonObject();
        row.addProperty("book_id", 9);
        row.addProperty("uid", me.get("id").getAsInt());
        row.addProperty("admin_uid", me.get("id").getAsInt());
        // Book 9 is a shared book, and the signed-in user is both its owner and its admin.
        row.addProperty("is_share_book", 1);
        row.addProperty("title", "Class of 24");
        server.table("books").add(row);
        for (String title : new String[]{"Paris trip", "Rome trip"}) {
            JsonObject e = new JsonObject();
            // Event ids take the title's first letter: Paris trip becomes eP, Rome trip becomes
            // eR.
            e.addProperty("event_id", "e" + title.charAt(0));
            e.addProperty("uid", bo.get("id").getAsInt());
            // Both journals sit in shared book 9 while their own book_id is 1.
            e.addProperty("share_book_id", 9);
            e.addProperty("book_id", 1);
            e.addProperty("title", title);
            server.table("events").add(e);
        }
        // The book row is parsed back into a Book and wrapped as a ShareBook together with the
        // admin's id.
        Book book = new ShareBook(GsonProvider.getGson().fromJson(row.toString(), Book.class), me.get("id").getAsInt());
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyNewEventActivity.start(from, book);
        MyNewEventActivity journals = Robolectric.buildActivity(MyNewEventActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView cards = journals.findViewById(R.id.recycle_list);
        StandIn.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3); // the book's message header, then its journals
        cards.scrollToPosition(1); // past the header
        View root = journals.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // After the scroll, this 1080×1920 layout gives position 1 a bound view holder;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        root.layout(0, 0, 1080, 1920);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        return Robolectric.buildActivity(EventPreviewActivity.class, shadowOf(journals).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theAdminRemovesAMembersJournalThatIsNoMoment() throws Exception {
        EventPreviewActivity preview = openMembersJournal();
        View[] remove = new View[1];
        // Waits until the remove control is visible and the preview shows Paris trip, so the click
        // acts on the loaded journal.
        StandIn.waitFor(() -> {
            remove[0] = preview.findViewById(R.id.ll_ismaster);
            TextView title = preview.findViewById(R.id.tv_title);
            return remove[0] != null && remove[0].getVisibility() == View.VISIBLE && title != null && "Paris trip".contentEquals(title.getText());
        });
        remove[0].performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.findViewById(R.id.button2).performClick(); // 确定移除
        // Removing a journal sets eP's share_book_id to -1, and eR must stay in book 9.
        StandIn.waitFor(() -> server.find("events", "event_id", "eP").get("share_book_id").getAsInt() == -1);
        assertEquals(9, server.find("events", "event_id", "eR").get("share_book_id").getAsInt());
    }
}

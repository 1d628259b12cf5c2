package com.obdedex.com.comment;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.comment.ui.CommentActivity;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs: read a work's comments (opened from a comment notice), post one, reply, like, delete own comment, report one. */
@RunWith(RobolectricTestRunner.class)
public class CommentScreenTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean shows(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            CommentItem item = (CommentItem) a.getItem(i);
            if (item.comment != null && text.equals(item.comment.getContent())) return true;
        }
        return false;
    }

    private JsonObject me;

    /** Opens the comments of work ev5, which holds comment 41 written by the given user. */
    private CommentActivity open(int author) throws Exception {
        JsonObject work = new JsonObject();
        work.addProperty("event_id", "ev5");
        work.addProperty("uid", me.get("id").getAsInt());
        work.addProperty("title", "Autumn leaves");
        server.table("events").add(work);
        JsonObject old = new JsonObject();
        old.addProperty("id", 41);
        old.addProperty("event_id", "ev5");
        old.addProperty("uid", author);
        old.addProperty("content", "so pretty");
        old.addProperty("liked_count", 0);
        old.addProperty("status", 1);
        server.table("work_comments").add(old);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("event_id", "ev5");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView list = a.findViewById(R.id.frag_comment); // the fragment's list carries the fragment's id
        StandIn.waitFor(() -> shows(list, "so pretty"));
        return a;
    }

    /** The row the adapter builds for the comment with this text. */
    private static View row(CommentActivity a, String text) {
        ListView list = a.findViewById(R.id.frag_comment);
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            CommentItem item = (CommentItem) ad.getItem(i);
            if (item.comment != null && text.equals(item.comment.getContent())) return ad.getView(i, null, list);
        }
        throw new AssertionError(text);
    }

    private static DialogFragment shown(CommentActivity a, String tag) throws Exception {
        StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void post(CommentActivity a, String text) throws Exception {
        DialogFragment post = shown(a, "addComment");
        ((EditText) post.getView().findViewById(R.id.content_edit)).setText(text);
        post.getView().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void showsCommentsAndPostsOne() throws Exception {
        me = P10Session.signIn(server, "wx-commenter");
        CommentActivity a = open(9);
        a.findViewById(R.id.btnAddComment).performClick();
        DialogFragment draft = shown(a, "addComment");
        ((EditText) draft.getView().findViewById(R.id.content_edit)).setText("a");
        assertFalse(draft.getView().findViewById(R.id.btn_ok).isEnabled()); // one letter is too short to send
        post(a, "thanks for sharing");
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        assertEquals("thanks for sharing", server.where("work_comments", "event_id", "ev5").get(1).get("content").getAsString());
        ListView list = a.findViewById(R.id.frag_comment);
        StandIn.waitFor(() -> shows(list, "thanks for sharing"));
    }

    @Test
    public void repliesToAComment() throws Exception {
        me = P10Session.signIn(server, "wx-replier");
        CommentActivity a = open(9);
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.reply).performClick();
        post(a, "me too");
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        assertEquals("41", server.where("work_comments", "event_id", "ev5").get(1).get("parent_id").getAsString());
    }

    @Test
    public void likesAComment() throws Exception {
        me = P10Session.signIn(server, "wx-liker");
        CommentActivity a = open(9);
        row(a, "so pretty").findViewById(R.id.likedCount).performClick();
        StandIn.waitFor(() -> server.find("work_comments", "id", "41").get("liked_count").getAsInt() == 1);
        assertEquals(1, server.where("comment_likes", "target", "work:41").size());
    }

    @Test
    public void deletesOwnComment() throws Exception {
        me = P10Session.signIn(server, "wx-deleter");
        CommentActivity a = open(me.get("id").getAsInt());
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // the confirm dialog's OK
        StandIn.waitFor(() -> server.find("work_comments", "id", "41") == null);
        ListView list = a.findViewById(R.id.frag_comment);
        StandIn.waitFor(() -> !shows(list, "so pretty"));
    }

    @Test
    public void reportsAComment() throws Exception {
        me = P10Session.signIn(server, "wx-reporter");
        for (String reason : new String[]{"spam", "rude"}) {
            JsonObject r = new JsonObject();
            r.addProperty("text", reason);
            server.table("complain_reasons").add(r);
        }
        CommentActivity a = open(9);
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.report).performClick();
        DialogFragment report = shown(a, "comment_report");
        ListView reasons = report.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> reasons.getAdapter().getCount() == 2);
        assertFalse(report.getView().findViewById(R.id.btn_ok).isEnabled()); // nothing picked yet
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        report.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("reports").size() == 1);
        assertEquals("comment", server.table("reports").get(0).get("type").getAsString());
        assertEquals("41", server.table("reports").get(0).get("id").getAsString());
    }
}

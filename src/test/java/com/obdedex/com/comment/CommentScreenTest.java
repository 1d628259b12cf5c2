package com.obdedex.com.comment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.MyTemplateActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.share.ShareDialog;
import com.obdedex.com.store.ui.HotDetailActivity;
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

import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: read a work's comments (opened from a comment notice), post one, reply, like, delete own comment, report one; collect the work and use its template, report it from its share sheet; delete one's own work from my templates. */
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

    /**
     * Looks through the list adapter's items. A missing adapter counts as not shown, and items
     * without a comment are skipped.
     */
    private static boolean shows(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            CommentItem item = (CommentItem) a.getItem(i);
            if (item.comment != null && text.equals(item.comment.getContent())) return true;
        }
        return false;
    }

    /**
     * The test must set this before open(), which makes the signed-in user the owner of work ev5.
     */
    private JsonObject me;

    /** Opens the comments of work ev5, which holds comment 41 written by the given user. */
    private CommentActivity open(int author) throws Exception {
        // The work row; its template_id t5 is the value that "use template" must pass on.
        JsonObject work = new JsonObject();
        work.addProperty("event_id", "ev5");
        work.addProperty("uid", me.get("id").getAsInt());
        work.addProperty("title", "Autumn leaves");
        work.addProperty("template_id", "t5");
        work.addProperty("pages", 3);
        server.table("events").add(work);
        JsonObject old = new JsonObject();
        old.addProperty("id", 41);
        old.addProperty("event_id", "ev5");
        // The author decides whose comment 41 is: open(9) gives another user's comment, and open
        // with me's id gives the user's own.
        old.addProperty("uid", author);
        old.addProperty("content", "so pretty");
        old.addProperty("liked_count", 0);
        old.addProperty("status", 1);
        server.table("work_comments").add(old);
        return screen();
    }

    /** The comment screen of ev5, opened from its link, once its comments show. */
    private static CommentActivity screen() throws Exception {
        // Only the event id is passed, so the screen has to load the work itself.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("event_id", "ev5");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView list = a.findViewById(R.id.frag_comment); // the fragment's list carries the fragment's id
        // Returns only once the seeded comment shows, so callers act on a loaded list.
        StandIn.waitFor(() -> shows(list, "so pretty"));
        return a;
    }

    /** The row the adapter builds for the comment with this text. */
    private static View row(CommentActivity a, String text) {
        ListView list = a.findViewById(R.id.frag_comment);
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            CommentItem item = (CommentItem) ad.getItem(i);
            // getView with no recycled view builds a fresh row from the adapter. The row carries
            // the adapter's listeners without the list having laid it out.
            if (item.comment != null && text.equals(item.comment.getContent())) return ad.getView(i, null, list);
        }
        // Fails with the missing text as the message.
        throw new AssertionError(text);
    }

    private static DialogFragment shown(CommentActivity a, String tag) throws Exception {
        // Waits for both the fragment and its view, because callers read views inside it right
        // away.
        StandIn.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void post(CommentActivity a, String text) throws Exception {
        // Waits for the add-comment dialog, so the caller only needs to have clicked whatever
        // opens it.
        DialogFragment post = shown(a, "addComment");
        ((EditText) post.getView().findViewById(R.id.content_edit)).setText(text);
        post.getView().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void showsCommentsAndPostsOne() throws Exception {
        me = TrendSession.signIn(server, "wx-commenter");
        CommentActivity a = open(9);
        a.findViewById(R.id.btnAddComment).performClick();
        DialogFragment draft = shown(a, "addComment");
        ((EditText) draft.getView().findViewById(R.id.content_edit)).setText("a");
        assertFalse(draft.getView().findViewById(R.id.btn_ok).isEnabled()); // one letter is too short to send
        post(a, "thanks for sharing");
        // Two rows means the seeded comment plus the new one. Index 1 relies on the table keeping
        // insertion order.
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        assertEquals("thanks for sharing", server.where("work_comments", "event_id", "ev5").get(1).get("content").getAsString());
        ListView list = a.findViewById(R.id.frag_comment);
        StandIn.waitFor(() -> shows(list, "thanks for sharing"));
    }

    @Test
    public void repliesToAComment() throws Exception {
        me = TrendSession.signIn(server, "wx-replier");
        CommentActivity a = open(9);
        // Clicking a row opens the options dialog tagged commentActivity. Choosing reply there
        // opens the add-comment dialog with comment 41 as the parent.
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.reply).performClick();
        post(a, "me too");
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        // getAsString reads the parent id whether the server stored it as a number or as a string.
        assertEquals("41", server.where("work_comments", "event_id", "ev5").get(1).get("parent_id").getAsString());
    }

    @Test
    public void likesAComment() throws Exception {
        me = TrendSession.signIn(server, "wx-liker");
        CommentActivity a = open(9);
        // The like control inside the row. One click must raise liked_count from 0 to 1 and leave
        // one like row aimed at work:41.
        row(a, "so pretty").findViewById(R.id.likedCount).performClick();
        StandIn.waitFor(() -> server.find("work_comments", "id", "41").get("liked_count").getAsInt() == 1);
        assertEquals(1, server.where("comment_likes", "target", "work:41").size());
    }

    @Test
    public void deletesOwnCommentAndTheCountFollows() throws Exception {
        me = TrendSession.signIn(server, "wx-deleter");
        JsonObject other = new JsonObject();
        other.addProperty("id", 42);
        other.addProperty("event_id", "ev5");
        other.addProperty("uid", 9);
        other.addProperty("content", "lovely");
        other.addProperty("liked_count", 0);
        other.addProperty("status", 1);
        other.addProperty("sort", 1); // the second of the work's comments
        server.table("work_comments").add(other);
        // Opening with the user's own id makes comment 41 the user's, so the server allows
        // deleting it.
        CommentActivity a = open(me.get("id").getAsInt());
        TextView bar = a.findViewById(R.id.btnAddComment);
        // The bar's label holds the comment count, which is two here.
        assertEquals("评论 2", bar.getText().toString());
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // the confirm dialog's OK
        // Waits both for the server row to disappear and for the label to drop to one.
        StandIn.waitFor(() -> server.find("work_comments", "id", "41") == null && "评论 1".equals(bar.getText().toString()));
        // A wall-clock loop of about fifty idles over one second, giving a second count change the
        // chance to show up.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the delete's answer has come back: the count is lowered once
        }
        // Still one, not zero, so the count fell by exactly one for the delete.
        assertEquals("评论 1", bar.getText().toString());
        ListView list = a.findViewById(R.id.frag_comment);
        assertFalse(shows(list, "so pretty"));
        assertTrue(shows(list, "lovely")); // the other comment stays, no "no comments"
    }

    @Test
    public void theBarsAddButtonPostsATopLevelCommentAfterAnotherCommentsOptions() throws Exception {
        me = TrendSession.signIn(server, "wx-after-options");
        CommentActivity a = open(9);
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.cancel).performClick(); // options closed, nothing picked
        a.findViewById(R.id.btnAddComment).performClick();
        post(a, "a new thought");
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        // The new comment has no parent_id, so cancelling the options left no reply target behind
        // for the bar's add button.
        assertFalse(server.where("work_comments", "event_id", "ev5").get(1).has("parent_id"));
    }

    @Test
    public void aRefusedDeleteKeepsTheCommentAndTheCount() throws Exception {
        me = TrendSession.signIn(server, "wx-refused-deleter");
        CommentActivity a = open(9); // comment 41 is another user's, the server refuses to delete it
        TextView bar = a.findViewById(R.id.btnAddComment);
        // Read before the delete so it can be compared with the label afterwards.
        String count = bar.getText().toString();
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the screen's own loads have come back
        }
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // the confirm dialog's OK
        // Waits for the DELETE call itself, because a refusal changes nothing else that could be
        // polled.
        StandIn.waitFor(() -> server.calls().stream().anyMatch(c -> c.startsWith("DELETE ") && c.endsWith("/comments/41")));
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the refusal has come back
        }
        // After the refusal, both the label and the list are unchanged.
        assertEquals(count, bar.getText().toString());
        ListView list = a.findViewById(R.id.frag_comment);
        assertTrue(shows(list, "so pretty"));
    }

    @Test
    public void collectsTheWorkOnceWhenSignedIn() throws Exception {
        me = TrendSession.signIn(server, "wx-collector");
        // text_like_count is the collect control of the work, not a like on a comment.
        TextView like = open(9).findViewById(R.id.text_like_count);
        like.performClick();
        // The selected state and a count label of 1 show that the collect took effect.
        StandIn.waitFor(() -> like.isSelected() && "喜欢 1".contentEquals(like.getText()));
        assertEquals(1, server.where("comment_likes", "target", "collect:ev5").size());
        like.performClick(); // collected already: only the animation, nothing sent
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one collect POST appears in the call log after two clicks.
        assertEquals(1, server.calls().stream().filter("POST v1/user/event/collect/ev5"::equals).count());
        assertEquals(1, server.where("comment_likes", "target", "collect:ev5").size());
        // A fresh screen for ev5 must load the collected state back from the server.
        TextView again = screen().findViewById(R.id.text_like_count); // opened again, it shows as collected
        StandIn.waitFor(again::isSelected);
        // another work, collected by another user already: 1 when opened, 2 once collected here too
        JsonObject other = new JsonObject();
        other.addProperty("event_id", "ev6");
        other.addProperty("uid", 9);
        // ev6 belongs to user 9, and the comment_likes row below counts it as collected once
        // already.
        server.table("events").add(other);
        JsonObject theirs = new JsonObject();
        theirs.addProperty("target", "collect:ev6");
        theirs.addProperty("uid", 9);
        server.table("comment_likes").add(theirs);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("event_id", "ev6");
        TextView second = Robolectric.buildActivity(CommentActivity.class, open).setup().get().findViewById(R.id.text_like_count);
        // The label starts at 1 from the other user's collect and must reach 2 after this user
        // collects too.
        StandIn.waitFor(() -> "喜欢 1".contentEquals(second.getText()));
        second.performClick();
        StandIn.waitFor(() -> second.isSelected() && "喜欢 2".contentEquals(second.getText()));
    }

    @Test
    public void usesTheTemplateOfTheWorkAfterCollectingIt() throws Exception {
        me = TrendSession.signIn(server, "wx-user");
        JsonObject other = new JsonObject();
        other.addProperty("event_id", "ev6");
        other.addProperty("uid", 9);
        other.addProperty("template_id", "t6");
        other.addProperty("pages", 2);
        // ev6 has template t6 but is never opened, so t6 must not show up on ev5's screen.
        server.table("events").add(other);
        CommentActivity a = open(9);
        TextView like = a.findViewById(R.id.text_like_count);
        like.performClick();
        StandIn.waitFor(like::isSelected);
        shadowOf(a).clearNextStartedActivities(); // the rating prompt that collecting may open
        a.findViewById(R.id.btnUseTemplate).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HotDetailActivity.class.getName(), next.getComponent().getClassName());
        // The template detail screen must receive ev5's template, t5.
        assertEquals("t5", next.getStringExtra(HotDetailActivity.EXTRA_RES_ID));
    }

    /** A template row of the given user (GET v1/user/templates lists a user's own). */
    private JsonObject template(String id, int uid) {
        // Returned so that a test can later check the row is still there.
        JsonObject t = new JsonObject();
        t.addProperty("event_id", id);
        t.addProperty("uid", uid);
        t.addProperty("title", "Plan " + id);
        server.table("user_templates").add(t);
        return t;
    }

    @Test
    public void deletesOwnWorkFromMyTemplatesButNotAnothersOne() throws Exception {
        me = TrendSession.signIn(server, "wx-maker");
        // Two templates of the user and one of user 9; the list must show only the user's two.
        template("ev7", me.get("id").getAsInt());
        template("ev8", me.get("id").getAsInt());
        JsonObject others = template("ev9", 9);
        MyTemplateActivity mine = Robolectric.buildActivity(MyTemplateActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        BaseRecyclerAdapter<?> items = (BaseRecyclerAdapter<?>) list.getAdapter();
        // Also waits for ev7's view, because item() only looks at children that have been laid
        // out.
        StandIn.waitFor(() -> items.getDataCount() == 2 && item(list, "ev7") != null);
        item(list, "ev7").performClick();
        // Clicking a work starts the comment screen for a result. That intent is taken here to
        // build the screen by hand.
        StandIn.waitFor(() -> shadowOf(mine).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        a.findViewById(R.id.btnDeleteTemplate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // the confirm dialog's OK
        // The screen closes once the server has deleted the row.
        StandIn.waitFor(a::isFinishing);
        assertNull(server.find("user_templates", "event_id", "ev7"));
        // The result is handed back by hand because the comment screen was built outside the
        // activity stack. My templates must then reload to show ev8 alone.
        shadowOf(mine).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        StandIn.waitFor(() -> items.getDataCount() == 1 && item(list, "ev8") != null);
        // another user's work, opened with the delete button, is refused: it stays, and so does the sign-in
        ProjectModel work = new ProjectModel();
        work.setEventId("ev9");
        // Opened directly, with the delete extra set, for another user's work ev9.
        CommentActivity b = Robolectric.buildActivity(CommentActivity.class, new Intent(mine, CommentActivity.class)
                .putExtra("project", work).putExtra(CommentActivity.EXTRA_DELETE_KEY, true)).setup().get();
        b.findViewById(R.id.btnDeleteTemplate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Waits for the exact DELETE call for ev9.
        StandIn.waitFor(() -> server.calls().contains("DELETE v1/user/templates/ev9"));
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the refusal has come back
        }
        assertFalse(b.isFinishing());
        // ev9's row stays and the user is still signed in, so the refusal is not treated as a lost
        // session.
        assertTrue(server.table("user_templates").contains(others));
        assertTrue(ApiManager.getUserSession().isLoggedIn());
    }

    /** The shown list item of the work with this id, or null. */
    private static View item(RecyclerView list, String id) {
        // Only children currently laid out are checked, and each row's tag is expected to be its
        // ProjectModel.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ProjectModel && id.equals(((ProjectModel) tag).getEventId())) return list.getChildAt(i);
        }
        return null;
    }

    private void reasons() {
        // Two reasons in a fixed order, which the report_id assertions depend on.
        for (String reason : new String[]{"spam", "rude"}) {
            JsonObject r = new JsonObject();
            r.addProperty("text", reason);
            server.table("complain_reasons").add(r);
        }
    }

    /** Picks both reasons of the report dialog (OK stays off until one is picked) and sends it. */
    private static void report(DialogFragment report) throws Exception {
        ListView reasons = report.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> reasons.getAdapter().getCount() == 2);
        assertFalse(report.getView().findViewById(R.id.btn_ok).isEnabled()); // nothing picked yet
        // performItemClick with position i and id i picks each reason in turn.
        for (int i = 0; i < 2; i++) reasons.performItemClick(reasons.getAdapter().getView(i, null, reasons), i, i);
        report.getView().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void reportsAComment() throws Exception {
        me = TrendSession.signIn(server, "wx-reporter");
        reasons();
        CommentActivity a = open(9);
        row(a, "so pretty").performClick();
        shown(a, "commentActivity").getView().findViewById(R.id.report).performClick();
        report(shown(a, "comment_report"));
        StandIn.waitFor(() -> server.table("reports").size() == 1);
        JsonObject sent = server.table("reports").get(0);
        assertEquals("comment", sent.get("type").getAsString());
        assertEquals("41", sent.get("id").getAsString());
        // The reasons are sent as a JSON array string, in list order.
        assertEquals("[\"spam\",\"rude\"]", sent.get("report_id").getAsString());
    }

    @Test
    public void reportsTheWorkFromItsShareSheet() throws Exception {
        me = TrendSession.signIn(server, "wx-work-reporter");
        reasons();
        CommentActivity a = open(9);
        assertNull(a.findViewById(R.id.btnReport)); // no report button of the bar's own: it is on the share sheet
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.btnAddComment).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // The share button is found by its label among the bar's children.
            if (v instanceof TextView && "分享".contentEquals(((TextView) v).getText())) v.performClick();
        }
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // The report button sits on the share dialog and opens the report dialog tagged
        // project_report.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
        report(shown(a, "project_report"));
        StandIn.waitFor(() -> server.table("reports").size() == 1);
        JsonObject sent = server.table("reports").get(0);
        // The work is reported with type event and its event id.
        assertEquals("event", sent.get("type").getAsString());
        assertEquals("ev5", sent.get("id").getAsString());
        assertEquals("[\"spam\",\"rude\"]", sent.get("report_id").getAsString());
    }

    @Test
    public void aCommentWhoseSortChangedIsStillOneEntryInASet() {
        CommentModel first = new CommentModel();
        first.setId(41);
        first.setEventId("ev5");
        first.setSort(1);
        CommentModel again = new CommentModel();
        again.setId(41);
        again.setEventId("ev5");
        again.setSort(2);
        HashSet<CommentModel> set = new HashSet<>();
        set.add(first);
        // contains passes only if equals and hashCode treat these two models as equal: their id
        // and event id match, so sort must be left out of both.
        assertTrue(set.contains(again));
    }
}

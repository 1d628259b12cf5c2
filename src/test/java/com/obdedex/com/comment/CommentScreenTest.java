package com.obdedex.com.comment;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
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

import static org.junit.Assert.assertEquals;

/** Job: read a work's comments (opened from a comment notice) and post one. */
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

    @Test
    public void showsCommentsAndPostsOne() throws Exception {
        JsonObject me = P10Session.signIn(server, "wx-commenter");
        JsonObject work = new JsonObject();
        work.addProperty("event_id", "ev5");
        work.addProperty("uid", me.get("id").getAsInt());
        work.addProperty("title", "Autumn leaves");
        server.table("events").add(work);
        JsonObject old = new JsonObject();
        old.addProperty("id", 41);
        old.addProperty("event_id", "ev5");
        old.addProperty("uid", 9);
        old.addProperty("content", "so pretty");
        old.addProperty("status", 0);
        server.table("work_comments").add(old);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("event_id", "ev5");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        ListView list = a.findViewById(R.id.list);
        StandIn.waitFor(() -> shows(list, "so pretty"));

        a.findViewById(R.id.btnAddComment).performClick();
        DialogFragment post = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("addComment");
        StandIn.waitFor(() -> post.getView() != null);
        ((EditText) post.getView().findViewById(R.id.content_edit)).setText("thanks for sharing");
        post.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.where("work_comments", "event_id", "ev5").size() == 2);
        assertEquals("thanks for sharing", server.where("work_comments", "event_id", "ev5").get(1).get("content").getAsString());
        StandIn.waitFor(() -> shows(list, "thanks for sharing"));
    }
}

package com.obdedex.com.sharepreview;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.sharepreview.ui.TrendViewerFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job: view a shared trend (book → item → its page), like it and comment on it. */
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

    @Test
    public void likesAndCommentsOnATrend() throws Exception {
        JsonObject author = P10Session.signIn(server, "wx-author");
        P10Session.trend(server, author, "501", "Rainy Sunday");
        P10Session.signIn(server, "wx-reader");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TrendViewerFragment.newInstance("501", false)).commitNow();
        TextView title = host.findViewById(R.id.tv_title);
        StandIn.waitFor(() -> "Rainy Sunday".equals(title.getText().toString()));

        host.findViewById(R.id.ll_liked).performClick();
        TextView likes = host.findViewById(R.id.tv_liked_count_bottom);
        StandIn.waitFor(() -> "1".equals(likes.getText().toString()));
        assertEquals(1, server.where("comment_likes", "target", "trend:501").size());

        host.findViewById(R.id.tv_comment_bottom).performClick();
        StandIn.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("commentPostFragment") != null); // shown by a posted transaction
        DialogFragment post = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("commentPostFragment");
        StandIn.waitFor(() -> post.getView() != null);
        ((EditText) post.getView().findViewById(R.id.content_edit)).setText("lovely colours");
        post.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> !server.table("trend_comments").isEmpty());
        assertEquals("lovely colours", server.table("trend_comments").get(0).get("content").getAsString());
    }
}

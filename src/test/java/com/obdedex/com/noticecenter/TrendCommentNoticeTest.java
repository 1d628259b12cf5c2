package com.obdedex.com.noticecenter;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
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

/** Job: list the comments on my trends; replies to me read "回复了我". */
@RunWith(RobolectricTestRunner.class)
public class TrendCommentNoticeTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void notice(JsonObject me, String name, String content, boolean toMe) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", me.get("id").getAsInt());
        n.addProperty("comment_uid", 77);
        n.addProperty("comment_name", name);
        n.addProperty("content", content);
        n.addProperty("target_uid", toMe ? me.get("id").getAsInt() : 0);
        n.addProperty("trend_content", "my trend");
        server.table("trend_comment_notices").add(n);
    }

    @Test
    public void listsCommentNoticesOfTheUser() throws Exception {
        JsonObject me = P10Session.signIn(server, "wx-noticed");
        notice(me, "Ann", "nice page", false);
        notice(me, "Bo", "thanks!", true);

        TrendCommentNoticeActivity a = Robolectric.buildActivity(TrendCommentNoticeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.text_detail);
        assertEquals("回复了我：thanks!", second.getText().toString());
    }
}

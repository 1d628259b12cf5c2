package com.obdedex.com.noticecenter;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** Job: list the comments on my trends (Home → world tab → bell → comments); replies to me read "回复了我". */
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

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_bar).findViewById(R.id.layout_world).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnNotice).performClick();
        NoticeNewActivity centre = Robolectric.buildActivity(NoticeNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        centre.findViewById(R.id.notice_comments).performClick();
        TrendCommentNoticeActivity a = Robolectric.buildActivity(TrendCommentNoticeActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2); // the load-more footer is a row too
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.text_detail);
        assertEquals("回复了我：thanks!", second.getText().toString());
    }
}

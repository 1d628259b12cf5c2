package com.obdedex.com.trend;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.trend.view.widget.TrendEditText;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: post a trend (Home "+" → moment → TrendPostActivity), and an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class TrendPostTest {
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
    public void postsTextTrendAndRefusesEmptyOne() throws Exception {
        P10Session.signIn(server, "wx-poster");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_add).performClick();
        home.findViewById(R.id.image_moment).performClick();
        TrendPostActivity a = Robolectric.buildActivity(TrendPostActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        a.findViewById(R.id.left_layout).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("trends").isEmpty());

        EditText edit = ((TrendEditText) a.findViewById(R.id.trend_edit_text)).getEt();
        edit.setText("first walk of spring");
        a.findViewById(R.id.left_layout).performClick();
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        JsonObject t = server.table("trends").get(0);
        assertEquals("first walk of spring", t.get("content").getAsString());
        assertEquals("text", t.get("type").getAsString());
        StandIn.waitFor(() -> a.isFinishing());
        assertEquals(MyTrendsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

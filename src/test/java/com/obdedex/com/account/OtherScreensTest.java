package com.obdedex.com.account;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Screens nothing opens any more: my templates and the older account-binding screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private StandInServer server;
    private int me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        me = StandIn.signIn(server, "13800009001").getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myTemplatesAreListed() throws Exception {
        JsonObject template = new JsonObject();
        template.addProperty("uid", me);
        template.addProperty("event_id", "77");
        template.addProperty("title", "Weekly plan");
        server.table("user_templates").add(template);
        MyTemplateActivity templates = Robolectric.buildActivity(MyTemplateActivity.class).setup().get();
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 1);
    }

    @Test
    public void theOlderAccountScreenShowsTheBoundNumber() throws Exception {
        AdminAccountActivity admin = Robolectric.buildActivity(AdminAccountActivity.class).setup().get();
        P4.waitShows(admin, "13800009001".substring(7));
        assertTrue(admin.findViewById(R.id.layout_iphone).isShown() || admin.findViewById(R.id.layout_bing_number).isShown());
    }
}

package com.obdedex.com.store;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.store.ui.PurchasedActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 7: my bought templates, and deleting one of them in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bought(String uid, String resId) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("res_id", resId);
        server.table("purchases").add(p);
    }

    @Test
    public void boughtTemplatesAreListedAndOneIsDeleted() throws Exception {
        String uid = P9Session.signIn(server, "wx-owner").get("id").getAsString();
        P9Session.res(server, "t1", "template", "Travel", 0);
        P9Session.res(server, "t2", "template", "Study", 500);
        P9Session.res(server, "t3", "template", "Not mine", 0);
        bought(uid, "t1");
        bought(uid, "t2");

        PurchasedActivity purchased = Robolectric.buildActivity(PurchasedActivity.class).setup().get();
        RecyclerView grid = purchased.findViewById(R.id.purchased_template_recylerview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 2);

        purchased.findViewById(R.id.text_choose).performClick();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        purchased.findViewById(R.id.delete_btn).performClick();
        StandIn.waitFor(() -> server.table("purchases").size() == 1);
        assertEquals("t2", server.table("purchases").get(0).get("res_id").getAsString());
    }
}

/*
 * Opens TemplateCenterActivity twice from HomeActivity's book button in one test: first with no
 * purchases, then after a purchase row is put straight into the server's table. In both lists the
 * first cell has a null res id, standing for the blank page, and only templates the signed-in user
 * bought follow it. The test ends by closing the centre with its back control.
 */
package com.obdedex.com.store;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Home's book button opens the template centre: a blank page first, then the templates the user bought
 * (the blank page alone when there are none). */
@RunWith(RobolectricTestRunner.class)
public class TemplateCenterTest {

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
    @SuppressWarnings("unchecked")
    public void theCentreOffersABlankPageAndTheTemplatesIBought() throws Exception {
        StandIn.signIn(server, "13800000096");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_book).performClick();
        RecyclerView none = AccountSteps.next(home, TemplateCenterActivity.class).findViewById(R.id.purchased_template_recylerview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) none.getAdapter()).getDataCount() == 1); // no templates: the blank page alone
        // The adapter is used raw, hence the casts; a null res id in the first cell marks the
        // blank page.
        assertNull(((StoreDetailModel) ((BaseRecyclerAdapter) none.getAdapter()).getData().get(0)).getResId());

        // t1 is tied to the signed-in uid by a purchases row and t2 has none, so a count of 2
        // means the blank page plus t1, with the featured t2 left out.
        StoreSession.res(server, "t1", "template", "Bought", 600);
        StoreSession.res(server, "t2", "template", "Not mine", 0).addProperty("featured", 1);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("uid", ApiManager.getUserSession().getUid());
        purchase.addProperty("res_id", "t1");
        server.table("purchases").add(purchase);
        // Home is tapped again so a new centre starts and fetches the list with the new purchase;
        // AccountSteps.next takes that newly started screen.
        home.findViewById(R.id.image_book).performClick();
        TemplateCenterActivity centre = AccountSteps.next(home, TemplateCenterActivity.class);
        RecyclerView grid = centre.findViewById(R.id.purchased_template_recylerview);
        StandIn.waitFor(() -> ((BaseRecyclerAdapter) grid.getAdapter()).getDataCount() == 2);
        List<StoreDetailModel> cells = ((BaseRecyclerAdapter) grid.getAdapter()).getData();
        assertNull(cells.get(0).getResId());
        assertEquals("t1", cells.get(1).getResId());
        // its back control reads the plain word and closes it
        android.widget.TextView back = centre.findViewById(R.id.onBackButtonClicked);
        assertEquals("返回", back.getText().toString());
        back.performClick();
        org.junit.Assert.assertTrue(centre.isFinishing());
    }
}

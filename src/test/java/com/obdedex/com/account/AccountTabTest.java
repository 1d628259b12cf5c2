/*
 * Checks the Mine tab of HomeActivity against a fresh StandInServer per test. The tests edit the
 * server's user row and tables directly, then let the tab load or reload them. What is checked is
 * how that data ends up on screen: the summary, the friend-request badge and the profile
 * completion tip. The last test checks which screen each row opens, first signed out and then
 * signed in.
 */
package com.obdedex.com.account;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.print.order.ui.MyOrderListActivity;
import com.obdedex.com.recycle.view.EventTrashActivity;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.store.ui.PurchasedActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account (Mine) tab: the signed-in user's summary, the friend badge, the profile tip and the rows that open other parts' screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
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
    public void theTabShowsTheSignedInUserAndNewFriendRequests() throws Exception {
        int id = StandIn.signIn(server, "13800001001").getId();
        JsonObject me = AccountSteps.row(server, "13800001001");
        // The row is changed in place, and the test relies on it being the object the server
        // serves when the tab loads.
        me.addProperty("nickname", "Ada");
        me.addProperty("description", "Keeps a diary");
        me.addProperty("location", "Guangdong-Shenzhen-Nanshan");
        me.addProperty("update_time", "2030-01-01 00:00:00");
        // One pending request (status 0) from uid 999 to the signed-in id is expected to show as a
        // badge reading 1.
        JsonObject request = new JsonObject();
        request.addProperty("id", server.nextId());
        request.addProperty("uid", 999);
        request.addProperty("to_uid", id);
        request.addProperty("status", 0);
        server.table("friend_requests").add(request);

        HomeActivity home = AccountSteps.mine();
        AccountSteps.waitShows(home, "Ada");
        AccountSteps.waitShows(home, "Keeps a diary");
        // waitShows matches substrings, so this passes whether or not the province part Guangdong
        // is shown.
        AccountSteps.waitShows(home, "Shenzhen-Nanshan");
        // The label uses a full-width colon, and the shown text must contain it exactly.
        AccountSteps.waitShows(home, "ID：" + id);
        TextView badge = home.findViewById(R.id.text_my_friend_point);
        // The badge becomes visible only after the requests load, so it is awaited before its text
        // is read.
        StandIn.waitFor(() -> badge.isShown());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void signedOutTheTabSaysSo() {
        HomeActivity home = AccountSteps.mine();
        // Signed out, the name view shows text_not_login and the id view is GONE rather than
        // empty.
        assertEquals(home.getString(R.string.text_not_login), ((TextView) home.findViewById(R.id.userNameView)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.user_id).getVisibility());
    }

    @Test
    public void theTipCountsTheFilledProfileFieldsAndGoesAtEightOfNine() throws Exception {
        StandIn.signIn(server, "13800001002");
        HomeActivity home = AccountSteps.mine();
        // a new user has a name and nothing else: 1 of 9
        AccountSteps.waitShows(home, "11%");
        // Filling further fields on the stored row, the school and tag lists included, brings the
        // profile to the point where the tip goes. refreshUser makes the session fetch the row
        // again.
        JsonObject me = AccountSteps.row(server, "13800001002");
        for (String[] f : new String[][]{{"gender", "female"}, {"age", "20"}, {"location", "Beijing-Beijing"}, {"blood", "A"},
                {"description", "hi"}, {"update_time", "2030-01-01 00:00:00"}}) {
            me.addProperty(f[0], f[1]);
        }
        me.add("school", JsonParser.parseString("[{\"school_name\":\"No. 1 Middle School\",\"school_type\":2}]"));
        me.add("tags", JsonParser.parseString("[{\"id\":1,\"name\":\"Travel\"}]"));
        ApiManager.getUserSession().refreshUser();
        StandIn.waitFor(() -> home.findViewById(R.id.layout_tip).getVisibility() == View.GONE);
        // Checking that no shown text contains % at all confirms that the percentage is gone, not
        // only its layout.
        assertFalse(AccountSteps.shows(home.getWindow().getDecorView(), "%"));
        assertTrue(home.findViewById(R.id.layout_profile).isShown());
    }

    @Test
    public void theOtherRowsAskForASignInThenOpenTheirScreens() throws Exception {
        HomeActivity out = AccountSteps.mine();
        // Signed out, a row opens LoginDialog and starts no screen.
        AccountSteps.tap(out, R.id.text_recycle);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertNull(shadowOf(out).getNextStartedActivity());
        StandIn.signIn(server, "13800001003");
        // A new HomeActivity is built after signing in, so the tab starts out signed in.
        HomeActivity home = AccountSteps.mine();
        int[] rows = {R.id.text_planner, R.id.text_calendar, R.id.text_recycle, R.id.text_purchased, R.id.layout_order_print, R.id.layout_setting};
        Class<?>[] screens = {ScheduleActivity.class, CalendarActivity.class, EventTrashActivity.class, PurchasedActivity.class,
                MyOrderListActivity.class, BookSettingActivity.class};
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i]. tap idles
        // the looper, so each click is not blocked by the one before.
        for (int i = 0; i < rows.length; i++) {
            AccountSteps.tap(home, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

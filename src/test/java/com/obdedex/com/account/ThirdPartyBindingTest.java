package com.obdedex.com.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Account management from the Mine tab: linked sign-in accounts (the sign-in SDK stand-in refuses every authorization). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindingTest {
    private static final String PHONE = "13800004101";
    private StandInServer server;
    private AccountManagerActivity manager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        JsonObject me = P4.row(server, PHONE);
        me.addProperty("qq_id", "q-1");
        me.addProperty("qq_binding", 1);
        ApiManager.getUserSession().refreshUser();
        StandIn.waitFor(() -> ApiManager.getUserSession().getCurrentUser().getQq_binding() == 1);
        HomeActivity home = P4.mine();
        P4.tap(home, R.id.layout_admin);
        manager = P4.next(home, AccountManagerActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the other accounts whose title is the given one. */
    private View row(int titleRes) {
        ViewGroup rows = manager.findViewById(R.id.content_other_account);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.account_title);
            if (manager.getString(titleRes).equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + manager.getString(titleRes));
    }

    @Test
    public void aBoundQqIsUnboundAndWeChatAuthorizationIsRefused() throws Exception {
        row(R.string.text_qq_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.text_unbind_success)));
        assertEquals(0, P4.row(server, PHONE).get("qq_binding").getAsInt());
        assertEquals(manager.getString(R.string.text_unbind), ((TextView) row(R.string.text_qq_bind).findViewById(R.id.text_bind)).getText().toString());

        row(R.string.text_weixin_bind).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.msg_auth_failed)));
        assertEquals(0, P4.row(server, PHONE).has("wx_binding") ? P4.row(server, PHONE).get("wx_binding").getAsInt() : 0);
    }
}

package com.obdedex.com.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing opens any more (my templates, the older account-binding screen), the re-sign-in host and the review console entry. */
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

    @Test
    public void anExpiredSessionSignsOutAndOpensTheSignInAgain() throws Exception {
        P4.row(server, "13800009001").addProperty("token", "replaced elsewhere");
        P4.mine();
        StandIn.waitFor(() -> !ApiManager.getUserSession().isLoggedIn());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, again).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReviewConsoleRowShowsOnlyOnTheArtistConsoleChannel() {
        assertFalse(P4.mine().findViewById(R.id.template_auth).isShown());
        String channel = AppState.channel;
        AppState.channel = "artistconsole";
        try {
            HomeActivity home = P4.mine();
            P4.tap(home, R.id.template_auth);
            // the console itself signs in at a fixed host of the code, which no test calls
            assertEquals(AuthConsoleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppState.channel = channel;
        }
    }
}

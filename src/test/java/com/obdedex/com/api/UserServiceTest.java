package com.obdedex.com.api;

import com.obdedex.com.R;
import com.obdedex.com.account.P4;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The session: user info refreshed from the server, and sign-out from Mine -> settings. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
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
    public void aRefreshTakesWhatTheServerHolds() throws Exception {
        StandIn.signIn(server, "13600004444");
        server.find("users", "mobile", "13600004444").addProperty("nickname", "Ming");
        ApiManager.getUserSession().refreshUserInfo();
        StandIn.waitFor(() -> "Ming".equals(ApiManager.getUserSession().getUser().getNickname()));
    }

    @Test
    public void afterSignOutInTheSettingsTheServerNoLongerKnowsTheApp() throws Exception {
        StandIn.signIn(server, "13600005555");
        HomeActivity home = P4.mine();
        P4.tap(home, R.id.layout_setting_admin);
        SettingActivity settings = P4.next(home, SettingActivity.class);
        P4.find(settings, "Log out").performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApiManager.getUserSession().isLoggedIn());
        assertNull(ApiManager.getUserSession().getUser());

        AtomicReference<String> error = new AtomicReference<>();
        ApiManager.getDefaultRequest().requestObject(ResultModel.class, ApiUrls.UserUrls.getUserInfoUrl(), null, null,
                new HttpService.ResponseCallback<ResultModel>() {
                    public HttpService.RequestHandle onSuccess(ResultModel result) {
                        error.set("answered");
                        return null;
                    }

                    public HttpService.RequestHandle onError(String message, int code) {
                        error.set(code + " " + message);
                        return null;
                    }
                });
        StandIn.waitFor(() -> error.get() != null);
        assertEquals("3 not signed in", error.get());
    }
}

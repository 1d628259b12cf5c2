package com.obdedex.com.login;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.login.account.LoginPresenter;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user who signed in with WeChat (no phone number) binds one on the bind-phone screen. */
@RunWith(RobolectricTestRunner.class)
public class BindNumberTest {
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
    public void aWeChatUserBindsANumber() throws Exception {
        ThirdInfo wechat = new ThirdInfo();
        wechat.type = "wx";
        wechat.id = "wx-openid-1";
        new LoginPresenter(new LoginPresenter.LoginView() {
            public void onVerifyCodeReceived(VerifyCode verifyCode) {
            }

            public void onGetCodeError(String errorMessage) {
            }

            public void onLoginSuccess(UserModel user) {
            }

            public void onLoginError(String errorMessage) {
            }
        }).loginByThirdInfo(wechat);
        StandIn.waitFor(() -> ApiManager.getUserSession().isLoggedIn());
        int uid = ApiManager.getUserSession().getUid();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindNuberActivity.class).putExtra("uid", uid);
        BindNuberActivity screen = Robolectric.buildActivity(BindNuberActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_mobile_number)).setText("13700003333");
        screen.findViewById(R.id.btn_code_send).performClick();
        StandIn.waitFor(() -> server.smsCode("13700003333") != null);
        ((EditText) screen.findViewById(R.id.edit_check_code)).setText(server.smsCode("13700003333"));
        screen.findViewById(R.id.text_login).performClick();

        JsonObject user = server.find("users", "id", uid);
        StandIn.waitFor(() -> user.has("mobile"));
        assertEquals("13700003333", user.get("mobile").getAsString());
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

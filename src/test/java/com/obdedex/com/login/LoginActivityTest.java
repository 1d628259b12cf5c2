/*
 * Exercises LoginActivity, which setUp builds fresh against a new StandInServer. signIn types a
 * number, asks for a code, copies the code the server issued into the code field and submits. It
 * returns the class name of the first activity the screen starts, which tells a new user's route
 * apart from a known user's. The short-number test checks the format toast, that the server saw no
 * code request, and that the close image finishes the screen.
 */
package com.obdedex.com.login;

import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen login (nothing in the app starts it): phone number and texted code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String signIn(String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_mobile_number)).setText(mobile);
        screen.findViewById(R.id.btn_code_send).performClick();
        StandIn.waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.edit_check_code)).setText(server.smsCode(mobile));
        screen.findViewById(R.id.text_login).performClick();
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewUserIsAskedForAGenderAndAKnownOneGoesHome() throws Exception {
        assertEquals(SetGenderActivity.class.getName(), signIn("13900007777"));
        // A number entered without picking a country code is stored on the server with area code
        // 86.
        assertEquals("86", server.find("users", "mobile", "13900007777").get("area_code").getAsString());

        ApiManager.getUserSession().logout();
        // StandIn.signIn creates this user. The gender is then set directly on the server row and
        // the session is dropped, so the later sign-in through the screen meets a known user who
        // already has a gender.
        StandIn.signIn(server, "13900008888");
        server.find("users", "mobile", "13900008888").addProperty("gender", "female");
        ApiManager.getUserSession().logout();
        // With a gender set, the screen routes to HomeActivity instead of SetGenderActivity.
        assertEquals(HomeActivity.class.getName(), signIn("13900008888"));
        assertEquals("13900008888", ApiManager.getUserSession().getUser().getMobile());
    }

    @Test
    public void aTooShortNumberGetsNoCodeAndCloseLeaves() {
        ((EditText) screen.findViewById(R.id.edit_mobile_number)).setText("12");
        // Two digits fail the number format check, so a toast shows instead of a request being
        // sent.
        screen.findViewById(R.id.btn_code_send).performClick();
        assertEquals(screen.getString(R.string.text_mobile_format_error), ShadowToast.getTextOfLatestToast());
        // server.calls() lists requests as method and path, so the absence of this entry means no
        // code was requested.
        assertFalse(server.calls().contains("GET v1/verifycodes"));
        screen.findViewById(R.id.image_finish).performClick();
        assertTrue(screen.isFinishing());
    }
}

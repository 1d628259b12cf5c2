/*
 * Checks the prompt HomeActivity raises for a user signed in through the "wx" platform with no
 * phone number: just building Home must start BindNuberActivity. openFromHome asserts that start
 * and builds the bind screen from the same intent. bind then requests a texted code, waits until
 * the StandInServer has issued one, and submits either that code or a given wrong one. Success is
 * read from the user's server row gaining a mobile field; failure is read from the toast, the row
 * staying unchanged and no second prompt that day.
 */
package com.obdedex.com.login;

import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home asks a user who signed in with WeChat (no phone number) to bind one, once a day. */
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

    private BindNuberActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Building Home with setup() is enough to start the bind screen. The intent is taken here,
        // which consumes it, and is reused so that the screen gets whatever extras Home sent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BindNuberActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BindNuberActivity.class, started).setup().get();
    }

    private void bind(BindNuberActivity screen, String mobile, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_mobile_number)).setText(mobile);
        screen.findViewById(R.id.btn_code_send).performClick();
        // Waits for the server to hold a code for this number; a null code argument then enters
        // that issued code, and a non-null one is typed as given.
        StandIn.waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.edit_check_code)).setText(code == null ? server.smsCode(mobile) : code);
        screen.findViewById(R.id.text_login).performClick();
    }

    @Test
    public void twoWeChatUsersBindTheirNumbers() throws Exception {
        for (String[] user : new String[][]{{"wx-anna", "13700003333"}, {"wx-bo", "13700004444"}}) {
            JsonObject row = StandIn.signIn(server, "wx", user[0]);
            BindNuberActivity screen = openFromHome();
            bind(screen, user[1], null);
            // row is the user's JSON held by the server, so this waits for the server-side write
            // rather than for the UI.
            StandIn.waitFor(() -> row.has("mobile"));
            assertEquals(user[1], row.get("mobile").getAsString());
            StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Logging out between rounds makes the second user's sign-in start from a signed-out
            // session.
            ApiManager.getUserSession().logout();
        }
    }

    @Test
    public void aWrongCodeBindsNothingAndHomeDoesNotAskTwiceADay() throws Exception {
        JsonObject row = StandIn.signIn(server, "wx", "wx-carl");
        BindNuberActivity screen = openFromHome();
        bind(screen, "13700005555", "000000");
        StandIn.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(row.has("mobile"));

        // This is a second Home in the same test, after the prompt was already shown today, so it
        // must start nothing; getNextStartedActivity returns null when no start is queued.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

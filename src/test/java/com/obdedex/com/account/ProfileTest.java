/*
 * Checks that edits made on the profile screen reach the StandInServer's user row and, where
 * asserted, the screen. setUp starts the server, signs PHONE in, opens the Mine tab and taps the
 * avatar, so every test begins on that ProfileActivity. Each profile row is opened by clicking the
 * parent of its value text. Editors that are activities are taken with AccountSteps.next; pickers
 * are read from the latest dialog. me() rereads the server row on each call, so polled conditions
 * see fresh values.
 */
package com.obdedex.com.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile, opened from the avatar on the Mine tab: nickname, bio, gender, blood type, birthday and city. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "13800002001";
    private StandInServer server;
    /**
     * The profile screen every test works on, set in setUp.
     */
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.avatarImage);
        profile = AccountSteps.next(home, ProfileActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The clickable row is the parent of the value text, so clicking the parent opens what a tap
     * on the row opens.
     */
    private void clickRow(int valueId) {
        ((View) profile.findViewById(valueId).getParent()).performClick();
    }

    private JsonObject me() {
        // Returns the server's row for PHONE. The polling lambdas call this again on every check.
        return AccountSteps.row(server, PHONE);
    }

    @Test
    public void theUserEditsNameBioGenderAndBloodType() throws Exception {
        clickRow(R.id.textUserName);
        SetNickNameActivity nick = AccountSteps.next(profile, SetNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.editText)).setText("Grace");
        nick.findViewById(R.id.btnDone).performClick();
        StandIn.waitFor(() -> "Grace".equals(me().get("nickname").getAsString()));
        // the server keeps the name before its answer reaches the screen, which then closes
        StandIn.waitFor(nick::isFinishing);

        clickRow(R.id.textIntro);
        SetDescActivity desc = AccountSteps.next(profile, SetDescActivity.class);
        ((EditText) desc.findViewById(R.id.editText)).setText("Loves maps");
        desc.findViewById(R.id.btnDone).performClick();
        // has() comes first because the row carries no description key until one is saved, and get
        // would return null.
        StandIn.waitFor(() -> me().has("description") && "Loves maps".equals(me().get("description").getAsString()));

        clickRow(R.id.textGender);
        // The gender choice saves on this single click; no confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.genderFemale).performClick();
        StandIn.waitFor(() -> "female".equals(me().get("gender").getAsString()));

        clickRow(R.id.text_blood);
        Dialog blood = ShadowDialog.getLatestDialog();
        // btnRight confirms the blood-type picker at its initial position, which the test expects
        // the server to store as A.
        blood.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> me().has("blood") && "A".equals(me().get("blood").getAsString()));
        // The screen's blood-type text is only required to be non-empty after the save.
        StandIn.waitFor(() -> ((TextView) profile.findViewById(R.id.text_blood)).getText().length() > 0);
    }

    @Test
    public void anEmptyNicknameIsNotSent() throws Exception {
        // The nickname before the attempt, compared below to show the row did not change.
        String before = me().get("nickname").getAsString();
        clickRow(R.id.textUserName);
        SetNickNameActivity nick = AccountSteps.next(profile, SetNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.editText)).setText("  ");
        nick.findViewById(R.id.btnDone).performClick();
        assertEquals(nick.getString(R.string.msg_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        assertEquals(before, me().get("nickname").getAsString());
        // The server's call log must hold no PUT to this user's path, so nothing was sent.
        assertFalse(server.calls().contains("PUT v1/user/" + me().get("id").getAsString()));
    }

    @Test
    public void theUserPicksABirthdayAndACity() throws Exception {
        clickRow(R.id.textAge);
        // Confirming the date picker without moving it still saves a birthday.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> me().has("birthday"));
        assertTrue(((TextView) profile.findViewById(R.id.textAge)).getText().length() > 0);

        clickRow(R.id.textLocation);
        Dialog city = ShadowDialog.getLatestDialog();
        ((WheelVerticalView) city.findViewById(R.id.leftList)).setCurrentItem(1);
        ((WheelVerticalView) city.findViewById(R.id.centerList)).setCurrentItem(1);
        city.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> me().has("location"));
        assertEquals("广东-深圳-南山区", me().get("location").getAsString());
        // The screen shows exactly the string the server row holds.
        assertEquals("广东-深圳-南山区", ((TextView) profile.findViewById(R.id.textLocation)).getText().toString());
    }
}

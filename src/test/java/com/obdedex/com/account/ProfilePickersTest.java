package com.obdedex.com.account;

import android.app.Dialog;
import android.view.View;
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile's pickers: birthday and city (wheel dialogs), opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest {
    private static final String PHONE = "13800002101";
    private StandInServer server;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        HomeActivity home = P4.mine();
        P4.tap(home, R.id.avatarImage);
        profile = P4.next(home, ProfileActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject me() {
        return P4.row(server, PHONE);
    }

    private void clickRow(int valueId) {
        ((View) profile.findViewById(valueId).getParent()).performClick();
    }

    @Test
    public void theUserPicksABirthdayAndACity() throws Exception {
        clickRow(R.id.textAge);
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
        assertEquals("广东-深圳-南山区", ((TextView) profile.findViewById(R.id.textLocation)).getText().toString());
    }
}

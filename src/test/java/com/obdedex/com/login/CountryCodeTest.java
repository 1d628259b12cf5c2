package com.obdedex.com.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a country calling code from the sign-in dialog's code field. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    @Test
    public void thePickedCodeShowsInTheSignInDialog() throws Exception {
        StandInServer server = StandIn.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_book).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_pre_number).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DistrictNumberActivity.class.getName(), started.getComponent().getClassName());
        DistrictNumberActivity picker = Robolectric.buildActivity(DistrictNumberActivity.class, started).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_login_pre);
        int row = 0;
        while (!"852".equals(((DistrictAdapter) list.getAdapter()).getDistrict(row).getCode())) {
            row++;
        }
        list.performItemClick(null, row, row);

        assertTrue(picker.isFinishing());
        assertEquals("+852", ((TextView) dialog.findViewById(R.id.text_pre_number)).getText().toString());
        server.stop();
    }
}

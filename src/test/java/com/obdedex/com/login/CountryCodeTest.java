/*
 * Opens the sign-in dialog from HomeActivity, then three times opens DistrictNumberActivity from
 * the dialog's code field and taps a row of its list by code. Whether the picker finishes, and
 * what the dialog's prefix reads after each pick, show that a real code is written back with a
 * leading plus sign. A row whose code is empty leaves the picker open and the prefix as it was.
 */
package com.obdedex.com.login;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a country calling code from the sign-in dialog's code field; a group header picks nothing. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    /** Opens the picker from the dialog's code field and taps the first row whose code matches. */
    private static DistrictNumberActivity pick(HomeActivity home, Dialog dialog, String code) {
        dialog.findViewById(R.id.text_pre_number).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DistrictNumberActivity.class.getName(), started.getComponent().getClassName());
        DistrictNumberActivity picker = Robolectric.buildActivity(DistrictNumberActivity.class, started).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_login_pre);
        int row = 0;
        // Linear scan from row 0, comparing the adapter's district code for each row. For "" it
        // stops at the first row with an empty code, which the test treats as a group header.
        while (!code.equals(((DistrictAdapter) list.getAdapter()).getDistrict(row).getCode())) {
            row++;
        }
        // The row index is passed as both the position and the id.
        list.performItemClick(null, row, row);
        return picker;
    }

    @Test
    public void thePickedCodesShowInTheSignInDialog() throws Exception {
        // This test starts and stops its own server inside the method instead of in @Before and
        // @After methods.
        StandInServer server = StandIn.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_book).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView prefix = (TextView) dialog.findViewById(R.id.text_pre_number);

        assertTrue(pick(home, dialog, "852").isFinishing());
        assertEquals("+852", prefix.getText().toString());
        // The prefix still reads +852 from the earlier pick, showing that the tap on the header
        // changed nothing.
        assertFalse(pick(home, dialog, "").isFinishing());
        assertEquals("+852", prefix.getText().toString());
        assertTrue(pick(home, dialog, "1").isFinishing());
        assertEquals("+1", prefix.getText().toString());
        server.stop();
    }
}

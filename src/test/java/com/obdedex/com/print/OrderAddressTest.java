/*
 * Checks the save button of OrderAddressActivity without a server: a test fills the fields, picks
 * the district in a three-wheel dialog and taps callSave. The activity either finishes and writes
 * the address through OrderAddressStorage, or it keeps the form open. PrintOrderTest also calls
 * pickDistrict, so the wheel order (province, city, district) and the confirm button id must match
 * the picker layout.
 */
package com.obdedex.com.print;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.print.order.OrderAddressStorage;
import com.obdedex.com.print.order.ui.OrderAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A delivery address is checked field by field, its district picked on the region wheels, and it is
 * kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class OrderAddressTest {

    /**
     * Taps the district field and turns the picker's wheels to the given rows (the rows of the
     * second and third wheel are the children of the row above), then confirms.
     */
    static void pickDistrict(OrderAddressActivity a, int province, int city, int district) {
        // Tapping the district field opens the picker, and the latest dialog shown is taken to be
        // that picker.
        a.findViewById(R.id.text_district).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelVerticalView) picker.findViewById(R.id.leftList)).setCurrentItem(province);
        ((WheelVerticalView) picker.findViewById(R.id.centerList)).setCurrentItem(city);
        ((WheelVerticalView) picker.findViewById(R.id.rightList)).setCurrentItem(district);
        // btnRight confirms the rows the wheels currently show.
        picker.findViewById(R.id.btnRight).performClick();
    }

    /**
     * Fills the form in field order and taps save; pick=false leaves the district empty. The
     * activity is returned so callers can check isFinishing.
     */
    private OrderAddressActivity fill(String name, String phone, boolean pick, String detail) {
        OrderAddressActivity a = Robolectric.buildActivity(OrderAddressActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText(name);
        ((EditText) a.findViewById(R.id.edit_phone)).setText(phone);
        // Rows 2, 2, 1 give the district text asserted in aCompleteAddressIsSavedAndReturned.
        if (pick) pickDistrict(a, 2, 2, 1);
        ((EditText) a.findViewById(R.id.edit_detailAddress)).setText(detail);
        a.findViewById(R.id.callSave).performClick();
        return a;
    }

    @Test
    public void aCompleteAddressIsSavedAndReturned() {
        OrderAddressActivity a = fill("Li Lei", "13800138000", true, "1 Long Street");
        // The field shows province, city and district joined with no separator.
        assertEquals("广东省深圳市福田区", ((TextView) a.findViewById(R.id.text_district)).getText().toString());
        assertTrue(a.isFinishing());
        // Each getter reloads from storage, so these lines check what was saved and not only what
        // is in the form.
        assertEquals("13800138000", OrderAddressStorage.load().getPhone());
        assertEquals("深圳市", OrderAddressStorage.load().getCity());
        assertEquals("福田区", OrderAddressStorage.load().getDistrict());
        assertEquals("1 Long Street", OrderAddressStorage.load().getDetailAddress());
    }

    @Test
    public void theFirstRowsOfThePickerAskForAChoiceAndRegionsNotServedAreLeftOut() {
        OrderAddressActivity a = Robolectric.buildActivity(OrderAddressActivity.class).setup().get();
        a.findViewById(R.id.text_district).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The left wheel offers exactly three provinces.
        assertEquals(3, ((WheelVerticalView) picker.findViewById(R.id.leftList)).getViewAdapter().getItemsCount()); // no 香港
        // Row 0 of each wheel is a prompt, so confirming with no wheel turned keeps the picker
        // open.
        picker.findViewById(R.id.btnRight).performClick(); // nothing chosen yet: the picker stays
        assertTrue(picker.isShowing());
        ((WheelVerticalView) picker.findViewById(R.id.leftList)).setCurrentItem(1);
        picker.findViewById(R.id.btnRight).performClick(); // a province without its city: still open
        assertTrue(picker.isShowing());
        // While the picker refuses a choice, nothing partial is written to the field.
        assertEquals("", ((TextView) a.findViewById(R.id.text_district)).getText().toString());
    }

    @Test
    public void missingFieldsOrABadPhoneKeepTheForm() {
        // Each case has one bad field: an empty name, no district, then a phone number with
        // non-digit characters.
        assertFalse(fill("", "13800138000", true, "1 Long Street").isFinishing());
        assertFalse(fill("Li Lei", "13800138000", false, "1 Long Street").isFinishing());
        assertFalse(fill("Li Lei", "+86-138", true, "1 Long Street").isFinishing());
    }
}

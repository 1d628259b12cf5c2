package com.obdedex.com.print;

import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.print.order.OrderAddressStorage;
import com.obdedex.com.print.order.ui.OrderAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 34: a delivery address is checked field by field and kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class OrderAddressTest {

    private OrderAddressActivity fill(String name, String phone, String district, String detail) {
        OrderAddressActivity a = Robolectric.buildActivity(OrderAddressActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_name)).setText(name);
        ((EditText) a.findViewById(R.id.edit_phone)).setText(phone);
        // the district text is what the region picker writes when confirmed
        ((TextView) a.findViewById(R.id.text_district)).setText(district);
        ((EditText) a.findViewById(R.id.edit_detailAddress)).setText(detail);
        a.findViewById(R.id.callSave).performClick();
        return a;
    }

    @Test
    public void aCompleteAddressIsSavedAndReturned() {
        OrderAddressActivity a = fill("Li Lei", "13800138000", "北京市东城区", "1 Long Street");
        assertTrue(a.isFinishing());
        assertEquals("13800138000", OrderAddressStorage.load().getPhone());
        assertEquals("1 Long Street", OrderAddressStorage.load().getDetailAddress());
    }

    @Test
    public void missingFieldsOrABadPhoneKeepTheForm() {
        assertFalse(fill("", "13800138000", "北京市东城区", "1 Long Street").isFinishing());
        assertFalse(fill("Li Lei", "13800138000", "", "1 Long Street").isFinishing());
        assertFalse(fill("Li Lei", "+86-138", "北京市东城区", "1 Long Street").isFinishing());
    }
}

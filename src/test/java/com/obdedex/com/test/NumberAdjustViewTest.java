/*
 * Builds NumberAdjustView straight from the application context, with no activity, and clicks its
 * own buttons to check the value, the change listener and the shown text.
 */
package com.obdedex.com.test;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.maka.uikit.R;
import im.maka.uikit.widget.NumberAdjustView;

import static org.junit.Assert.assertEquals;

/** The UI kit's number stepper (the editor's line-height and size controls): steps and stays in range. */
@RunWith(RobolectricTestRunner.class)
public class NumberAdjustViewTest {

    /**
     * From 1, two increments reach and then press against the max of 2, and four decrements press
     * past the min of 0, so both ends must clamp.
     */
    @Test
    public void stepsByTheButtonsAndStopsAtTheLimits() {
        NumberAdjustView stepper = new NumberAdjustView(RuntimeEnvironment.getApplication());
        stepper.setMinValue(0);
        stepper.setMaxValue(2);
        stepper.setValue(1);
        final float[] reported = {-1};
        // The listener stores view.getValue(), so reported holds the value after the last change;
        // -1 means none came.
        stepper.setOnChangeListener((view, oldValue, byUser) -> reported[0] = view.getValue());

        stepper.findViewById(R.id.number_adjust_inc).performClick();
        stepper.findViewById(R.id.number_adjust_inc).performClick();
        assertEquals(2f, stepper.getValue(), 0f);
        assertEquals(2f, reported[0], 0f);
        assertEquals("2", ((TextView) stepper.findViewById(R.id.number_adjust_value)).getText().toString());

        for (int i = 0; i < 4; i++) {
            stepper.findViewById(R.id.number_adjust_dec).performClick();
        }
        assertEquals(0f, stepper.getValue(), 0f);
    }
}

/*
 * Wheel adapter over an Integer array whose item text is the position index, not the stored value,
 * zero-padded below ten.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;

import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

public class NumberWheelAdapter extends ArrayWheelAdapter<Integer> {

    // Constructors
    public NumberWheelAdapter(Context context, Integer items[]) {
        super(context, items);
    }


    @Override
    public CharSequence getItemText(int index) {
        // Index 7 gives "07", while index 12 gives "12".
        if (index < 10) {
            return "0" + index;
        }
        return index+"";
    }
}

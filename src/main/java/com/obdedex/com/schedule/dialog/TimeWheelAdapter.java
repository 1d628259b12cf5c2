/*
 * Wheel adapter for time values whose labels come from the row index, not the items, padded to two
 * digits: index 7 shows "07", index 12 shows "12".
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;

import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

public class TimeWheelAdapter extends ArrayWheelAdapter<Integer>{

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public TimeWheelAdapter(Context context, Integer[] items) {
        super(context, items);
    }


    @Override
    public CharSequence getItemText(int index) {
        return index < 10 ? "0" + index : "" + index;
    }

}

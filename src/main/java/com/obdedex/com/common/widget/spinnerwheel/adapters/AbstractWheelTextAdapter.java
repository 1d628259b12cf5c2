package com.obdedex.com.common.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * A wheel adapter of text rows in plain centred TextViews.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        super(context, 0);
    }
}

package com.obdedex.com.common.widget.spinnerwheel;

/**
 * Told which row of the wheel was tapped.
 */
public interface OnWheelItemSelectedListener {
    void onItemSelected(AbstractWheel wheel, int index);
}

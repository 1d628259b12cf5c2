package com.obdedex.com.common.widget.spinnerwheel;

/**
 * Listener for taps on the wheel's current item; see onItemClicked for arguments.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view whose state has changed
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}

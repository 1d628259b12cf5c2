/*
 * Callback pair reporting when a wheel's scrolling starts and finishes.
 */
package com.obdedex.com.common.widget.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}

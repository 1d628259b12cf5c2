/*
 * Callback receiving a wheel with its old and new integer values.
 */
package com.obdedex.com.common.widget.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}

/*
 * A concrete AbstractWheel with no behaviour of its own; the one-argument constructor passes a
 * null AttributeSet for creation from code.
 */
package com.obdedex.com.common.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical wheel used in layouts.
 */
public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

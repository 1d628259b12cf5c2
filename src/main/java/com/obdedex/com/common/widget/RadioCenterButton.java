/*
 * Draws the radio button's button drawable centred in the view: setButtonDrawable keeps the
 * drawable in centerDrawable and hands null to RadioButton, so the stock drawing at the start
 * never happens, and onDraw paints only the kept drawable at its intrinsic size.
 * drawableStateChanged copies the view's state onto it, and verifyDrawable lets its own
 * invalidations redraw this view.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button whose button drawable (android:button) is drawn in the middle of the view
 * instead of at its start; the text, if any, is left out.
 */
public class RadioCenterButton extends RadioButton {
    /**
     * Has no initializer, so a drawable stored by a setButtonDrawable call made while the
     * superclass constructor runs is not reset afterwards.
     */
    private Drawable centerDrawable;

    public RadioCenterButton(Context context) {
        super(context);
    }

    public RadioCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        centerDrawable = drawable;
        // Null here keeps the superclass from measuring or drawing its own copy at the start.
        super.setButtonDrawable(null);
        if (drawable != null) {
            // The callback plus verifyDrawable below let animated or state-changing drawables
            // invalidate this view.
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        requestLayout();
    }

    @Override
    public Drawable getButtonDrawable() {
        return centerDrawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (centerDrawable != null) {
            centerDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == centerDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (centerDrawable != null) {
            // Example: a 24x24 drawable in a 100x48 view gets left 38, top 12 and bounds (38, 12,
            // 62, 36).
            int w = centerDrawable.getIntrinsicWidth();
            int h = centerDrawable.getIntrinsicHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            centerDrawable.setBounds(left, top, left + w, top + h);
            centerDrawable.draw(canvas);
        }
    }
}

/*
 * Draws a single button drawable itself, centred horizontally and placed vertically by the view's
 * gravity, while the framework's own button slot holds a transparent drawable. setButtonDrawable
 * stores the real drawable and hooks it to this view; onMeasure and setMinHeight size the view
 * around it; onDraw paints it with the current drawable state.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class DrawableCompoundButton extends CompoundButton {

    /**
     自行绘制按钮图标：水平居中，垂直方向按gravity对齐。
     */

    Drawable buttonDrawable;

    public DrawableCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum width is set before super.onMeasure so the measurement of this pass already
        // respects padding plus the drawable width, for example 8 + 8 + 24 = 40 px.
        int width = buttonDrawable != null ? buttonDrawable.getIntrinsicWidth() : 0;
        setMinimumWidth(getPaddingLeft() + getPaddingRight() + width);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this drawable is painted and not the text or the
        // transparent framework button.
        if(buttonDrawable != null){
            // The state is copied on every draw so a checked or pressed selector shows the
            // matching image.
            buttonDrawable.setState(getDrawableState());
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();
            int y = 0;
            // TOP and any other vertical gravity keep y at 0. For example, a 48 px tall view with
            // a 24 px drawable gives y = 24 for BOTTOM and y = 12 for CENTER_VERTICAL.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }
            int width = buttonDrawable.getIntrinsicWidth();
            int x = (getWidth() - width) / 2;
            buttonDrawable.setBounds(x, y, x +
                    width, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A redraw is forced because onDraw reads the checked state through getDrawableState.
        invalidate();
    }

    @Nullable
    @Override
    public void setButtonDrawable(Drawable d) {
        // The framework gets an empty transparent drawable, so its own button image takes no
        // visible space and drawing stays with onDraw.
        super.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonDrawable = d;
        if (buttonDrawable != null) {
            buttonDrawable.setCallback(null);
            unscheduleDrawable(buttonDrawable);
        }
        buttonDrawable = d;
        if (d != null) {
            // With this view as callback, animated or changing drawables can ask this view to
            // redraw.
            d.setCallback(this);
            if (Build.VERSION.SDK_INT >= 23) {
                d.setLayoutDirection(getLayoutDirection());
            }
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            d.setVisible(getVisibility() == VISIBLE, false);
            // The view is made at least as tall as the drawable, and onMeasure adds the width in
            // the same way.
            setMinHeight(d.getIntrinsicHeight());
        }
        invalidate();
    }
}

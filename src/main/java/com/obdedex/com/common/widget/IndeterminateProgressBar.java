/*
 * A ProgressBar that draws only while in indeterminate mode and otherwise draws nothing.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 仅支持indeterminate模式的ProgressBar
 *
 */
public class IndeterminateProgressBar extends ProgressBar {

    public IndeterminateProgressBar(Context context) {
        this(context, null);
    }

    public IndeterminateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public IndeterminateProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // In determinate mode the super call is skipped, so the progress bar stays blank.
        if(isIndeterminate()){
            super.onDraw(canvas);
        }
    }
}

/*
 * A FrameLayout that owns a CoverConfig, makes it reachable through the view tag, and scales it so
 * that the config's page rectangle fits inside the padded area. Its raw width and height come from
 * XML attributes or from the setters. When the height changes, the rectangles are reset, the
 * smaller of the two axis scales is applied, and listeners are notified on a short delay.
 */
package com.obdedex.com.myevents.cover;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obdedex.com.R;

public class CoverConfigLayout extends FrameLayout {
    private CoverConfig config;

    private int rawWidth, rawHeight;

    public CoverConfigLayout(@NonNull Context context) {
        this(context, null);
    }

    public CoverConfigLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverConfigLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config = new CoverConfig();
        // Other code can fetch the config through getTag() on this view.
        setTag(config);
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoverConfigLayout, defStyleAttr, 0);
            // Indices 0 and 1 are positions in the R.styleable.CoverConfigLayout array; a missing
            // attribute gives 0.
            rawWidth = ta.getInteger(0, 0);
            rawHeight = ta.getInteger(1, 0);
            ta.recycle();
        }
    }

    public int getRawWidth() {
        return rawWidth;
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public int getRawHeight() {
        return rawHeight;
    }

    public void setRawHeight(int rawHeight) {
        this.rawHeight = rawHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a height change rescales; a change in width alone keeps the old scale.
        if (h != oldh) {
            config.initRects();
            float availableWidth = w - getPaddingLeft() - getPaddingRight(),
                    availableHeight = h - getPaddingTop() - getPaddingBottom();
            // Taking the smaller scale keeps the whole page visible. Example: 600x900 available
            // with a 300x600 pageRect gives scaleX 2 and scaleY 1.5, so the scale is 1.5.
            float scaleX = availableWidth / config.pageRect.getWidth(),
                    scaleY = availableHeight / config.pageRect.getHeight();
            config.setScale(Math.min(scaleX, scaleY));
            // Listeners are told 100 ms later through the view's message queue instead of during
            // the size change itself.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    config.notifyListeners();
                }
            }, 100);
        }
    }
}

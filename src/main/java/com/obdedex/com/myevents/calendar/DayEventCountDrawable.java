/*
 * Draws a horizontal row of small rounded pills, one per color passed to setColors, centered
 * within the width given by setWidth. Pill size scales with screen density. Call setWidth before
 * setColors, because setColors sizes the bounds from that width and draw centers against it.
 */
package com.obdedex.com.myevents.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class DayEventCountDrawable extends Drawable {
    /**
     * Pill height, 3 dp converted to pixels; each pill is twice as wide as it is tall, with
     * corners rounded by half this value.
     */
    private float mSize;
    private Context mContext;
    private float mDblSize;
    private final RectF mRect = new RectF();
    private Paint mPaint;
    private int mWidth;
    private int[] mColors;
    private float mHalfSize;

    public DayEventCountDrawable(Context context) {
        mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        mSize = 3 * density;
        mDblSize = mSize * 2;
        mHalfSize = mSize / 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect.set(0, 0, mSize * 2, mSize);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.setColor(Color.BLUE);
        if (mColors != null && mColors.length > 0) {
            mRect.set(0, 0, mDblSize, mSize);
            // Example with density 2 (size 6) and three colors in a width of 100: the content
            // width is 3*3+3 = 12, so the first pill starts at (100-12)/2 - 3 = 41.
            mRect.offsetTo((mWidth - getContentWidth()) / 2 - mHalfSize, 0);
            for (int color : mColors) {
                mPaint.setColor(color);
                canvas.drawRoundRect(mRect, mHalfSize, mHalfSize, mPaint);
                // Each step moves one pill height, which is half a pill width, so neighboring
                // pills overlap.
                mRect.offset(mSize,0);
            }
        }

    }

    private int getColorCount() {
        return mColors == null ? 0 : mColors.length;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // Truncates, so density 1.5 gives 4.5, reported as 4.
        return (int) mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    public float getContentWidth() {
        return mHalfSize * getColorCount() + mHalfSize;
    }

    public void setColors(int[] colors) {
        // A null or empty array draws nothing.
        mColors = colors;
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        invalidateSelf();
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}

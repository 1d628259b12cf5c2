/*
 * Draws a single straight line across its bounds, either along one of the two diagonals or through
 * the center vertically or horizontally. It uses a stroked, anti-aliased paint that starts as a 1
 * px opaque black line. The setters change the paint and return the drawable so calls can be
 * chained, and the dash setters rebuild a DashPathEffect from the stored dash width and gap.
 * Nothing is drawn when the direction is null.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obdedex.com.util.log.Lg;

public class LineDrawable extends Drawable {

    private Paint mPaint;
    private float mDashWidth, mDashGap;
    /**
     * Defaults to the top-left to bottom-right diagonal.
     */
    private Direction mDirection = Direction.diagonal1;

    public LineDrawable() {
        super();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(0xff000000);
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    /**
     * Both stored values feed the new effect, so the dash width set earlier, 0 by default, is kept
     * alongside the new gap.
     */
    public LineDrawable setDashGap(float gap){
        if(mDashGap != gap){
            mDashGap = gap;
            mPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashGap},0));
            invalidateSelf();
        }
        return this;
    }
    public Paint getPaint(){
        return mPaint;
    }

    public LineDrawable setStrokeWidth(float strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
        return this;
    }

    /**
     * Like setDashGap, this rebuilds the effect with a phase of 0, so the pattern starts at the
     * beginning of a dash.
     */
    public LineDrawable setDashWidth(float dashWidth){
        if(mDashWidth != dashWidth) {
            mDashWidth = dashWidth;
            mPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashGap}, 0));
            invalidateSelf();
        }
        return this;
    }

    /**
     * Sets both values at once with a phase of 1, so the pattern starts one pixel into the first
     * dash; for width 4 and gap 2 that draws 3 px, skips 2, then draws 4. A width of 0 or less
     * removes the effect and draws a solid line.
     */
    public LineDrawable setDash(float width,float gap){

        Lg.d("LineDrawable","setDash: dashWidth="+width+",dashGap="+gap);
        if(width <= 0){
            mPaint.setPathEffect(null);
            invalidateSelf();
        }else if(mDashGap != gap || mDashWidth != width) {
            mDashGap = gap;
            mDashWidth = width;
            mPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashGap}, 1));
            invalidateSelf();
        }
        return this;
    }
    public LineDrawable setColor(int color){
        mPaint.setColor(color);
        invalidateSelf();
        return this;
    }
    @Override
    public void draw(Canvas canvas) {
        if(mDirection != null) {
            Rect bound = getBounds();
            int left = bound.left;
            int top = bound.top;
            int right = bound.right;
            int bottom = bound.bottom;

            int cX,cY;
            // diagonal1 runs from top-left to bottom-right and diagonal2 from top-right to
            // bottom-left. vertical and horizontal pass through the center of the bounds, which
            // centerX and centerY round to whole pixels.
            switch (mDirection){
                case diagonal1:
                    canvas.drawLine(left,top,right,bottom,mPaint);
                    break;
                case diagonal2:
                    canvas.drawLine(right,top,left,bottom,mPaint);
                    break;
                case vertical:
                    cX = bound.centerX();
                    canvas.drawLine(cX,top,cX,bottom,mPaint);
                    break;
                case horizontal:
                    cY = bound.centerY();
                    canvas.drawLine(left,cY,right,cY,mPaint);
                    break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    /**
     * The line orientations that draw understands.
     */
    public enum Direction{
        diagonal1,
        diagonal2,
        vertical,
        horizontal
    }
}

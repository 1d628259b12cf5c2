/*
 * Draws one straight line across its bounds, either corner to corner or through the center. The
 * paint defaults to a 1px black solid stroke. A dash pattern is a DashPathEffect built from the
 * stored dash width and gap, and it is rebuilt whenever a setter changes either value. The fluent
 * setters return this for chaining. A null style draws nothing.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obdedex.com.util.Logger;

public class DashLineDrawable extends Drawable {
    /**
     * diagonal1 runs from top-left to bottom-right and diagonal2 from top-right to bottom-left.
     * vertical and horizontal pass through the center of the bounds.
     */
    public enum DashStyle {
        diagonal1,
        diagonal2,
        vertical,
        horizontal
    }

    private DashStyle style = DashStyle.diagonal1;

    private Paint paint;
    private float dashWidth;
    private float dashGap;

    public DashLineDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(0xFF000000);
    }

    public DashStyle getStyle() {
        return style;
    }

    /**
     * This does not invalidate, so the new style appears on the next redraw.
     */
    public void setStyle(DashStyle style) {
        this.style = style;
    }

    public DashLineDrawable  setDashGap(float v) {
        if (dashGap != v) {
            dashGap = v;
            // The intervals are {on, off} lengths. A width of 4 and a gap of 2 draw 4px of line
            // and then 2px of space, repeating.
            paint.setPathEffect(new DashPathEffect(new float[]{dashWidth,dashGap},0));
            invalidateSelf();
        }
        return this;
    }

    public Paint getPaint() {
        return paint;
    }

    public DashLineDrawable setStrokeWidth(float v) {
        paint.setStrokeWidth(v);
        invalidateSelf();
        return this;
    }

    public DashLineDrawable setDashWidth(float v) {
        if (dashWidth == v) return this;
        dashWidth = v;
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth,dashGap},0));
        invalidateSelf();
        return this;
    }

    public DashLineDrawable setDash(float w,float gap) {
        Logger.debug("LineDrawable","setDash: dashWidth="+w+",dashGap="+gap);
        // A width of zero or less removes the dash effect, so the line draws solid. The stored
        // width and gap keep their old values.
        if (w <= 0) {
            paint.setPathEffect(null);
            invalidateSelf();
            return this;
        }
        if (dashGap != gap || dashWidth != w) {
            dashGap = gap;
            dashWidth = w;
            // Unlike the single-value setters, this uses a phase of 1, which shifts the start of
            // the pattern by one unit along the line.
            paint.setPathEffect(new DashPathEffect(new float[]{dashWidth,dashGap},1));
            invalidateSelf();
        }
        return this;
    }

    public DashLineDrawable setColor(int v) {
        paint.setColor(v);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (style == null) return;

        Rect rect = getBounds();

        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        switch (style) {
            case diagonal1: {
                canvas.drawLine(left,top,right,bottom,paint);
            } break;
            case diagonal2: {
                canvas.drawLine(right,top,left,bottom,paint);
            } break;
            case vertical: {
                float centerX = rect.centerX();
                canvas.drawLine(centerX,top,centerX,bottom,paint);
            } break;
            case horizontal: {
                float centerY = rect.centerY();
                canvas.drawLine(left,centerY,right,centerY,paint);
            }break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

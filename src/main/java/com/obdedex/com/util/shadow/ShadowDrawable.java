/*
 * Draws a rounded rectangle filled through a paint that carries a shadow layer, with an optional
 * border stroke. On every draw the bounds are shrunk by the shadow's extent so the blur stays
 * inside them. The shadow settings are re-read from the shared ShadowParams each time, so changes
 * there show on the next draw. Fill colour, alpha and colour filter apply to the fill paint only.
 */
package com.obdedex.com.util.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle with a drop shadow (colour, blur radius and offset from {@link ShadowParams}),
 * inset by the shadow's extent so the shadow fits in the bounds. A radius below 0 rounds to half
 * the height.
 */
public class ShadowDrawable extends Drawable {
    private final ShadowParams params;
    private final int cornerRadius;
    private final float dx;
    private final float dy;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ShadowDrawable(ShadowParams params, int cornerRadius, float dx, float dy) {
        this.params = params;
        this.cornerRadius = cornerRadius;
        this.dx = dx;
        this.dy = dy;
        fillPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        // Colour 0 is transparent, and draw skips the border while it stays 0.
        borderPaint.setColor(0);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    /** The paint of the border line (stroke width, colour). */
    public Paint getPaint() {
        return borderPaint;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // With the shadow disabled, the rectangle fills the whole bounds.
        int extent = params.isEnabled() ? params.getExtent() : 0;
        // For example, bounds 0,0,200,100 with extent 10 give the rectangle 10,10,190,90.
        rect.set(b.left + extent, b.top + extent, b.right - extent, b.bottom - extent);
        // For example, an 80-pixel-high rectangle with a radius of -1 gets a radius of 40, which
        // gives a pill shape.
        float r = cornerRadius < 0 ? rect.height() / 2 : cornerRadius;
        if (params.isEnabled() && params.getRadius() > 0) {
            // The offset is the params' offset plus this drawable's own dx/dy; on a
            // hardware-accelerated view the shadow needs a software layer, which ShadowViewHelper
            // sets.
            fillPaint.setShadowLayer(params.getRadius(), params.getDx() + dx, params.getDy() + dy, params.getColor());
        } else {
            fillPaint.clearShadowLayer();
        }
        canvas.drawRoundRect(rect, r, r, fillPaint);
        if (borderPaint.getColor() != 0) {
            canvas.drawRoundRect(rect, r, r, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The border keeps its own alpha.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners and the shadow are partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

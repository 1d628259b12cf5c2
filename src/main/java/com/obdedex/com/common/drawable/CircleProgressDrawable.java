/*
 * Draws a circular progress ring: a full translucent track oval, with an arc on top whose sweep
 * follows the drawable's level. The level runs from 0 to 10000, the range a ProgressBar maps its
 * progress into, and every level change triggers a redraw. The stroke width starts at 3dp and
 * stays inside the bounds because the oval is inset by half the stroke.
 */
package com.obdedex.com.common.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.obdedex.com.util.Logger;

public class CircleProgressDrawable extends Drawable {

    private int progressColor = 0xFFFFFFFF;

    private int trackColor = 0x99DDDDDD;

    private RectF arcBounds = new RectF();

    private Paint paint;
    private float strokeWidth;

    private static final float MAX_LEVEL = 10000f;

    public CircleProgressDrawable(Context context) {
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        arcBounds.inset(strokeWidth, strokeWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The level becomes a fraction of a full turn. The arc starts at -90 degrees, which is
        // twelve o'clock, and sweeps clockwise. For example, level 2500 gives 0.25, a 90 degree
        // arc ending at three o'clock.
        float levelPlate = getLevel() / MAX_LEVEL;
        Logger.debug("CircleProgressDrawable", "progress=" + levelPlate);
        paint.setColor(trackColor);
        canvas.drawOval(arcBounds, paint);
        paint.setColor(progressColor);
        canvas.drawArc(arcBounds, -90, 360 * levelPlate, false, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        arcBounds.set(getBounds());
        // The stroke is centered on the oval's path, so insetting by half its width keeps the
        // outer edge of the stroke inside the bounds.
        arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
        super.onBoundsChange(bounds);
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

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    /**
     * Recomputes the oval the same way onBoundsChange does, so the thicker or thinner stroke still
     * fits the current bounds.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth == strokeWidth) {
            return;
        }
        this.strokeWidth = strokeWidth;
        arcBounds.set(getBounds());
        arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
        paint.setStrokeWidth(this.strokeWidth);
        invalidateSelf();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidateSelf();
    }

    public int getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        invalidateSelf();
    }
}

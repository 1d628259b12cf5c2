/*
 * Draws one rounded pill per color in a horizontal row, positioned within a width the caller sets,
 * which also serves as the intrinsic width. The constructor derives all sizes from screen density.
 * draw walks the color array and moves the shared dotBounds rectangle by one diameter for each
 * color.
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

/**
 * Draws a row of colored dots, centered within the given width.
 */
public class DotsDrawable extends Drawable {

    private int width;
    private int[] dotColors;
    private final RectF dotBounds = new RectF();
    private float dotDiameter;
    private float radius;
    private float slotWidth;
    private final Paint paint;

    private Context context;

    public DotsDrawable(@NonNull final Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;

        // With density 2 the diameter is 6 px, each pill slot is 12 px wide and the corner radius
        // is 3 px.
        dotDiameter = 3 * density;
        slotWidth = 2 * dotDiameter;

        radius = dotDiameter / 2;

        paint = new Paint();
        paint.setAntiAlias(true);

        dotBounds.set(0, 0, 2 * dotDiameter, dotDiameter);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(Color.BLUE);
        final int count = dotColors == null ? 0 : dotColors.length;
        if (count > 0) {
            dotBounds.set(0, 0, slotWidth, dotDiameter);
            // The start x is (width - contentWidth) / 2 - radius. With density 2, three colors and
            // width 60, that is (60 - 12) / 2 - 3 = 21, giving pills at 21, 27 and 33, each
            // overlapping the next by half a slot.
            dotBounds.offsetTo((width - contentWidth()) / 2 - radius, 0);
            for (int color : dotColors) {
                paint.setColor(color);
                canvas.drawRoundRect(dotBounds, radius, radius, paint);
                dotBounds.offset(dotDiameter, 0);
            }
        }
    }

    private int dotCount() {
        return dotColors == null ? 0 : dotColors.length;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // Truncated to whole pixels, so 4.5 at density 1.5 becomes 4.
        return (int)dotDiameter;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    public float contentWidth() {
        return dotCount() * radius * 1 + radius;
    }

    public void setDotColors(int[] dotColors) {
        this.dotColors = dotColors;
        // The bounds use the current width, so setWidth must run first for them to match. The
        // array reference itself is stored, so later edits to it show on the next draw.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        invalidateSelf();
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

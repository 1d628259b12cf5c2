/*
 * Draws a bitmap scaled to the full width of the bounds with its aspect ratio kept, anchored at
 * the top, over an optional background color. The whole drawing is shifted up by yOffset pixels,
 * so a positive offset moves the image up inside the bounds.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;

/**
 * 等比缩放来绘制bitmap
 */
public class ScaledBitmapDrawable extends Drawable {

    private Bitmap bitmap;
    private Paint paint;

    private final RectF destRect = new RectF();

    private int gravity = Gravity.TOP;

    private int backgroundColor;

    private int yOffset;

    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
    }

    public ScaledBitmapDrawable() {
        this(null);
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // The canvas is translated back at the end, so it is left as it was received.
        canvas.translate(0, -yOffset);
        if (backgroundColor != 0) {
            // The background borrows the shared paint. Its color is then reset to 0 and the saved
            // alpha restored, so the bitmap still draws with the alpha set by setAlpha.
            int alpha = paint.getAlpha();
            paint.setColor(backgroundColor);
            canvas.drawRect(getBounds(),paint);
            paint.setColor(0);
            paint.setAlpha(alpha);
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,null,destRect,paint);

        }
        canvas.translate(0, yOffset);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateDestRect();
    }

    /**
     * Only the height is adjusted. For example, a 100x50 bitmap in bounds 300px wide gets a ratio
     * of 3 and a rect 150px tall from the top, which can fall short of or go past the bounds'
     * bottom. A zero-sized bitmap leaves the rect equal to the bounds.
     */
    private void updateDestRect() {
        destRect.set(getBounds());
        if (bitmap != null && !destRect.isEmpty()) {
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();

            if (bw * bh == 0) return;

            float dw = destRect.width();
            float dh = destRect.height();

            float radio = dw / bw;
            float newHeight = bh * radio;

            destRect.bottom = destRect.top + newHeight;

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


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            updateDestRect();
            invalidateSelf();
        }
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }


    /**
     * Zero means no background. The change appears on the next redraw.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setYOffset(int y) {
        this.yOffset = y;
        invalidateSelf();
    }

    public void offsetYOffset(int dy) {
        this.yOffset += dy;
        invalidateSelf();
    }
}

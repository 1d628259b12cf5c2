/*
 * Draws a bitmap in one of two modes. By default it is scaled into a box from the offset point to
 * width by height. Once any crop setter runs, it switches to crop mode and draws a source
 * rectangle into the drawable's bounds. Alpha and color filter go to the shared Paint. getOpacity
 * depends on the color field and on the bitmap's alpha channel.
 */
package com.obdedex.com.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CroppedBitmapDrawable extends Drawable {
    public static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Paint paint = new Paint();

    private int color;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private Rect cropRect;
    private Rect destRect;

    private boolean cropEnabled;

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * cropRect starts empty, so enabling crop mode without setting a size draws the whole bitmap.
     */
    public CroppedBitmapDrawable() {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        cropRect = new Rect();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Calling any crop setter turns crop mode on for good, because nothing here sets cropEnabled
     * back to false.
     */
    public void setCropRect(int left, int top, int right, int bottom) {
        cropRect.set(left, top, right, bottom);
        cropEnabled = true;
    }

    public void setCropWidth(int width) {
        // Width and height are measured from the current left and top. Example: with left 10,
        // setCropWidth(50) sets right to 60.
        getCropRect().right = width + getCropRect().left;
        cropEnabled = true;
    }

    public void setCropHeight(int height) {
        getCropRect().bottom = height + getCropRect().top;
        cropEnabled = true;
    }

    public void setCropLeft(int left) {
        // offsetTo moves the rectangle and keeps its size. Example: rect (10,0,60,40) after
        // setCropLeft(30) becomes (30,0,80,40).
        getCropRect().offsetTo(left, getCropRect().top);
        cropEnabled = true;
    }

    public void setCropTop(int top) {
        getCropRect().offsetTo(getCropRect().left, top);
        cropEnabled = true;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // The same bitmap still triggers a redraw, so a caller can pass it again after changing
        // its pixels.
        if (this.bitmap == bitmap) {
            invalidateSelf();
            return;
        }
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (!cropEnabled) {
            if (destRect == null) {
                destRect = new Rect();
            }
            // The box reaches from the offset to width and height. Example: width 200 and offsetX
            // 20 give a 180-wide rect, shifted by the translate to span x 20 to 200.
            destRect.set(0, 0, (width - offsetX), (height - offsetY));
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(bitmap, null, destRect, paint);
            canvas.restore();
        } else {
            canvas.setDrawFilter(drawFilter);
            // An empty crop rect passes null as the source, which draws the whole bitmap into
            // getBounds().
            canvas.drawBitmap(bitmap, cropRect.isEmpty() ? null : cropRect, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported translucent only when the color alpha is below 255 and the bitmap is missing or
        // has alpha. color defaults to 0, which has alpha 0.
        if (Color.alpha(color) != 255 && (bitmap == null || bitmap.hasAlpha())) {
            return PixelFormat.TRANSLUCENT;
        }
        return PixelFormat.OPAQUE;
    }
}

/*
 * Fills its bounds with a bitmap, either repeated as tiles or stretched as a three-slice image.
 * When the bitmap is missing or recycled, it paints a solid fill color instead. In tile mode, when
 * EditorConfig.isAvailable() is true, draw places scaled copies of the bitmap in a grid; otherwise
 * it paints the bounds with the repeating BitmapShader that setupShader puts on the shared paint.
 * setBitmap recycles the bitmap it replaces. In stretch mode, setBounds extends the bottom so the
 * height is at least what the bitmap's aspect ratio asks for.
 */
package com.obdedex.com.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.obdedex.com.editor.EditorConfig;

public class TiledBitmapDrawable extends Drawable {


    public static final int MODE_TILE = 0;

    public static final int MODE_STRETCH = 1;


    private BitmapShader shader;
    private Bitmap bitmap;
    /**
     * Opaque white by default. A value of 0 means nothing is drawn when there is no bitmap.
     */
    private int fillColor = 0xffffffff;
    /**
     * Carries the fill color, alpha, color filter and tile shader. Bitmaps drawn with a null paint
     * are not affected by alpha or the color filter.
     */
    private Paint paint = new Paint();
    private int mode;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    private Rect tempRect = new Rect();
    private final Paint placeholderPaint = new Paint();

    public TiledBitmapDrawable() {
        placeholderPaint.setColor(Color.RED);
    }

    /**
     * Tile size is the bitmap size times EditorConfig.scale: a 100x50 bitmap at scale 2 gives
     * 200x100 tiles. Tiles start at the bounds' top-left, and the last row and column may extend
     * past the bounds. x and y are ints, so each step is truncated after the float tile size is
     * added.
     */
    protected void drawTiles(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        dstRect.set(0, 0, bitmap.getWidth() * EditorConfig.scale, bitmap.getHeight() * EditorConfig.scale);
        float itemW = dstRect.width();
        float itemH = dstRect.height();
        for (int x = bounds.left; x < bounds.right; x += itemW) {
            for (int y = bounds.top; y < bounds.bottom; y += itemH) {
                dstRect.offsetTo(x, y);
                canvas.drawBitmap(bitmap, null, dstRect, null);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        if (bitmap == null || bitmap.isRecycled()) {
            // A fill color of 0 leaves the area undrawn.
            if (fillColor != 0) {
                paint.setColor(fillColor);
                canvas.drawRect(getBounds(), paint);
            }
            return;
        }

        if (mode == MODE_TILE) {

            if (EditorConfig.isAvailable()) {
                drawTiles(canvas);
            } else {
                canvas.drawRect(getBounds(), paint);
            }
            return;
        }

        /*
          draw in stretch mode
         */
        int h = bitmap.getHeight();
        h /= 2;
        srcRect.set(0, 0, bitmap.getWidth(), h - 1);
        dstRect.set(getBounds());
        dstRect.bottom = dstRect.width() * srcRect.height() / srcRect.width();
        float topSliceH = dstRect.bottom;
        // 再画中间一截 防止有缝隙
        srcRect.top = srcRect.bottom;
        srcRect.bottom = h + 1;
        // Starts the band one pixel above the top slice and, below, ends it one pixel below the
        // bottom slice, so the slices overlap.
        dstRect.top = topSliceH - 1;
        int bottomSliceHeight = bitmap.getHeight() - srcRect.bottom;
        float bottomSliceTop = getBounds().height() - (bottomSliceHeight * dstRect.width() / srcRect.width());
        int middleSliceHeight = srcRect.height();
        int sliceWidth = srcRect.width();
        int middleRectWidth = (int)dstRect.width();
        // When the bounds are too short for the two outer slices to leave a gap, the middle band
        // is skipped.
        if (bottomSliceTop > topSliceH) {
            dstRect.bottom = bottomSliceTop + 1;
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        srcRect.top = srcRect.bottom;
        srcRect.bottom = bitmap.getHeight();
        dstRect.top = bottomSliceTop;
        dstRect.bottom = getBounds().bottom;
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);

        // The top slice is drawn last so it covers the band's one-pixel overlap.
        srcRect.set(0, 0, bitmap.getWidth(), h - 1);
        dstRect.set(getBounds());
        dstRect.bottom = dstRect.width() * srcRect.height() / srcRect.width();
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * TRANSPARENT with no bitmap and fill 0, TRANSLUCENT with no bitmap and a fill alpha below
     * 255, and OPAQUE otherwise, including whenever a bitmap is set.
     */
    @Override
    public int getOpacity() {
        if (bitmap == null && fillColor == 0) {
            return PixelFormat.TRANSPARENT;
        }
        if (Color.alpha(fillColor) < 255 && bitmap == null) {
            return PixelFormat.TRANSLUCENT;
        }

        return PixelFormat.OPAQUE;
    }




    public void setBitmap(Bitmap bitmap) {

        // Setting the same instance again returns before the recycle below, which would otherwise
        // destroy the bitmap being set.
        if (this.bitmap == bitmap) {
            return;
        }

        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = bitmap;

        if (this.bitmap == null) {
            this.shader = null;
            paint.setShader(null);
        } else {
            // The shader is only prepared in tile mode. When the bitmap is set to null, the
            // intrinsic sizes keep their previous values.
            if (mode == MODE_TILE) {
                setupShader(this.bitmap);
            }
            intrinsicWidth = bitmap.getWidth();
            intrinsicHeight = bitmap.getHeight();
        }
        invalidateSelf();

    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    private void setupShader(Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        // When EditorConfig is available, drawTiles is used instead, so no shader is built.
        if (EditorConfig.isAvailable()) {
            return;
        }

        this.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        paint.setShader(shader);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Switching into tile mode builds the shader. Leaving tile mode keeps it, and the stretch path
     * draws with a null paint.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == MODE_TILE) {
            setupShader(bitmap);
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isTileMode() {
        return getMode() == MODE_TILE;
    }

    /**
     * tile模式下不调整, stretch模式下高度不小于按图片宽高比计算出的高度
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int bottom2;
        if (isTileMode() || bitmap == null) {
            bottom2 = bottom;
        } else {
            bottom2 = (int) ((float) (getIntrinsicHeight() * (right - left)) / getIntrinsicWidth()) + top;
            bottom2 = Math.max(bottom, bottom2);
        }
        super.setBounds(left, top, right, bottom2);
    }

    public Rect getTempRect() {
        return tempRect;
    }
}

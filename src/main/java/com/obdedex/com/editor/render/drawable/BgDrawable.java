/*
 * Paints an editor background from an optional bitmap, either tiled (MODE_REPEAT) or stretched
 * vertically in three bands (any other mode). With no bitmap, or a recycled one, draw fills the
 * bounds with mColor unless it is Color.TRANSPARENT. Tiling uses a BitmapShader on mPaint, which
 * setBitmap and setMode build, unless EditorConfig.useCustomRepeatBg() selects the manual loop in
 * drawRepeat. In stretch mode setBounds grows the height so the whole bitmap fits at the given
 * width.
 */
package com.obdedex.com.editor.render.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.obdedex.com.editor.EditorConfig;

/**
 * 背景绘制的drawable,用作背景的平铺：repeat(默认)和stretch
 *
 */
public class BgDrawable extends Drawable {
    /**
     * Any mode value other than MODE_REPEAT takes the stretch branch of draw.
     */
    public static final int MODE_REPEAT = 0;
    public static final int MODE_STRETCH = 1;

    private int mMode;

    private int mColor = Color.WHITE;
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();

    private Rect mSrcRect = new Rect();
    private RectF mDstRect = new RectF();
    private Rect mRepeatBounds = new Rect();

    private BitmapShader mShader;

    private int mIntrinsicWidth,  mIntrinsicHeight;

    public BgDrawable() {
        mDebugPaint = new Paint();
        mDebugPaint.setColor(Color.RED);
    }



    /**
     * Tiles are the bitmap size times EditorConfig.DEVICE_SCALE, laid from the bounds' top-left
     * corner; e.g. a 20x10 bitmap at scale 2 gives 40x20 tiles. The last row and column can extend
     * past the bounds, since nothing here clips.
     */
    protected void drawRepeat(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) return;

        final Rect bounds = getBounds();
        mDstRect.set(0,0,mBitmap.getWidth()* EditorConfig.DEVICE_SCALE,mBitmap.getHeight()* EditorConfig.DEVICE_SCALE);
        final float srcW = mDstRect.width();
        final float srcH = mDstRect.height();
        // x and y are ints, so the compound += truncates each sum of int and float back to int.
        for (int x = bounds.left; x < bounds.right; x += srcW) {
            for (int y = bounds.top; y < bounds.bottom; y += srcH) {
                mDstRect.offsetTo(x, y);
                canvas.drawBitmap(mBitmap, null, mDstRect, null);
            }
        }
    }
    
    private Paint mDebugPaint;

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            if (mColor != Color.TRANSPARENT) {
                mPaint.setColor(mColor);
                canvas.drawRect(getBounds(), mPaint);
            }
            return;
        }

        if (mMode == MODE_REPEAT) {
            // The shader path paints the tiling with one drawRect through mPaint, so alpha and
            // color filter apply there.
            if (EditorConfig.useCustomRepeatBg()) {
                drawRepeat(canvas);
            } else {
                canvas.drawRect(getBounds(), mPaint);
            }
        } else {
            // The bitmap is split at half height: the top band is scaled to the full width, a
            // two-row middle band fills any gap, and the bottom band ends at the bounds' bottom.
            // E.g. a 100x200 bitmap in bounds 0,0,300,900: the top covers rows 0..99 drawn to
            // 0..297, the middle covers rows 99..101 drawn to 296..604, and the bottom covers rows
            // 101..200 drawn to 603..900.
            final int space = 1;
            final int h = mBitmap.getHeight();
            final int spaceH = h / 2;



            mSrcRect.set(0, 0, mBitmap.getWidth(), spaceH-space);
            mDstRect.set(getBounds());
            mDstRect.bottom = mSrcRect.height() * mDstRect.width() / mSrcRect.width();

            float center_top = mDstRect.bottom;
            mSrcRect.top = mSrcRect.bottom;
            mSrcRect.bottom = spaceH+space;
            // The middle band overlaps each neighbour by one pixel, so no seam is left between
            // bands.
            mDstRect.top = center_top-1;
            float bottomH = h-mSrcRect.bottom;
            float bottom_s = getBounds().height()-bottomH * mDstRect.width() / mSrcRect.width();
            float center_bottom = mSrcRect.height() * mDstRect.width() / mSrcRect.width();
            // 绘制中间部分，仅在上下两段之间有空隙时绘制
            if(bottom_s > center_top) {
                mDstRect.bottom=bottom_s+1;
                canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
            }
            //bottom
            mSrcRect.top = mSrcRect.bottom;
            mSrcRect.bottom = mBitmap.getHeight();
            mDstRect.top=bottom_s;
            mDstRect.bottom = getBounds().bottom;
            canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
            //top
            mSrcRect.set(0, 0, mBitmap.getWidth(), spaceH-space);
            mDstRect.set(getBounds());
            mDstRect.bottom = mSrcRect.height() * mDstRect.width() / mSrcRect.width();
            canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
        }
    }




    /**
     * Only the color fill and the shader path draw through mPaint. drawRepeat and the stretch
     * bands pass a null paint.
     */
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Any bitmap makes this report OPAQUE. Without one, the result follows mColor's alpha.
        if (mBitmap == null) {
            if (mColor == Color.TRANSPARENT) {
                return PixelFormat.TRANSPARENT;
            } else if (Color.alpha(mColor) < 255) {
                return PixelFormat.TRANSLUCENT;
            }
        }
        return PixelFormat.OPAQUE;
    }

    /**
     * The drawable owns its bitmap: replacing it recycles the previous one, so callers must not
     * draw that one again. Passing the current bitmap does nothing.
     */
    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != bitmap) {
            if (mBitmap != null) {
                mBitmap.recycle();
            }

            // Clearing the bitmap drops the shader but leaves the intrinsic size at its last
            // value.
            if ((mBitmap = bitmap) == null) {
                mShader = null;
                mPaint.setShader(null);
            } else {
                if (mMode == MODE_REPEAT) {
                    buildRepeatShader(mBitmap);
                }
                mIntrinsicWidth = bitmap.getWidth();
                mIntrinsicHeight = bitmap.getHeight();
            }
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicWidth;
    }

    /**
     * With custom repeat enabled, no shader is set and draw tiles through drawRepeat instead.
     */
    private void buildRepeatShader(Bitmap bitmap) {
        if(bitmap != null && !EditorConfig.useCustomRepeatBg()) {
            mShader = new BitmapShader(bitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
            mPaint.setShader(mShader);
        }
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setMode(int mode) {
        this.mMode = mode;
        if (this.mMode == MODE_REPEAT) {
            buildRepeatShader(mBitmap);
        }
    }

    public int getMode() {
        return mMode;
    }

    public boolean isReateMode() {
        return getMode() == BgDrawable.MODE_REPEAT;
    }

    /**
     * In stretch mode the bottom is raised to keep the bitmap's aspect ratio at this width; e.g.
     * intrinsic 100x200 with width 300 gives a height of at least 600.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (!isReateMode() && mBitmap != null) {
            int width = right - left;
            int newHeight = (int)((float)(getIntrinsicHeight() * width)/getIntrinsicWidth());
            bottom = Math.max(bottom, top + newHeight);
        }
        super.setBounds(left, top, right, bottom);
    }

    public Rect getRepeatBounds() {
        return mRepeatBounds;
    }
}

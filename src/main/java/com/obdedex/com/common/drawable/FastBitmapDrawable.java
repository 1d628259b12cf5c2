/*
 * Paints an optional solid color over its bounds, then a bitmap stretched to the bounds' width
 * with its height kept in the bitmap's proportions, all shifted up by a vertical scroll offset.
 * The destination rect is recomputed whenever the bounds or the bitmap change, and draw only reads
 * it. Scroll changes trigger a redraw through invalidateSelf.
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

public class FastBitmapDrawable extends Drawable{
    private Bitmap mBitmap;
    private Paint mPaint;
    /**
     * Where the bitmap goes: the left, top and width of the bounds, with a bottom derived from the
     * bitmap's aspect.
     */
    private final RectF mDst  = new RectF();
    // dst的位置定位方式
    private int mGravity = Gravity.TOP;
    /**
     * Background fill color; 0 means no fill is drawn.
     */
    private int mColor ;
    /**
     * Positive values move the whole content up by that many pixels.
     */
    private int mScrollY ;

    public FastBitmapDrawable() {
        this(null);
    }

    public FastBitmapDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The canvas is shifted here and shifted back by the same amount at the end instead of
        // being saved and restored, so both translates must stay paired.
        canvas.translate(0,-mScrollY);
        if(mColor != 0){
            // The paint color is saved and put back because setColor also replaces the alpha,
            // which would otherwise change how the bitmap is drawn afterward.
            int paintColor = mPaint.getColor();
            mPaint.setColor(mColor);
            canvas.drawRect(getBounds(),mPaint);
            mPaint.setColor(paintColor);
        }
        if(mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, mDst, mPaint);
        }
        canvas.translate(0,mScrollY);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        computeDst();
    }

    private void computeDst(){
        mDst.set(getBounds());
        final Bitmap bitmap = mBitmap;
        if(bitmap != null && !mDst.isEmpty()){
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            if(w*h != 0){
                float aspectRatio = w/h;
                float areaRatio = mDst.width() / mDst.height();
                // 按宽度缩放，高度随之变化
                float scale = mDst.width() /w;
                // Example: a 200x100 bitmap in bounds 0,0,400,800 gives scale 2 and bottom 200, so
                // the bitmap fills a 400x200 band at the top.
                mDst.bottom = mDst.top + h * scale;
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

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap){
        if(mBitmap != bitmap){
            mBitmap = bitmap;
            computeDst();
            invalidateSelf();
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setColor(int rgb) {
        mColor = rgb;
    }

    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
        invalidateSelf();
    }
    public void scrollY(int distance){
        mScrollY += distance;
        invalidateSelf();
    }
}

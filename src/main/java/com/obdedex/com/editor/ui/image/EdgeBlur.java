/*
 * Produces a soft-edged version of a bitmap and caches one result per blur radius. setSource
 * installs the input and drops cached results when the bitmap changes, and getResult returns a
 * cached result or builds one with edgeBlur1. edgeBlur1 pads the source with transparent pixels,
 * blurs the padded copy, then draws a sharp top layer back over the middle, so mostly the border
 * stays blurred. The top layer is the padded source masked by a blurred copy of the bitmap from
 * setBlurMask, or, with no mask, the source cut down by getInnerImage. The Paint, Canvas and RectF
 * fields are scratch objects whose state each call overwrites.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现边缘模糊的效果
 *
 */
public class EdgeBlur {

    private Context mContext;
    private Bitmap mSource;
    private Bitmap mBlurMask;
    /**
     * Static, so every instance shares one rect, and each constructor replaces it.
     */
    private static RectF mTempRect;
    private Paint mPaint;
    private Canvas mCanvas;
    private Bitmap mTopCache;
    /**
     * Results keyed only by blur radius; cleared only when setSource receives a different bitmap.
     */
    private Map<Integer,Bitmap> mResultCache;

    public EdgeBlur(Context context){
        mContext = context;
        mTempRect = new RectF();
        mPaint = new Paint();
        mCanvas = new Canvas();
        mResultCache = new HashMap<>();
    }

    public Bitmap getSource() {
        return mSource;
    }

    public void setSource(Bitmap bitmap) {
        if (mSource != bitmap) {
            mSource = bitmap;
            mTopCache = null;
            mResultCache.clear();
        }
    }

    public void setBlurMask(Bitmap bitmap) {
        mBlurMask = bitmap;
    }

    /**
     * Returns null with no source. A radius is computed once per source, and later calls with that
     * radius return the same bitmap object.
     */
    public Bitmap getResult(int blurRadius) {
        if (mSource == null) {
            return null;
        }
        Bitmap bitmap = mResultCache.get(blurRadius);
        if (bitmap == null) {
            bitmap = edgeBlur1(mContext, mSource, blurRadius);
            mResultCache.put(blurRadius, bitmap);
        }
        return bitmap;
    }

    /**
     * 边缘模糊，含透明边框
     */
    public Bitmap edgeBlur1(Context context, Bitmap srcBitmap, int blurRadius) {
        if (srcBitmap == null) return null;

        // Padding is twice the radius on each side, so a 100x80 source with radius 10 becomes
        // 140x120 and the blur has transparent room to spread into. From here srcBitmap, srcW and
        // srcH refer to the padded copy.
        srcBitmap = createAlphaPadding(srcBitmap, blurRadius << 1);
        // 模糊失败时返回带透明边框的原图
        Bitmap result = srcBitmap;

        int srcW = srcBitmap.getWidth();
        int srcH = srcBitmap.getHeight();

        Bitmap blurBitmap = BitmapUtils.blur(context, srcBitmap, blurRadius);

        if (blurBitmap != null) {
            if (mBlurMask != null) {
                mTopCache = srcBitmap;
                Bitmap innerBitmap = BitmapUtils.blur(context, mBlurMask, blurRadius);
                BitmapUtils.applyMask(mTopCache, innerBitmap, 255);
            } else {
                mTopCache = getInnerImage(srcBitmap, ValueUtil.dip2px(3));
            }

            Paint paint = mPaint;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            RectF innerRect = mTempRect;
            // The top layer goes into a rect one radius smaller than the padded size, centred on
            // the blurred bitmap: with the 140-wide example and a 140-wide blur, left = (140 -
            // 130) / 2 = 5 and right = 135. The division is integer division, done before the
            // float assignment.
            innerRect.left = (blurBitmap.getWidth() - (srcW - blurRadius)) / 2;
            innerRect.top = (blurBitmap.getHeight() - (srcH - blurRadius)) / 2;
            innerRect.right = innerRect.left + srcW - blurRadius;
            innerRect.bottom = innerRect.top + srcH - blurRadius;

            Canvas canvas = mCanvas;
            // Draws onto the blurred bitmap itself, which then becomes the result.
            canvas.setBitmap(blurBitmap);
            canvas.drawBitmap(mTopCache, null, innerRect, paint);

            result = blurBitmap;
        }

        return result;
    }

    private Bitmap createAlphaPadding(Bitmap srcBitmap, int padding) {
        // The new bitmap stays transparent except where the source is drawn at (padding, padding);
        // the canvas is detached afterwards so it no longer holds the new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth() + (padding << 1), srcBitmap.getHeight() + (padding << 1), Bitmap.Config.ARGB_8888);
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(bitmap);
        mCanvas.save();
        mCanvas.translate(padding, padding);
        mCanvas.drawBitmap(srcBitmap, 0, 0, null);
        mCanvas.restore();
        mCanvas.setBitmap(null);
        return bitmap;
    }

    /**
     * 获取裁剪后的图片，也就是原图的向里收缩部分
     */
    private Bitmap getInnerImage(Bitmap srcBitmap, float width) {
        if (srcBitmap != null)
        {
            int srcW = srcBitmap.getWidth();
            int srcH = srcBitmap.getHeight();

            // Caps the radius of the mask filter at 25 px.
            if (width > 25) {
                width = 25;
            }

            RectF innerRect = mTempRect;
            innerRect.set(0, 0, srcW, srcH);

            Paint paint = mPaint;
            paint.reset();
            paint.setMaskFilter(new BlurMaskFilter(width, BlurMaskFilter.Blur.SOLID));
            // The SOLID blur keeps the shape's alpha and adds a blurred halo outside it; the
            // offset written into the array is ignored, and the alpha bitmap is stretched over the
            // full source bounds instead.
            Bitmap alphaBitmap = srcBitmap.extractAlpha(paint, new int[2]);

            Bitmap maskBitmap = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888);

            Canvas canvas = mCanvas;
            canvas.setBitmap(maskBitmap);
            paint.reset();
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(alphaBitmap, null, innerRect, paint);
            canvas.setBitmap(null);

            // Works on a copy so the input is left as it is; the mask and alpha temporaries are
            // recycled once applied.
            Bitmap resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);

            BitmapUtils.applyMask(resultBitmap, maskBitmap, 0);
            maskBitmap.recycle();
            alphaBitmap.recycle();

            return resultBitmap;
        }
        return null;
    }
}

/*
 * Builds and caches blurred drop-shadow bitmaps for one source image, keyed by expand size.
 * getShadow returns a cached shadow or calls buildShadow, which pads the source, blurs it into a
 * larger bitmap and draws a sharper or mask-shaped copy centered on top of the blur. Changing the
 * source or the mask clears the cache. The paint, canvas and rect are reused by every build, so
 * builds using the same objects must not overlap.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 为图片缓存阴影
 */

public class ImageShadowCache {

    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private Context context;
    /**
     * Maps expand size to its finished shadow; valid only for the current source and mask pair.
     */
    private Map<Integer, Bitmap> bitmapCache;

    private static RectF scratchRect;
    private Paint paint;
    private Canvas canvas;

    private Bitmap shadowBitmap;

    public ImageShadowCache (Context context) {

        this.context = context;
        scratchRect = new RectF();
        paint = new Paint();
        canvas = new Canvas();
        bitmapCache = new HashMap<>();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Setting the same bitmap again keeps the cached shadows; only a different object clears
        // them.
        if (this.sourceBitmap == sourceBitmap) {
            return;
        }
        this.sourceBitmap = sourceBitmap;
        shadowBitmap = null;

        bitmapCache.clear();
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        bitmapCache.clear();
    }

    public Bitmap getShadow(int expandSize) {
        if (sourceBitmap == null) {
            return null;
        }

        // A null build result is not cached as a hit, so that size is built again on the next
        // call.
        Bitmap shadow = bitmapCache.get(expandSize);
        if (shadow == null) {
            shadow = buildShadow(context, sourceBitmap, expandSize);
            bitmapCache.put(expandSize, shadow);
        }

        return shadow;
    }

    /**
     * Returns a new transparent bitmap with src drawn deltaSize pixels in from each edge, leaving
     * blur room on every side.
     */
    private Bitmap padBitmap(Bitmap src, int deltaSize) {
        Bitmap dst = Bitmap.createBitmap(
                src.getWidth() + deltaSize * 2, src.getHeight() + deltaSize * 2, Bitmap.Config.ARGB_8888
        );
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(dst);
        canvas.save();
        canvas.translate(deltaSize, deltaSize);

        canvas.drawBitmap(src, 0, 0, null);

        canvas.save();
        canvas.restore();

        canvas.setBitmap(null);
        return dst;
	}

    public Bitmap buildShadow(Context context, Bitmap bitmap, int expandSize) {
        if (bitmap == null) {
            return null;
        }

        // Padding is twice the expand size per side. For a 100x80 source and expandSize 10 the
        // padded bitmap is 140x120, and width and height below become 130 and 110.
        bitmap = padBitmap(bitmap, expandSize * 2);


        // 缓存背景图原始大小
        final int methodWidth = bitmap.getWidth();
        final int methodHeight = bitmap.getHeight();

        final int width = methodWidth - expandSize;
        final int height = methodHeight - expandSize;

        // 模糊 Bitmap
        Bitmap shadowBlurBitmap = BitmapUtils.blur(context, bitmap, expandSize);
        // If blurring fails, the padded but unblurred image is returned and cached.
        if (shadowBlurBitmap == null) {
            return bitmap;
        }


        // With a mask, the blurred mask shapes the padded image's alpha; without one, a 3dp alpha
        // blur is used instead.
        if (maskBitmap != null) {
            shadowBitmap = bitmap;
            Bitmap maskBlurBitmap = BitmapUtils.blur(context, maskBitmap, expandSize);
            BitmapUtils.applyAlphaOffset(shadowBitmap, maskBlurBitmap, 255);
        } else {
            shadowBitmap = blurBitmap(bitmap, DensityUtil.dpToPx(3.0F));
        }

        // 重置画笔
        Paint mPaint = paint;
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        // 缩放模糊前的图片到缓存图边界
        RectF rect = scratchRect;
        // The sharper image is scaled into a rect centered in the blurred bitmap, expandSize
        // pixels smaller than the padded size in each dimension, so the blur shows around its
        // edges.
        rect.left = (shadowBlurBitmap.getWidth() - width) / 2;
        rect.top = (shadowBlurBitmap.getHeight() - height) / 2;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;

        Canvas shadowCanvas = canvas;
        shadowCanvas.setBitmap(shadowBlurBitmap);
        shadowCanvas.drawBitmap(shadowBitmap, null, rect, mPaint);

        return shadowBlurBitmap;
    }

    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}

        // 缓存背景图原始大小
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Blur radius is capped at 25 pixels.
        if (radius > 25) {
            radius = 25;
        }

        RectF rect = scratchRect;
        rect.set(0, 0, width, height);

        // 使用 MaskFilter 模糊快的像素快点
        Paint paint = this.paint;
        paint.reset();
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
        int[] offset = new int[2];
        // extractAlpha returns only the blurred alpha channel; the offset it reports is not used,
        // and the alpha is stretched over the whole bitmap instead.
        Bitmap alpha = bitmap.extractAlpha(paint, offset);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = canvas;
        resultCanvas.setBitmap(result);

        paint.reset();
        paint.setColor(Color.BLACK);
        resultCanvas.drawBitmap(alpha, null, rect, paint);
        resultCanvas.setBitmap(null);

        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);


        // The blurred alpha is applied to a mutable copy of the input, and both temporary bitmaps
        // are recycled so only the copy survives.
        BitmapUtils.applyAlphaOffset(copy, result, 0);
        result.recycle();
        alpha.recycle();


        return copy;

    }

}

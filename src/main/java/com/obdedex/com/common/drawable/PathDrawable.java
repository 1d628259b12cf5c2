/*
 * Draws a shape given by a Path, scaled evenly to fit the bounds and centered. The shape clips a
 * fill color and an optional bitmap, and an optional border strokes its outline. setPath copies
 * the path and measures it, and updateMatrix maps it onto viewBounds, which is the bounds inset by
 * half the border width, to produce clipPath. Changes to the bounds, the path or the border width
 * all rerun that mapping.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.obdedex.com.util.Logger;

public class PathDrawable extends Drawable{

    private Paint fillPaint;

    private Paint borderPaint;

    private Path path;

    /**
     * The path after it has been scaled and offset into viewBounds. Both the clip and the border
     * use it.
     */
    private Path clipPath;

    private RectF pathBounds;
    private RectF viewBounds;

    private Matrix matrix;

    private int borderWidth;
    private int borderColor;

    /**
     * 是否在图片之上涂颜色
     */
    private boolean fillAbove;

    private Bitmap bitmap;

    /**
     * @param path 绘制路径，绘制时会整体等比缩放至Drawable#getBounds的区域大小
     */
    public PathDrawable(Path path) {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF000000);
        fillPaint.setAntiAlias(true);
        pathBounds = new RectF();

        viewBounds = new RectF();

        clipPath = new Path();

        setPath(path);
    }

    public void setPath(Path path) {
        if (path == null) {
            return;
        }
        // A copy is kept, so later edits to the caller's path have no effect until setPath is
        // called again.
        this.path = new Path(path);

        this.path.computeBounds(pathBounds, false);

        Logger.info("PathDrawable","path bound="+pathBounds);

        updateMatrix();

        invalidateSelf();
    }

    public Path getPath() {
        return path;
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn when the path has empty bounds, for example when no path was given or
        // the path is a straight line.
        if (clipPath == null || pathBounds.isEmpty()) {
            return;
        }
        Logger.debug("PathDrawable","draw:bound="+viewBounds);
        canvas.save();
        canvas.clipPath(clipPath);

        // fillAbove decides whether the fill color goes under the bitmap or over it as a tint. In
        // both cases the clip limits it to the shape.
        if (!fillAbove) {
            canvas.drawRect(viewBounds,fillPaint);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap,null,getBounds(),null);
        }

        if (fillAbove) {
            canvas.drawRect(viewBounds,fillPaint);
        }

        // The border is drawn after the restore, so the stroke is not cut by the shape's clip.
        canvas.restore();

        if (borderWidth > 0) {
            if (borderPaint == null) {
                borderPaint = new Paint();
            }
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(clipPath,borderPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        viewBounds.set(bounds);
        viewBounds.inset(borderWidth/2f,borderWidth/2f);

        updateMatrix();
    }

    private void updateMatrix() {
        // This step is skipped while the bounds are empty, so a path set before the bounds leaves
        // clipPath empty until onBoundsChange runs.
        if (getBounds().isEmpty()) {
            return;
        }

        if (matrix == null) {
            matrix = new Matrix();
        }

        matrix.reset();

        // The path is moved to the origin, scaled by the factor for its longer side, and centered
        // on the other axis. For example, a 100x50 path in a 200x200 view is scaled by 2 to
        // 200x100 and moved down by (200-100)/2 = 50.
        matrix.setTranslate(-pathBounds.left, -pathBounds.top);
        float scaleW = pathBounds.width();
        float scaleH = pathBounds.height();

        if (scaleW > scaleH) {
            float v = viewBounds.width() / scaleW;
            matrix.postScale(v, v);
            matrix.postTranslate(0,  (viewBounds.height() - scaleH * v) / 2);
        } else {
            float v = viewBounds.height() / scaleH;
            matrix.postScale(v, v);

            matrix.postTranslate( (viewBounds.width() - scaleW * v) / 2, 0);
        }



        if (path != null) {
            clipPath.reset();
            path.transform(matrix,clipPath);
            // The matrix uses only the size of viewBounds, so its left and top offset, including
            // the border inset, is added here.
            clipPath.offset(viewBounds.left,viewBounds.top);
        }
    }

    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return path == null ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        viewBounds.set(getBounds());
        viewBounds.inset(borderWidth/2f,borderWidth/2f);

        updateMatrix();
    }

    /**
     *
     * @param borderColor ARGB颜色
     */
    public void setBorderColor(int borderColor) {
        // Like setBorderWidth, this does not invalidate, so the change appears on the next draw.
        this.borderColor = borderColor;
    }

    public void setFillAbove(boolean fillAbove) {
        this.fillAbove = fillAbove;
        invalidateSelf();
    }
}

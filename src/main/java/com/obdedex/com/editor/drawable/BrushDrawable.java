/*
 * Renders one brush stroke in one of three ways, chosen by setBrush from the element's type: a
 * colored path stroke, bitmaps stamped at each recorded point, or a tape strip of bitmaps laid
 * along the segment from the first point to the second. setBrush resets the shared paint, picks
 * brushType, sizes drawRect to the stroke size and sets the drawable bounds to the element's
 * bounds grown by half the stroke size. draw then dispatches on brushType. drawTexture relies on
 * setBrush having made drawRect a square of the stroke size.
 */
package com.obdedex.com.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.Logger;

import java.util.List;

public class BrushDrawable extends Drawable {

    private static final String TAG = "BrushDrawable";

    /**
     * Created lazily by getPaint. setBrush calls getPaint whenever the brush is non-null, so paint
     * exists whenever draw gets past its null check.
     */
    private Paint paint;
    private BrushElement brush;
    /**
     * 0 strokes the path ("color" type), 2 lays tape ("tape" type), 1 stamps bitmaps (any other
     * type).
     */
    private int brushType;
    /**
     * The element's bounds grown by half the stroke size on every side; copied into the drawable
     * bounds.
     */
    private RectF strokeBounds = new RectF();

    /**
     * Scratch rectangle shared by both bitmap modes. setBrush sets it to a size-by-size square,
     * and each stamp moves it instead of allocating a new one.
     */
    private RectF drawRect = new RectF();

    @Override
    public synchronized void draw(Canvas canvas) {
        if (brush == null) return;

        // Reads the field once, so the rest of this draw works on one element.
        BrushElement mBrush = brush;
        Logger.debug(TAG, "draw:thread=" + Thread.currentThread() + " ,  type=" + brushType);
        if (brushType == 1) {
            // 饼干刷计算
            drawTexture(canvas, mBrush.getPoints(), mBrush.getBitmaps(), mBrush.getStrokeSize());
        } else if (brushType == 2) {
            // 花样胶带计算
            if (mBrush.getPoints().size() < 2) {
                return;
            }
            drawTape(canvas, mBrush.getBitmaps(), mBrush.getPoints().get(0), mBrush.getPoints().get(1), mBrush.getStrokeSize());
        } else {
            // 非饼干刷计算
            Path path = mBrush.getPath();
            if (path == null) return;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Flattens [x, y] pairs into one array: [(1,2), (3,4)] becomes [1, 2, 3, 4].
     */
    private float[] toFloatArray(List<float[]> list) {
        float[] points = new float[list.size() << 1];
        for (int i=0; i < list.size(); i++) {
            float[] point = list.get(i);
            points[i * 2] = point[0];
            points[i * 2 + 1] = point[1];
        }
        return points;
    }

    private void drawTexture(Canvas canvas, List<float[]> points, Bitmap[] bitmaps, float brushSize) {
        if(points == null || points.size() == 0) {
            Logger.error(TAG, "drawTexture on empty points:" + points);
            return;
        }

        if (bitmaps == null || bitmaps.length == 0) {
            return;
        }

        // Half extents of the stamp square, used to centre it on each point.
        float h = drawRect.height() / 2;
        float w = drawRect.width() / 2;
        int index = 0;
        for(float[] point : points) {
            // Cycles through the bitmaps. With three bitmaps, points 0 to 4 use bitmaps 0, 1, 2,
            // 0, 1. A null entry still uses up its turn.
            Bitmap bitmap = bitmaps[index % bitmaps.length];
            index++;
            if (bitmap == null) {
                continue;
            }
            drawRect.offsetTo(point[0] - w, point[1] - h);
            // Fits the bitmap inside the square and keeps its aspect. For a tall bitmap the sides
            // move in: with brushSize 40 and a 20x40 bitmap, scale is 1 and l = (40 - 20) / 2 =
            // 10, so the stamp is 20 wide.
            if(bitmap.getHeight() > bitmap.getWidth()) {
                float scale = brushSize / bitmap.getHeight();
                float l =  brushSize - scale*bitmap.getWidth() ;
                l /= 2;
                drawRect.left += l;
                drawRect.right -= l;
                canvas.drawBitmap(bitmap, null, drawRect, null);
                // Undoes the narrowing so the next stamp starts from the full square.
                drawRect.left -= l;
                drawRect.right += l;
            } else {
                float scale = brushSize/bitmap.getWidth();
                float l = brushSize - (scale*bitmap.getHeight());
                l /= 2;
                drawRect.top += l;
                drawRect.bottom -= l;
                canvas.drawBitmap(bitmap, null, drawRect, null);
                drawRect.top -= l;
                drawRect.bottom += l;
            }
        }

    }

    /**
     * 花样胶带画笔
     *
     * @param bitmaps  首张画在起点，末张画在终点，中间的循环平铺
     */
    private void drawTape(Canvas canvas, Bitmap[] bitmaps, float[] startPoint, float[] endPoint, float brushSize) {
        // A null first bitmap, or any null entry, skips the whole stroke.
        if (bitmaps == null || bitmaps.length == 0 || bitmaps[0] == null) {
            Logger.error(TAG, "drawTape: no image");
            return;
        }
        for (Bitmap b : bitmaps) {
            if (b == null) {
                Logger.error(TAG, "drawTape: null image");
                return;
            }
        }
        // Builds a horizontal strip of height brushSize centred on the start point. The canvas is
        // then rotated about the start so the strip follows the segment.
        drawRect.left = startPoint[0];
        drawRect.top = startPoint[1] - brushSize/2;
        drawRect.bottom = startPoint[1] + brushSize/2;
        int lineLength = (int) MathUtil.distance2D(startPoint[0], startPoint[1], endPoint[0], endPoint[1]);
        int sc = canvas.save();
        canvas.rotate((float) MathUtil.angleDegrees(startPoint[0], startPoint[1], endPoint[0], endPoint[1]), startPoint[0], startPoint[1]);
        drawRect.right = drawRect.left + lineLength;
        // Clips to the strip's length so tiles never draw past the end point.
        canvas.clipRect(drawRect);
        Bitmap headBitmap = bitmaps[0];
        // Each tile is scaled to the strip height and keeps its aspect: a 100x50 bitmap with
        // brushSize 20 is 40 wide.
        float headBitmapWidth = headBitmap.getWidth() * brushSize / headBitmap.getHeight();

        drawRect.right = drawRect.left + headBitmapWidth;
        //画起点
        canvas.drawBitmap(headBitmap, null, drawRect, paint);
        drawRect.left = drawRect.right;
        // Middle tiles cycle through indices 1 to tailPosition - 1. With four bitmaps the order is
        // 1, 2, 1, 2. With three, bitmap 1 repeats. With one or two, a single bitmap repeats and
        // modePosition never advances.
        int modePosition = bitmaps.length > 1 ? 1 : 0;
        Bitmap modeBitmap = bitmaps[modePosition];
        int tailPosition = bitmaps.length - 1;
        float drawnWidth = headBitmapWidth;
        // Keeps adding tiles while the total width is below the line length plus the current tile
        // width. Each tile is drawn at the width held in headBitmapWidth at that moment. The width
        // is recomputed only when modePosition advances, so with one or two bitmaps every tile
        // uses the head width.
        while (drawnWidth < lineLength + headBitmapWidth) {
            drawRect.right = drawRect.left + headBitmapWidth;
            canvas.drawBitmap(modeBitmap, null, drawRect, paint);
            drawRect.left = drawRect.right;
            //画中间区域
            if (modePosition < tailPosition) {
                modePosition++;
                if (modePosition == tailPosition) {
                    modePosition = 1;
                }
                modeBitmap = bitmaps[modePosition];
                headBitmapWidth = modeBitmap.getWidth() * brushSize / modeBitmap.getHeight();
            }

            drawnWidth += headBitmapWidth;
        }
        //画终点
        if (modePosition < tailPosition) {
            Bitmap tailBitmap = bitmaps[tailPosition];
            headBitmapWidth = tailBitmap.getWidth() * brushSize / tailBitmap.getHeight();
            drawRect.right = startPoint[0] + lineLength;
            drawRect.left = drawRect.right - headBitmapWidth;
            canvas.drawBitmap(tailBitmap, null, drawRect, paint);
        }
        // Removes the rotation and clip before other content draws.
        canvas.restoreToCount(sc);
    }


    public BrushElement getBrush() {
        return brush;
    }

    /**
     * Reapplies the smoothing flags on every call. setBrush relies on this after reset().
     */
    public Paint getPaint() {

        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;

    }

    public void setBrush(BrushElement brush) {
        this.brush = brush;
        if (this.brush != null) {
            BrushElement brushElement =  this.brush;
            float size = brushElement.getStrokeSize();
            Paint p = getPaint();
            // reset() clears the previous brush's settings; the smoothing flags are then
            // applied again.
            p.reset();
            getPaint();
            // The type string chooses the mode: only "color" sets stroke style, width and color on
            // the paint.
            if ("color".equals(brushElement.getType())) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(brushElement.getStrokeSize());
                brushType = 0;
                paint.setColor(brushElement.getColor());
            } else if ("tape".equals(brushElement.getType())){
                brushType = 2;
            }else{
                brushType = 1;
            }
            brushElement.computeBounds(strokeBounds);
            // A negative inset grows the rectangle: bounds (10,10,50,50) with size 8 become
            // (6,6,54,54). This keeps caps and stamps centred on edge points inside the bounds.
            strokeBounds.inset(-size/2, -size/2);

            drawRect.set(0, 0, size, size);
            // Coordinates are truncated to ints.
            setBounds((int)strokeBounds.left, (int)strokeBounds.top,
                    (int)strokeBounds.right, (int)strokeBounds.bottom);
            Logger.debug(TAG, "brushView,bounds=" + getBounds());
        }
        invalidateSelf();
    }

    @Deprecated
    private void computeBounds(List<float[]> points, RectF outRect) {
        // An empty list leaves left and top at Integer.MAX_VALUE and right and bottom at 0.
        float l = Integer.MAX_VALUE, r=0, t=Integer.MAX_VALUE, b = 0;
        for(float[] pos : points) {
            l = Math.min(l, pos[0]);
            r = Math.max(r, pos[0]);

            t = Math.min(t, pos[1]);
            b = Math.max(b, pos[1]);
        }
        outRect.set(l, t, r, b);
    }

    /**
     * Alpha and color filter have no effect on output.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

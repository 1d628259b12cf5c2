/*
 * Picasso transformation that masks a bitmap with a rounded rectangle: it paints the shape onto a
 * new ARGB_8888 bitmap of the same size, draws the source over it with SRC_ATOP so only pixels
 * inside the shape remain, and recycles the source. The corners bitmask picks which corners are
 * rounded, 0x0F meaning all four.
 */
package com.obdedex.com.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundCornerTransformation implements Transformation {
    private final float radiusX;
    private final float radiusY;
    private final int corners;

    public RoundCornerTransformation(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        // 0x0F rounds all four corners and takes the drawRoundRect path in transform.
        this.corners = 0x0F;
    }

    public RoundCornerTransformation(float radiusX, float radiusY, int corners) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (target != null) {
            Canvas c = new Canvas(target);
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            RectF rect = new RectF(new Rect(0, 0, width, height));
            float radiusX = this.radiusX;
            float radiusY = this.radiusY;
            // Negative radii mean half the side: -1 on a 100x60 bitmap gives radii 50 and 30, an
            // ellipse. The integer division rounds down, so a width of 101 also gives 50.
            if (radiusX < 0) {
                radiusX = width/2;
            }
            if (radiusY < 0) {
                radiusY = height/2;
            }
            if (corners == 0x0f) {
                c.drawRoundRect(rect, radiusX, radiusY, paint);
            } else {
                Path path = new Path();
                // Path radii come as x,y pairs for top-left, top-right, bottom-right and
                // bottom-left, so bits 0x01, 0x02, 0x04 and 0x08 map to those corners in that
                // order and unset corners stay square. Example: mask 0x03 rounds only the top two
                // corners.
                float[] radii = new float[8];
                if ((corners & 0x01) > 0) {
                    radii[0] = radiusX;
                    radii[1] = radiusY;
                }
                if ((corners & 0x02) > 0) {
                    radii[2] = radiusX;
                    radii[3] = radiusY;
                }
                if ((corners & 0x04) > 0) {
                    radii[4] = radiusX;
                    radii[5] = radiusY;
                }
                if ((corners & 0x08) > 0) {
                    radii[6] = radiusX;
                    radii[7] = radiusY;
                }
                path.addRoundRect(rect, radii, Path.Direction.CW);
                c.drawPath(path, paint);
            }

            Paint paintSrcIn = new Paint();
            // SRC_ATOP keeps the destination's alpha, so the source shows only where the shape was
            // painted and the corners stay transparent.
            paintSrcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            c.drawBitmap(source, 0, 0, paintSrcIn);

            source.recycle();
            return target;
        }
        return source;
    }

    @Override
    public String key() {
        // Radii and mask are part of the key, so Picasso caches differently shaped results
        // separately.
        return "roundcorner(" + radiusX + "," + radiusY + "," + corners + ")";
    }
}

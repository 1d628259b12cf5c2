/*
 * Warps a bitmap by drawing it through a grid of columns by rows cells. setBitmap lays the
 * vertices out evenly over the bitmap and keeps a copy in originalVerts. pullToward moves each
 * vertex in verts toward a centre point and invalidates. draw passes verts to drawBitmapMesh, so a
 * non-null bitmap must be set before it is drawn.
 */
package com.obdedex.com.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MeshWarpDrawable extends Drawable {
    private int columns; // 网格横向数,网格数+1为节点数
    private int rows; // 网格竖向数，网格数+1为节点数
    private float[] originalVerts;
    private float[] verts; // 节点数组,节点数*2
    private Bitmap bitmap;

    public MeshWarpDrawable(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        // There are one more vertex than cells along each side, and each vertex takes two floats.
        // Example: 4 by 3 cells give 5*4*2 = 40 floats.
        int length = (this.rows + 1) * (this.columns + 1) * 2;
        this.originalVerts = new float[length];
        this.verts = new float[length];
    }

    /**
     * 初始化网格
     */
    private void initMesh () {
        int index = 0;
        for (int row = 0; row <= rows; row++) {
            // This is integer division, so positions are truncated. Example: height 100 and rows 3
            // put row 1 at y 33.
            final float y = bitmap.getHeight() * row / rows;
            for (int col = 0; col <= columns; col++) {
                final float x = bitmap.getWidth() * col / columns;
                // index << 1 is index*2, the slot of the vertex's x; y follows at +1. The working
                // and original copies start equal.
                verts[index << 1] = originalVerts[index << 1] = x;
                verts[(index << 1) + 1] = originalVerts[(index << 1) + 1] = y;
                index++;
            }
        }
    }

    /**
     * 网格扭曲
     *
     * @param x0   扭曲中心点X
     * @param y0   扭曲中心点y
     * @param area 作用范围
     */
    private void pullToward(float x0, float y0, float area) {
        int length = (this.rows + 1) * (this.columns + 1) * 2;
        float diag = (float) Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight());
        for (int index = 0; index < length; index += 2) {
            float dx = x0 - this.originalVerts[index + 0];
            float dy = y0 - this.originalVerts[index + 1];
            float dd = (float) Math.sqrt(dx * dx + dy * dy);
            // Displacement grows with distance from the centre and is scaled by the bitmap
            // diagonal. Example: diagonal 500, area 0.5 and a vertex 100 px away give d 0.1, so
            // the vertex moves 10% of the way toward the centre.
            float d = dd * (1 - area) / diag;
            // At d of 1 or more the vertex would reach or overshoot the centre, so it is placed
            // exactly on it.
            if (d >= 1) {
                this.verts[index + 0] = x0;
                this.verts[index + 1] = y0;
            } else {
                this.verts[index + 0] = this.originalVerts[index + 0] + dx * d;
                this.verts[index + 1] = this.originalVerts[index + 1] + dy * d;
            }
        }
        invalidateSelf();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            initMesh();
        }
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    @Override
    public void draw(Canvas canvas) {
        // Both the colors array and the paint are null, so the mesh uses only the bitmap's own
        // pixels.
        canvas.drawBitmapMesh(bitmap,
                columns, rows,
                verts, 0,
                null, 0,
                null);
    }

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

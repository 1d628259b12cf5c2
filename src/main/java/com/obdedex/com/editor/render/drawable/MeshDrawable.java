/*
 * Warps a bitmap through Canvas.drawBitmapMesh over a grid of (meshWidth+1)×(meshHeight+1)
 * vertices, stored as interleaved x,y pairs in row-major order. setBitmap lays out an even grid in
 * both mOrig and mVerts. updateVerts moves each vertex in mVerts toward a centre point. setBitmap
 * must supply a bitmap before draw.
 */
package com.obdedex.com.editor.render.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MeshDrawable extends Drawable {

    private Bitmap mBitmap;

    private int mMeshWidth;
    private int mMeshHeight;

    private float[] mOrig;
    private float[] mVerts;

    public MeshDrawable(int meshWidth, int meshHeight) {
        this.mMeshWidth = meshWidth;
        this.mMeshHeight = meshHeight;

        int count = (mMeshHeight + 1) * (mMeshWidth + 1);

        mOrig = new float[count * 2];
        mVerts = new float[count * 2];
    }

    private void initMeshVerts() {
        int index = 0;
        // 设置图像均匀网化后，网格交汇点的坐标
        for (int j = 0; j <= mMeshHeight; j++) {
            // Integer division fixes the rows; e.g. a height of 100 with 3 rows gives y values 0,
            // 33, 66 and 100.
            float y = mBitmap.getHeight() * j / mMeshHeight; // 设置网格的交点的初始纵坐标
            for (int i = 0; i <= mMeshWidth; i++) {
                float x = mBitmap.getWidth() * i / mMeshWidth; // 设置网格的交点的初始横坐标
                int offset = index << 1;
                mOrig[offset] = mVerts[offset] = x;
                mOrig[offset + 1] = mVerts[offset + 1] = y;
                index++;
            }
        }
    }

    private void updateVerts(float cx, float cy, float level) {
        // 计算各个网格交叉点向(cx, cy)的偏移值
        // level是图像扭曲的程度
        int count = (mMeshHeight + 1) * (mMeshWidth + 1) * 2;

        int maxDis = mBitmap.getWidth() * mBitmap.getWidth() + mBitmap.getHeight() * mBitmap.getHeight();
        float maxD = (float) Math.sqrt(maxDis);

        for (int i = 0; i < count; i+=2) {
            // 计算每个交叉点距离当前位置的距离
            float dx = cx - mOrig[i + 0]; // 网格交点初始横坐标与cx的差值
            float dy = cy - mOrig[i + 1]; // 网格交点初始纵坐标与cy的差值
            float dd = dx*dx + dy*dy;
            float d = (float) Math.sqrt(dd); // 距离
            // maxD is the bitmap diagonal, so a vertex moves a fraction of its distance that grows
            // with that distance and shrinks as level nears 1. E.g. level 0.5 and half the
            // diagonal away gives pull 0.25, and level 1 leaves every vertex in place.
            float pull = (1 - level) * d / maxD; // 控制各顶点向(cx, cy)的偏移量
            if (pull >= 1) { // 合拢
                mVerts[i + 0] = cx;
                mVerts[i + 1] = cy;
            } else {
                // pull顶点偏移量计算公式
                mVerts[i + 0] = mOrig[i + 0] + dx * pull; // 点x轴偏移量
                mVerts[i + 1] = mOrig[i + 1] + dy * pull; // 点y轴偏移量
            }
        }

        invalidateSelf();
    }


    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        if(mBitmap != null) {
            initMeshVerts();
        }
    }

    public int getMeshWidth() {
        return mMeshWidth;
    }

    public int getMeshHeight() {
        return mMeshHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmapMesh(mBitmap,mMeshWidth, mMeshHeight, mVerts, 0, null, 0, null);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

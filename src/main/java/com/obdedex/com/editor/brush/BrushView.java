/*
 * Holds a BrushDrawable as a drawable owned by this view and paints it when asked. The constructor
 * makes the view the drawable's callback and verifyDrawable accepts it, so the drawable's
 * invalidateSelf repaints this view. setBrushElement and clearStroke swap the brush and post a
 * redraw. Subclasses must call drawBrush from their own drawing code.
 */
package com.obdedex.com.editor.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.drawable.BrushDrawable;

/**
 * 画笔界面
 */
public class BrushView extends ViewGroup {
    public static final String TAG = "BrushView";
    private static final boolean DEBUG = false;


    public static final int DEFAULT_SIZE = 4;
    private BrushDrawable brushDrawable;

    public BrushView(Context context) {
        super(context);
        brushDrawable = new BrushDrawable();
        brushDrawable.setCallback(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr) || dr == brushDrawable;
    }

    protected void drawBrush(Canvas canvas) {
        brushDrawable.draw(canvas);
    }

    public void setBrushElement(BrushElement brushElement) {
        // Turning the drawing cache off means the new brush is drawn fresh instead of being served
        // from a cached bitmap.
        setDrawingCacheEnabled(false);
        brushDrawable.setBrush(brushElement);
        // postInvalidate works from any thread, so brush changes need not come from the UI thread.
        postInvalidate();
    }

    public void clearStroke() {
        brushDrawable.setBrush(null);
        postInvalidate();
    }

    public void onBrushChanged(BrushElement brushElement) {
        // Unlike the setters, this uses invalidate, so it has to run on the UI thread.
        invalidate();
    }
}

/*
 * Draws a brush stroke through one BrushDrawable, with this view set as the drawable's callback.
 * startBrush gives the drawable its data and schedules a redraw from any thread, stopBrush clears
 * the data and redraws, and drawNewBrush paints the drawable onto a given canvas.
 */
package com.obdedex.com.editor.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.render.drawable.BrushDrawable;

public class BrushView extends ViewGroup {

	public static final String TAG = "BrushView";

	/**
	 * 绘笔两点之间至少要有的间隔(像素)
	 */
	public static final int MIN_PIXEL_INTERVAL = 4;

	private final static boolean USE_CACHE = false;

	private BrushDrawable mBrushDrawable = new BrushDrawable();

	public BrushView(Context context) {
		super(context);
		mBrushDrawable.setCallback(this);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting the brush drawable here lets its own invalidation requests redraw this view;
		// the base check only accepts drawables the view itself owns.
		return super.verifyDrawable(who) || who == mBrushDrawable;
	}

	protected void drawNewBrush(Canvas canvas) {
		mBrushDrawable.draw(canvas);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void startBrush(BrushData data) {
		setDrawingCacheEnabled(USE_CACHE);
		mBrushDrawable.setData(data);
		postInvalidate();
	}


	public void stopBrush() {
		mBrushDrawable.setData(null);

		postInvalidate();
	}

	public void updateBrush(BrushData data) {
		invalidate();
	}
}

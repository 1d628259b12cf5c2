/*
 * Draws a bitmap through a shared paint in one of two ways, switched by mCropDataSet. Until any
 * crop setter runs, it draws at (picLeft, picTop) in a rect of size picWidth-picLeft by
 * picHeight-picTop. After that, the crop region, or the whole bitmap when the crop rect is empty,
 * is scaled into the drawable's bounds. Nothing shown resets mCropDataSet. mColor is read only by
 * getOpacity.
 */
package com.obdedex.com.editor.render.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PictureDrawable extends Drawable {
	private Paint mPaint;
	private Bitmap mBitmap;
	private Rect mSrcRect;
	private Rect mCropRect;
	private int mColor;
	/**
	 * Adds antialiasing and bitmap filtering to every paint that the canvas draws with.
	 */
	public static final PaintFlagsDrawFilter FILTER = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);




	public PictureDrawable() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mCropRect = new Rect();
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public void setCropRect(int left, int top, int right, int bottom) {
		mCropRect.set(left, top, right, bottom);
		mCropDataSet = true;
	}

	public void setCropWidth(int width) {
		getCropRect().right = getCropRect().left + width;
		mCropDataSet = true;
	}

	public void setCropHeight(int height) {
		getCropRect().bottom = getCropRect().top + height;
		mCropDataSet = true;
	}

	public void setCropLeft(int x) {
		// offsetTo moves the crop rect and keeps its width and height.
		getCropRect().offsetTo(x, getCropRect().top);
		mCropDataSet = true;
	}

	public void setCropTop(int y) {
		getCropRect().offsetTo(getCropRect().left, y);
		mCropDataSet = true;
	}

	public Rect getCropRect() {
		return mCropRect;
	}

	private int mPicLeft;
	private int mPicTop;
	private int mPicWidth;
	private int mPicHeight;
	private boolean mCropDataSet;

	public int getPicLeft() {
		return mPicLeft;
	}

	public void setPicLeft(int picLeft) {
		this.mPicLeft = picLeft;
	}

	public int getPicTop() {
		return mPicTop;
	}

	public void setPicTop(int picTop) {
		this.mPicTop = picTop;
	}

	public int getPicWidth() {
		return mPicWidth;
	}

	public void setPicWidth(int picWidth) {
		this.mPicWidth = picWidth;
	}

	public int getPicHeight() {
		return mPicHeight;
	}

	public void setPicHeight(int picHeight) {
		this.mPicHeight = picHeight;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		// A redraw is requested even when the same bitmap is passed again.
		if (mBitmap == bitmap) {
			invalidateSelf();
		} else {
			mBitmap = bitmap;
			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled()) return;

		if (!mCropDataSet) {
			if (mSrcRect == null) {
				mSrcRect = new Rect();
			}
			// mPicWidth and mPicHeight act as right and bottom edges: e.g. left 10 and width 110
			// give a rect 100 wide, drawn at x 10..110 after the translate.
			mSrcRect.set(0, 0, mPicWidth - mPicLeft, mPicHeight - mPicTop);
			canvas.save();
			canvas.translate(mPicLeft, mPicTop);
			canvas.setDrawFilter(FILTER);
			canvas.drawBitmap(mBitmap, null, mSrcRect, mPaint);
			canvas.restore();
		} else {
			final Rect bounds = getBounds();
			canvas.setDrawFilter(FILTER);
			canvas.drawBitmap(mBitmap, mCropRect.isEmpty() ? null : mCropRect, bounds, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT needs mColor to be less than fully opaque and either no bitmap or one with
		// alpha. mColor defaults to 0, whose alpha is 0.
		if(Color.alpha(mColor)!=255 && (mBitmap == null || mBitmap.hasAlpha())){
			return PixelFormat.TRANSLUCENT;
		}
		return PixelFormat.OPAQUE;
	}

}

/*
 * Renders one brush stroke from BrushData in one of three styles picked by setData from the data's
 * type. A type of "color" strokes the data's path, "tape" lays bitmaps end to end from the first
 * point toward the second, and any other type stamps a texture at every point. setData resets the
 * paint, sizes mDstRectF to a size-by-size stamp, and sets the bounds to the point bounds padded
 * by half the brush size. draw is synchronized and reads only state that setData prepares.
 */
package com.obdedex.com.editor.render.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.util.MathUtils;
import com.obdedex.com.util.log.Lg;

import java.util.List;

public class BrushDrawable extends Drawable {
	private static final String TAG = "BrushDrawable";

	private BrushData mData;
	private Paint mPaint;
	/**
	 * 0 is a path stroke, 1 is texture stamps and 2 is tape, as assigned in setData.
	 */
	private int mType;

	private RectF mPathBounds = new RectF();
	/**
	 * A scratch rect that setData sizes to the stamp square. drawTexture keeps it that size, and
	 * drawTape overwrites it.
	 */
	private RectF mDstRectF = new RectF();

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

	@Override
	public synchronized void draw(Canvas canvas) {
		if (mData != null) {
			BrushData brush = mData;

			Lg.d(TAG, "draw:thread=" + Thread.currentThread() + " ,  type=" + mType);

			if (mType == 1) {
				drawTexture(canvas, brush.getPoints(), brush.getTextures(), brush.getSize());

			} else if (mType == 2) {
				// Tape needs a start and an end point, so with fewer than two points nothing is
				// drawn.
				if (brush.getPoints().size() >= 2) {
					drawTape(canvas, brush.getTextures(), brush.getPoints().get(0), brush.getPoints().get(1),
                            brush.getSize());
				}
			} else {
				Path path = brush.getPath();
				if (path != null) {
					mPaint.setStyle(Style.STROKE);
					canvas.drawPath(path, mPaint);
				}
			}
		}
	}

	private float[] linePoints(List<float[]> points) {
		float[] lines = new float[points.size() << 1];
		for (int index = 0; index < points.size(); index++) {
			float[] xy = points.get(index);
			lines[index] = xy[0];
			lines[index + 1] = xy[1];
		}
		return lines;
	}

	/**
	 * Textures are cycled by point index. Each one is fitted inside the size square with its
	 * aspect ratio kept and is centred on the point.
	 */
	private void drawTexture(Canvas canvas, List<float[]> points, Bitmap[] textures, float size) {
		if (points == null || points.size() == 0) {
			Lg.e(TAG, "drawTexture on empty points:" + points);
			return;
		}

		if (textures == null || textures.length == 0) {
			return;
		}

		int index = 0;

		float halfH = mDstRectF.height() / 2;
		float halfW = mDstRectF.width() / 2;

		for (float[] xy : points) {
			Bitmap bitmap = textures[index % textures.length];

			if (bitmap != null) {
				mDstRectF.offsetTo(xy[0] - halfW, xy[1] - halfH);

				if (bitmap.getHeight() > bitmap.getWidth()) {
					// E.g. size 40 and an 80-tall, 20-wide bitmap: s is 0.5, w is 10 and l is 15,
					// so the 40x40 rect narrows to 10x40.
					float s = size / bitmap.getHeight();
					float w = bitmap.getWidth() * s;
					float l = (size - w) / 2;
					mDstRectF.left += l;
					mDstRectF.right -= l;
					canvas.drawBitmap(bitmap, null, mDstRectF, null);
					// Undoing the inset restores the full square, which the next point's offsetTo
					// and halfW/halfH rely on.
					mDstRectF.left -= l;
					mDstRectF.right += l;
				} else {

					float s = size / bitmap.getWidth();
					float h = bitmap.getHeight() * s;
					float t = (size - h) / 2;
					mDstRectF.top += t;
					mDstRectF.bottom -= t;
					canvas.drawBitmap(bitmap, null, mDstRectF, null);
					mDstRectF.top -= t;
					mDstRectF.bottom += t;
				}
			}

			index++;
		}
	}

	/**
	 * Draws nothing unless every image is non-null. Tiles are scaled to the brush height and keep
	 * their aspect ratio.
	 */
	private void drawTape(Canvas canvas, Bitmap[] images, float[] xy0, float[] xy1, float size) {
		if (images == null || images.length == 0 || images[0] == null) {
			Lg.e(TAG, "drawTape: no image");
			return;
		}
		for (Bitmap b : images) {
			if (b == null) {
				Lg.e(TAG, "drawTape: null image");
				return;
			}
		}

		// 绘制图片的地方，不要超出终点
		mDstRectF.left = xy0[0];
		mDstRectF.top = xy0[1] - size / 2;
		mDstRectF.bottom = xy0[1] + size / 2;
		int totalW = (int) MathUtils.distance(xy0[0], xy0[1], xy1[0], xy1[1]);
		int save = canvas.save();
		// 旋转
		float rotate = (float) MathUtils.angle(xy0[0], xy0[1], xy1[0], xy1[1]);
		// Rotating about the start point puts the tape along the positive x axis, and the clip
		// then cuts it off at the end point.
		canvas.rotate(rotate, xy0[0], xy0[1]);

		mDstRectF.right = mDstRectF.left + totalW;
		canvas.clipRect(mDstRectF);

		int offset = 0;

		Bitmap image = images[0];
		float width = 1f * size * image.getWidth() / image.getHeight();
		mDstRectF.right = mDstRectF.left + width;
		canvas.drawBitmap(image, null, mDstRectF, mPaint);
		mDstRectF.left = mDstRectF.right;





		int start = 0;
		// With n images, the middle loop cycles through indices 1..n-2, e.g. 1,2,1,2 for four. The
		// last image is saved for the end cap, and a single image repeats itself.
		int end = images.length - 1;// 中间部分的循环绘制
		if (images.length > 1) {
			start = 1;
		}

		offset = start;
		image = images[offset];

		float w = width;
		// 裁剪 如果集合内只有一张图的话 end == start;

		while (w < totalW + width) {

			mDstRectF.right = mDstRectF.left + width;

			canvas.drawBitmap(image, null, mDstRectF, mPaint);
			mDstRectF.left = mDstRectF.right;

			if (start < end) { // 图片多于一张

				offset++;
				if (offset == end) {
					offset = start;
				}
				image = images[offset];
				width = 1f * size * image.getWidth() / image.getHeight();
			}

			w += width;
		}

		// 遍历结束绘制一次最后一张用于覆盖超出的部分达到裁剪的效果

		if (start < end) {
			image = images[end];
			width = 1f * size * image.getWidth() / image.getHeight();

			mDstRectF.right = xy0[0] + totalW;
			mDstRectF.left = mDstRectF.right - width;
			canvas.drawBitmap(image, null, mDstRectF, mPaint);
		}
		canvas.restoreToCount(save);

	}

	@Deprecated
	private void getPointsBound(List<float[]> points, RectF nextbounds) {
		float minX = Integer.MAX_VALUE;
		float minY = Integer.MAX_VALUE;
		float maxX = 0;
		float maxY = 0;

		for (float[] xy : points) {
			minX = Math.min(minX, xy[0]);
			maxX = Math.max(maxX, xy[0]);
			minY = Math.min(minY, xy[1]);
			maxY = Math.max(maxY, xy[1]);
		}
		nextbounds.set(minX, minY, maxX, maxY);
	}

	public BrushData getData() {
		return mData;
	}

	/**
	 * The quality flags are reapplied on every call, not only when the paint is created.
	 */
	public Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint();
		}
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		return mPaint;
	}

	public void setData(BrushData data) {
		mData = data;

		if (mData != null) {
			float size = data.getSize();
			// reset() clears the flags too, so calling getPaint again restores antialias, bitmap
			// filtering and dither.
			getPaint().reset();
			getPaint();
			if ("color".equals(data.getType())) {
				mPaint.setStyle(Style.STROKE);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				mPaint.setStrokeWidth(data.getSize());
				mType = 0;
				mPaint.setColor(data.getColor());
			} else if ("tape".equals(data.getType())) {
				mType = 2;
			} else {
				mType = 1;
			}

			// Padding by half the size keeps stroke edges and stamps that overhang the outermost
			// points inside the bounds.
			data.getPointsBound(mPathBounds);
			mPathBounds.inset(-size / 2, -size / 2);
			mDstRectF.set(0, 0, size, size);

			setBounds((int) mPathBounds.left, (int) mPathBounds.top, (int) mPathBounds.right, (int) mPathBounds.bottom);
			Lg.d(TAG, "brushView,bounds=" + getBounds());
		}
		invalidateSelf();
	}

}

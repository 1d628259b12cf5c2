/*
 * Draws one frame at a time out of a strip bitmap whose frames are equal slices, either side by
 * side or stacked. setBitmap derives the frame size and direction from the bitmap's shape.
 * setCurrentIndex or a level change picks the frame, and setupSrcRect moves the source rect onto
 * it before draw copies that region into the bounds. An index of -1 means nothing is drawn.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FrameDrawable extends Drawable {

	private Bitmap mBitmap;
	/**帧的宽*/
	private int mFrameWidth;
	/**帧的高*/
	private int mFrameHeight;
	/**帧的数量*/
	private int mFrameCount;
	/**当前要绘制的帧的序号*/
	private int mCurrentIndex = -1;
	/**绘制帧时相对整张图片的矩形位置*/
	private Rect mSrcRect = new Rect();
	
	private Paint mPaint = new Paint();

    /**
     * True when frames are stacked top to bottom, which is chosen when the bitmap is taller than
     * it is wide.
     */
    private boolean isVertical;

	public FrameDrawable() {
    }

	public FrameDrawable(Bitmap bitmap, int frameCount) {
		this();
		setBitmap(bitmap, frameCount);
	}

	@Override
	public void draw(Canvas canvas) {
		if(mBitmap!=null && mCurrentIndex >= 0){
			canvas.drawBitmap(mBitmap, mSrcRect, getBounds(), mPaint);
		}
	}
	
	/**
	 * The intrinsic size is one frame, so a view sizes the drawable to a single frame rather than
	 * the whole strip.
	 */
	@Override
	public int getIntrinsicHeight() {
		return mFrameHeight;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return mFrameWidth;
	}
	
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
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
		return PixelFormat.TRANSLUCENT;
	}
	
	public void start() {
		
	}
	
	public void stop() {
		
	}
	
	public void setBitmap(Bitmap bitmap, int count){
		// Passing the bitmap already held is ignored, even with a different count. count is used
		// as a divisor, so it must be nonzero.
		if(mBitmap != bitmap){
			this.mFrameCount = count;
			if(bitmap != null){
                // Example: a 400x100 bitmap with count 4 is horizontal and gives 100x100 frames.
                isVertical = bitmap.getHeight() > bitmap.getWidth();
                if(isVertical){
                    this.mFrameWidth = bitmap.getWidth();
                    this.mFrameHeight = bitmap.getHeight() / count;
                }else {
                    this.mFrameWidth = bitmap.getWidth() / count;
                    this.mFrameHeight = bitmap.getHeight();
                }

                this.mCurrentIndex = 0;
				setupSrcRect();
			}else{
				mCurrentIndex = -1;
			}
			this.mBitmap = bitmap;
			invalidateSelf();

		}
	}
	
	public void showArrow(boolean show){
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	/**
	 * The index is stored even without a bitmap, but the source rect is only placed once a bitmap
	 * exists. Callers keep it within 0..count-1 so the rect stays inside the bitmap.
	 */
	public void setCurrentIndex(int index){
		this.mCurrentIndex = index;
		if(mBitmap !=null){
			setupSrcRect();
			invalidateSelf();
		}
	}
	
	public int getCurrentIndex(){
		return this.mCurrentIndex;
	}
	
	@Override
	protected boolean onLevelChange(int level) {
		// Maps the 0..10000 level range onto frames: with 4 frames, level 7500 gives index 3, and
		// level 10000 gives 4, which is clamped to 3. Returning true asks for a redraw only when
		// the frame changes.
		int index = (int) ((float) mFrameCount * level/10000f);
		if(index >= mFrameCount && mFrameCount > 0){
			index = mFrameCount - 1;
		}
		if(index == mCurrentIndex){
			return false;
		}
		setCurrentIndex(index);
		return true;
	}
	
	public void setupSrcRect(){
		
		// The frame size is taken whenever the rect's size differs from it. After that, only its
		// offset moves to the current frame.
		if(mSrcRect.width() != mFrameWidth || mSrcRect.height() != mFrameHeight){
			mSrcRect.set(0,0, mFrameWidth, mFrameHeight);
		}
		if(isVertical){
			mSrcRect.offsetTo(0, mCurrentIndex * mFrameHeight);
		}else {
			// With 100x100 horizontal frames, index 2 moves the rect to x 200.
			mSrcRect.offsetTo(mCurrentIndex * mFrameWidth, 0);
		}
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}
}

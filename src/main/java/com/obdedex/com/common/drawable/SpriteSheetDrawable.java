/*
 * Draws one frame of a sprite sheet, which is a bitmap of equal frames laid out in a single row or
 * column. setSprite splits the bitmap along its longer side. A frame index, set directly or
 * through the level, moves a source rect over the sheet, and that rect is drawn into the bounds.
 * The intrinsic size is one frame.
 */
package com.obdedex.com.common.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 帧动画
 */
public class SpriteSheetDrawable extends Drawable {
    private Bitmap bitmap;
    private Paint paint;
    private int splitCount;
    private int frameWidth;
    private int frameHeight;
    private boolean vertical;
    /**
     * -1 means no sprite, and draw does nothing until a bitmap is set.
     */
    private int currentFrame = -1;
    private Rect srcRect;

    public SpriteSheetDrawable() {
        srcRect = new Rect();
        paint = new Paint();
    }

    public SpriteSheetDrawable(Bitmap bitmap,int split) {
        this();
        setSprite(bitmap,split);
    }

    public void draw(Canvas canvas) {
        Bitmap bm = bitmap;
        if (bm != null && currentFrame >= 0) {

            canvas.drawBitmap(bitmap, srcRect, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return frameHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return frameWidth;
    }


    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }


    public int getAlpha() {
        return paint.getAlpha();
    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    public void setSprite(Bitmap bitmap,int split) {
        // Passing the same bitmap again returns early, so a new split count for that bitmap is
        // ignored.
        if (this.bitmap == bitmap) return;
        this.splitCount = split;
        if (bitmap != null) {
            // A sheet taller than it is wide is read as a column. For example, a 64x256 bitmap
            // split into 4 gives 64x64 frames stacked vertically. A split of 0 throws from the
            // integer division.
            vertical = bitmap.getHeight() > bitmap.getWidth();

            if (vertical) {
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight() / split;
            } else {
                frameWidth = bitmap.getWidth() / split;
                frameHeight = bitmap.getHeight();
            }
            currentFrame = 0;
            updateSrcRect();
        } else {
            currentFrame = -1;
        }
        this.bitmap = bitmap;
        invalidateSelf();
    }

    public int getSplitCount() {
        return splitCount;
    }

    public void setFrame(int frame) {
        // The index is stored even when there is no bitmap, but setSprite resets it to 0.
        currentFrame = frame;
        if (bitmap == null) return;

        updateSrcRect();
        invalidateSelf();
    }

    public int getFrame() {
        return currentFrame;
    }


    public void setLooping(boolean looping) {

    }


    public void start() {

    }


    public void stop() {

    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level range 0 to 10000 is spread evenly over the frames and capped at the last one.
        // With 4 frames, level 5000 gives frame 2, and level 10000 gives frame 3 rather than 4.
        int frame = Math.min((int) ((float) splitCount * level / 10000f), splitCount - 1);
        if (frame != currentFrame) {
            setFrame(frame);
            return true;
        }
        return false;
    }

    /**
     * The rect size is set whenever it differs from the frame size; it is then moved to the current frame.
     */
    public void updateSrcRect() {
        if (srcRect.width() != frameWidth || srcRect.height() != frameHeight) {
            srcRect.set(0, 0, frameWidth, frameHeight);
        }
        if (vertical) {
            srcRect.offsetTo(0, currentFrame * frameHeight);
        } else {
            srcRect.offsetTo(currentFrame * frameWidth, 0);
        }
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }


}

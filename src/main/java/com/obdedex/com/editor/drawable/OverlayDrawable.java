/*
 * A Drawable that always reports itself as translucent and carries an integer index through
 * getIndex and setIndex. Its alpha and color filter setters change no state. It holds image and
 * buffer bitmap fields, and draw reads only whether image is set.
 */
package com.obdedex.com.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class OverlayDrawable extends Drawable {
    private Bitmap image;
    private Bitmap buffer;
    private int index;

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (image != null) {

        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is only stored here; nothing in this class reads it for drawing.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}

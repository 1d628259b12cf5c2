/*
 * Pairs a recorded Picture with its bounds rectangle and an optional clip rectangle, and hands out
 * one PictureDrawable made on first request.
 */
package com.obdedex.com.util.graphics;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

/**
 * 对Picture的包装，包括位置
 */
public class PictureWrapper {

    private final Picture picture;
    private final RectF bounds;

    /**
     * Stays null until setClipBounds is called from within the package.
     */
    private RectF clipBounds = null;

    private PictureDrawable drawable = null;

    PictureWrapper(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }
    void setClipBounds(RectF clipBounds) {
        this.clipBounds = clipBounds;
    }

    /**
     * Created lazily and cached, so later calls return the same drawable; the check is
     * unsynchronized, so two threads racing on the first call could each build one.
     */
    public PictureDrawable getDrawable() {
        if (drawable == null) {
            drawable = new PictureDrawable(picture);
        }
        return drawable;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }

    public RectF getClipBounds() {
        return clipBounds;
    }
}

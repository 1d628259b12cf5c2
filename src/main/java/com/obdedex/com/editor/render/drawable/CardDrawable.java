package com.obdedex.com.editor.render.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Draws nothing and ignores alpha and color filters.
 */
public class CardDrawable extends Drawable {



    /**
     * Provides a drawable to render when it is used as a view's foreground or background.
     *
     * @param canvas The canvas to draw into
     */
    @Override
    public void draw(@NonNull Canvas canvas) {

    }

    /**
     * Specify an alpha value for the drawable. 0 means fully transparent, and
     * 255 means fully opaque.
     *
     * @param alpha
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    /**
     * Specify an optional color filter for the drawable.
     * <p>
     * If a Drawable has a ColorFilter, each output pixel of the Drawable's
     * drawing contents will be modified by the color filter before it is
     * blended onto the render target of a Canvas.
     * </p>
     * <p>
     * Set to null to clear the color filter.
     * </p>
     *
     * @param colorFilter Color filter to apply, or null to remove existing color
     *                    filter
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * Return the opacity/transparency of this Drawable.  The returned value is
     * one of the abstract format constants in
     * {@link android.graphics.PixelFormat}:
     * {@link android.graphics.PixelFormat#UNKNOWN},
     * {@link android.graphics.PixelFormat#TRANSLUCENT},
     * {@link android.graphics.PixelFormat#TRANSPARENT}, or
     * {@link android.graphics.PixelFormat#OPAQUE}.
     * <p/>
     * An OPAQUE drawable is one that draws all all content within its bounds, completely
     * covering anything behind the drawable. A TRANSPARENT drawable is one that draws nothing
     * within its bounds, allowing everything behind it to show through. A TRANSLUCENT drawable
     * is a drawable in any other state, where the drawable will draw some, but not all,
     * of the content within its bounds and at least some content behind the drawable will
     * be visible. If the visibility of the drawable's contents cannot be determined, the
     * safest/best return value for the Drawable will be
     * {@link android.graphics.PixelFormat#TRANSLUCENT}.
     * <p>
     * Generally a Drawable should be as conservative as possible with the
     * value it returns.  For example, if it contains multiple child drawables
     * and only shows one of them at a time, if only one of the children is
     * TRANSLUCENT and the others are OPAQUE then TRANSLUCENT should be
     * returned.  You can use the method {@link #resolveOpacity(int, int)} to
     * perform a standard reduction of two opacities to the appropriate single
     * output.
     * <p>
     * Note that the returned value does not necessarily take into account a
     * custom alpha or color filter that has been applied by the client through
     * the {@link #setAlpha(int)} or {@link #setColorFilter(ColorFilter)}
     * methods. Some subclasses, such as {@link BitmapDrawable}, do account for
     * the value of {@link #getAlpha()}, but the general behavior is dependent
     * upon the implementation of the subclass.
     *
     * @return int The opacity class of the Drawable, or {@link android.graphics.PixelFormat#TRANSLUCENT} if
     * unknown.
     * @see android.graphics.PixelFormat
     * @see #getAlpha()
     * @see #setAlpha(int)
     * @see #getColorFilter()
     * @see #setColorFilter(ColorFilter)
     */
    @Override
    public int getOpacity() {

        // Reports TRANSLUCENT rather than OPAQUE, so whatever lies behind is not treated as
        // covered by this empty drawable.
        return PixelFormat.TRANSLUCENT;
    }
}

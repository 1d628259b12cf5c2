/*
 * Puts a shadow behind an Android View by setting a ShadowDrawable as its background. Each factory
 * method calls the private constructor, and that constructor attaches right away. The view's
 * padding grows by the shadow extent, and the drawable's bounds are set to the view's measured
 * size after the first layout pass. When the two radii differ, a second drawable built from the
 * second radius is shown in the pressed state through a StateListDrawable.
 */
package com.obdedex.com.util.shadow;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 给View添加阴影
 */

public class ViewShadow {

    /**
     * Background used when the view is not pressed. It is rebuilt on every attach and returned by
     * getDrawable.
     */
    private ShadowDrawable normalDrawable;
    /**
     * Only set when the two radii differ; it backs the pressed state.
     */
    private ShadowDrawable pressedDrawable;
    private StateListDrawable stateDrawable;

    private ShadowParams params;

    /**
     * width holds radiusX and feeds the normal drawable. height holds radiusY and feeds the
     * pressed drawable.
     */
    private int width;
    private int height;
    private float dx;
    private float dy;

    public static ViewShadow create(ShadowParams params, View view) {
        // Both radii are -1, so they are equal and no pressed-state drawable is made.
        return new ViewShadow(params, view, -1, -1, 0, 0);
    }

    public static ViewShadow create(ShadowParams params, View view, int radius) {
        return new ViewShadow(params, view, radius, radius, 0, 0);
    }

    public static ViewShadow create(ShadowParams params, View view, int radiusX, int radiusY) {
        return new ViewShadow(params, view, radiusX, radiusY, 0, 0);
    }

    public static ViewShadow create(ShadowParams params, View view, float dx, float dy) {
        return new ViewShadow(params, view, -1, -1, dx, dy);
    }

    public static ViewShadow create(ShadowParams params, View view, int radius, float dx, float dy) {
        return new ViewShadow(params, view, radius, radius, dx, dy);
    }

    public static ViewShadow create(ShadowParams params, View view, int radiusX, int radiusY, float dx, float dy) {
        return new ViewShadow(params, view, radiusX, radiusY, dx, dy);
    }

    private ViewShadow(ShadowParams params, View view, int radiusX, int radiusY, float dx, float dy) {
        this.params = params;
        width = radiusX;
        height = radiusY;
        this.dx = dx;
        this.dy = dy;
        // The two radii differing is the only thing that turns on the pressed-state background.
        attachShadow(view, width != height);
    }

    public void attach(View view) {
        // Runs the same setup on another view with the stored radii and offsets, which replaces
        // normalDrawable.
        attachShadow(view, width != height);
    }

    /**
     * A null view does nothing and leaves the drawables as they were.
     */
    private void attachShadow(final View view, boolean checkable) {
        if (view == null) {
            return;
        }

        // The inverted flag is the only way to keep the view off the software layer on newer API
        // levels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !params.isInverted()) {
            // Draw the view on a software layer unless the params say otherwise
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (params.isEnabled()) {
            // Padding is added to whatever the view already has, so every attach grows it again.
            // For example, an extent of 13 adds 13 px on each of the four sides per call.
            int paddingAdded = params.getExtent();
            view.setPadding(view.getPaddingLeft() + paddingAdded, view.getPaddingTop() + paddingAdded,
                    view.getPaddingRight() + paddingAdded, view.getPaddingBottom() + paddingAdded);
        }

        normalDrawable = new ShadowDrawable(params, width, dx, dy);
        // The drawable cannot be sized until the view has been measured, so sizing waits for the
        // global layout callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect ignorePaddingRect = normalDrawable.getBounds();
                if (ignorePaddingRect.width() != view.getMeasuredWidth() && ignorePaddingRect.height() != view.getMeasuredHeight()) {
                    normalDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                }
                // The listener removes itself, so bounds are set only after the first layout and
                // not on later size changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Before API 16 only the older, differently spelled remove method exists.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        if (checkable) {
            // 按下状态使用单独的阴影
            pressedDrawable = new ShadowDrawable(params, height, dx, dy);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unlike the normal drawable, this one always takes the measured size, with no
                    // check on its current bounds.
                    pressedDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            // An empty state set matches any state, so it must be added after the pressed entry or
            // the pressed drawable would never be chosen.
            stateDrawable.addState(new int[]{}, normalDrawable);
        }

        // setBackground exists only from API 16, so earlier versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (stateDrawable != null) {
                view.setBackgroundDrawable(stateDrawable);
            } else {
                view.setBackgroundDrawable(normalDrawable);
            }
        } else {
            if (stateDrawable != null) {
                view.setBackground(stateDrawable);
            } else {
                view.setBackground(normalDrawable);
            }
        }
    }

    public ShadowDrawable getDrawable() {
        return normalDrawable;
    }

    public ShadowParams getParams() {
        return params;
    }
}

/*
 * Pads the view on all four sides by the shadow's extent so its content sits inside the drawable's
 * inset rectangle. It then sets a software layer and installs the shadow drawable as the
 * background.
 */
package com.obdedex.com.util.shadowviewhelper;

import android.view.View;

/** Gives a view a {@link ShadowViewDrawable} background, padded by the shadow's extent. */
public class ShadowViewHelper {

    public static ShadowViewDrawable bindShadowHelper(ShadowProperty property, View view, float radiusX, float radiusY) {
        int extent = property.getExtent();
        view.setPadding(view.getPaddingLeft() + extent, view.getPaddingTop() + extent,
                view.getPaddingRight() + extent, view.getPaddingBottom() + extent);
        // The shadow layer on the fill paint is only drawn on a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The larger radius is used, truncated to an int.
        ShadowViewDrawable drawable = new ShadowViewDrawable(property, (int) Math.max(radiusX, radiusY));
        view.setBackground(drawable);
        return drawable;
    }
}

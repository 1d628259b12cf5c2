package com.obdedex.com.util.shadowviewhelper;

import com.obdedex.com.util.shadow.ShadowDrawable;

/** The shadow background {@link ShadowViewHelper} puts on a view. */
public class ShadowViewDrawable extends ShadowDrawable {

    public ShadowViewDrawable(ShadowProperty property, int cornerRadius) {
        super(property, cornerRadius, 0, 0);
    }
}

package com.obdedex.com.util.shadowviewhelper;

import com.obdedex.com.util.shadow.ShadowParams;

/** {@link ShadowParams} under the names the editor's colour list uses. */
public class ShadowProperty extends ShadowParams {

    public ShadowProperty setShadowColor(int color) { setColor(color); return this; }

    public ShadowProperty setShadowRadius(int radius) { setRadius(radius); return this; }

    public ShadowProperty setShadowDy(int dy) { setDy(dy); return this; }
}

package com.obdedex.com.util;

import android.animation.TimeInterpolator;

/** Older name for the shared curves. */
public class InterpolatorUtil {
    /** Exponential ease-out: 1 - 2^(-10t). */
    public static final TimeInterpolator exp10Out = new TimeInterpolator() {
        @Override public float getInterpolation(float t) { return t >= 1f ? 1f : (float) (1 - Math.pow(2, -10 * t)); }
    };
}

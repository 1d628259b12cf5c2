/*
 * Adds two shorter names that forward to MathUtil's distance and angle methods and return their
 * results unchanged.
 */
package com.obdedex.com.util;

/** The older name of {@link MathUtil}. */
public class MathUtils extends MathUtil {

    public static float distance(float x1, float y1, float x2, float y2) {
        return distance2D(x1, y1, x2, y2);
    }

    public static double angle(float x1, float y1, float x2, float y2) {
        return angleDegrees(x1, y1, x2, y2);
    }
}

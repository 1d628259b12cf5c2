package com.obdedex.com.util;

import java.util.Random;

/** Small maths helpers: random values, distances, angles, clamping. */
public class MathUtil {
    private static final Random sRandom = new Random();

    /** In [0, bound); 0 when bound is not positive. */
    public static int randomInt(int bound) {
        return bound > 0 ? sRandom.nextInt(bound) : 0;
    }

    /** In [min, max); min when the range is empty. */
    public static int randomInt(int min, int max) {
        return max > min ? min + sRandom.nextInt(max - min) : min;
    }

    /** In [0, bound). */
    public static long randomLong(long bound) {
        return bound > 0 ? (long) (sRandom.nextDouble() * bound) : 0;
    }

    public static boolean randomBoolean() {
        return sRandom.nextBoolean();
    }

    /** Index of the smallest value; the first one on a tie. */
    public static int minIndex(int[] values) {
        int idx = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] < values[idx]) idx = i;
        }
        return idx;
    }

    public static int indexOfMin(int[] values) {
        return minIndex(values);
    }

    public static float distance2D(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Direction from the first point to the second, in degrees. */
    public static double angleDegrees(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}

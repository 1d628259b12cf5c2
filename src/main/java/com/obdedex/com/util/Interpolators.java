package com.obdedex.com.util;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/** The animation curves the screens share. */
public class Interpolators {
    /** Material standard curve. */
    public static final TimeInterpolator STANDARD = new FastOutSlowInInterpolator();
    /** Things entering the screen. */
    public static final TimeInterpolator ENTER = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
    public static final TimeInterpolator OVERSHOOT = new OvershootInterpolator();
    /** Ease-out-back: passes the end a little and settles. */
    public static final TimeInterpolator BACK_OUT = new OvershootInterpolator(1.70158f);
    /** Screen launch: a strong ease-out. */
    public static final TimeInterpolator LAUNCH = new DecelerateInterpolator(2.5f);
    /** Up and back down once (0 → 1 → 0), for a like "pulse". */
    public static final TimeInterpolator PULSE = new TimeInterpolator() {
        @Override public float getInterpolation(float t) { return (float) Math.sin(Math.PI * t); }
    };
}

package com.obdedex.com.editor.util;

import android.view.MotionEvent;

/** {@link MotionEventUtil} under the names the edit frame calls. */
public class MotionEventUtils extends MotionEventUtil {

    public static float getPointerRawX(MotionEvent event, int pointerIndex) {
        return getRawX(event, pointerIndex);
    }

    public static float getPointerRawY(MotionEvent event, int pointerIndex) {
        return getRawY(event, pointerIndex);
    }
}

package com.obdedex.com.editor.util;

import android.view.MotionEvent;

/** Screen (raw) coordinates of any pointer of an event; MotionEvent gives them only for the first. */
public class MotionEventUtil {

    public static float getRawX(MotionEvent event, int pointerIndex) {
        return event.getRawX() - event.getX() + event.getX(pointerIndex);
    }

    public static float getRawY(MotionEvent event, int pointerIndex) {
        return event.getRawY() - event.getY() + event.getY(pointerIndex);
    }
}

package com.obdedex.com.editor.gesture.multitouch;

/** A point or a vector of a touch, in view pixels. */
public class TouchPoint {

    private float x;
    private float y;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void offset(TouchPoint d) {
        offset(d.x, d.y);
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    public float distanceTo(float x, float y) {
        return (float) Math.hypot(x - this.x, y - this.y);
    }

    /** The angle of a minus the angle of b, in radians, within -PI..PI. */
    public static float angleBetween(TouchPoint a, TouchPoint b) {
        double d = Math.atan2(a.y, a.x) - Math.atan2(b.y, b.x);
        if (d > Math.PI) {
            d -= 2 * Math.PI;
        } else if (d < -Math.PI) {
            d += 2 * Math.PI;
        }
        return (float) d;
    }
}

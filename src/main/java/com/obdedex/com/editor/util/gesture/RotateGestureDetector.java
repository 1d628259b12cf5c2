/*
 * Tracks the angle of the line from pointer 0 to pointer 1 across one touch stream. A second
 * finger going down starts a gesture if the listener accepts it. Each move then reports the change
 * since the last accepted angle. A pointer lift, the final lift or a cancel ends the gesture.
 * onTouchEvent must get every event of the stream, in order.
 */
package com.obdedex.com.editor.util.gesture;

import android.view.MotionEvent;

/** Reports the turn of the line between the first two fingers, in degrees, as they move. */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private float prevAngle;
    private float delta;

    public RotateGestureDetector(OnRotateGestureListener listener) {
        this.listener = listener;
    }

    OnRotateGestureListener getListener() {
        return listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    prevAngle = angle(event);
                    delta = 0;
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float a = angle(event);
                    // The change is wrapped into -180..180 so that crossing the atan2 seam counts
                    // as a small turn. For example, going from 170 to -170 gives -340, which
                    // becomes 20.
                    delta = a - prevAngle;
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    // If the listener returns false, the base angle stays where it was, so small
                    // moves add up until one is accepted.
                    if (listener.onRotate(this)) {
                        prevAngle = a;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
        }
        return inProgress;
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    /** Degrees turned since the last accepted onRotate. */
    public float getRotationDegreesDelta() {
        return delta;
    }
}

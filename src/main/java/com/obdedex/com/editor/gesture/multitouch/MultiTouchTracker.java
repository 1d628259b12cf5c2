package com.obdedex.com.editor.gesture.multitouch;

import android.view.MotionEvent;

/**
 * Follows up to a given number of pointers from event to event: where each one moved since the
 * previous event, and the vector between two of them before and after it.
 */
public class MultiTouchTracker {

    private final int maxPointers;
    private final float[] prevX;
    private final float[] prevY;
    private final float[] currX;
    private final float[] currY;
    private int pointerCount;
    private int primaryIndex;

    public MultiTouchTracker(int maxPointers) {
        this.maxPointers = maxPointers;
        prevX = new float[maxPointers];
        prevY = new float[maxPointers];
        currX = new float[maxPointers];
        currY = new float[maxPointers];
    }

    /** The pointer that index 0 stands for. */
    public void setPrimaryIndex(int index) {
        primaryIndex = index;
    }

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        if (action == MotionEvent.ACTION_POINTER_UP) {
            count--;
        }
        count = Math.max(0, Math.min(count, maxPointers));
        // A pointer going down or up changes which finger each index means: start over from here.
        boolean restart = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP || count != pointerCount;
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        for (int i = 0, p = 0; i < count && p < event.getPointerCount(); p++) {
            int src = (p + primaryIndex) % event.getPointerCount();
            if (src == lifted) {
                continue;
            }
            float x = event.getX(src);
            float y = event.getY(src);
            prevX[i] = restart ? x : currX[i];
            prevY[i] = restart ? y : currY[i];
            currX[i] = x;
            currY[i] = y;
            i++;
        }
        pointerCount = count;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    /** How far pointer i moved since the previous event. */
    public TouchPoint getDelta(int i) {
        return new TouchPoint(currX[i] - prevX[i], currY[i] - prevY[i]);
    }

    /** The vector from pointer i to pointer j at the previous event. */
    public TouchPoint getPrevDelta(int i, int j) {
        return new TouchPoint(prevX[j] - prevX[i], prevY[j] - prevY[i]);
    }

    /** The vector from pointer i to pointer j now. */
    public TouchPoint getCurrDelta(int i, int j) {
        return new TouchPoint(currX[j] - currX[i], currY[j] - currY[i]);
    }
}

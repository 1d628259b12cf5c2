package com.obdedex.com.util;

/**
 * The editor's name for {@link MovePointRecorder}, with the listener in the editor's terms
 * (stroke start, recorded point, stroke end).
 */
public class TouchPointRecorder extends MovePointRecorder {

    public interface RecorderListener {
        void onStrokeStart(float x, float y);
        void onPointRecorded(float x, float y);
        void onStrokeEnd();
    }

    public void setListener(final RecorderListener listener) {
        setOnRecordListener(listener == null ? null : new OnRecordListener() {
            @Override public void onMoveBegin(float x, float y) { listener.onStrokeStart(x, y); }
            @Override public void onMoving(float x, float y) { listener.onPointRecorded(x, y); }
            @Override public void onMoveEnd() { listener.onStrokeEnd(); }
        });
    }

    public void setDistanceThreshold(float pixels) {
        setMinPixelInterval(pixels);
    }
}

/*
 * Wraps the rotate detector so its listener is called with this subclass instead of the base type.
 * The base detector calls a private forwarder, and the forwarder passes each begin, rotate and end
 * call on with this helper.
 */
package com.obdedex.com.editor.util.gesture;

/** The rotate detector under the name the edit frame uses: its listener gets this helper. */
public class EditorSettingsHelper extends RotateGestureDetector {

    public interface RotateGestureListener {
        boolean onRotate(EditorSettingsHelper detector);

        boolean onRotateBegin(EditorSettingsHelper detector);

        void onRotateEnd(EditorSettingsHelper detector);
    }

    public EditorSettingsHelper(final RotateGestureListener listener) {
        // The forwarder is made before this object exists, so its helper field is filled only
        // after super returns. No touch event can reach the forwarder before then.
        super(new Forward(listener));
        ((Forward) getListener()).helper = this;
    }

    public float getRotationDelta() {
        return getRotationDegreesDelta();
    }

    private static class Forward implements OnRotateGestureListener {
        final RotateGestureListener listener;
        EditorSettingsHelper helper;

        Forward(RotateGestureListener listener) {
            this.listener = listener;
        }

        public boolean onRotate(RotateGestureDetector d) { return listener.onRotate(helper); }
        public boolean onRotateBegin(RotateGestureDetector d) { return listener.onRotateBegin(helper); }
        public void onRotateEnd(RotateGestureDetector d) { listener.onRotateEnd(helper); }
    }
}

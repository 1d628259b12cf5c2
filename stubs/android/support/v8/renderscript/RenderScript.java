// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not
// served: a context object for the Java blur below (ScriptIntrinsicBlur).
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // Nothing native is held.
    public void destroy() {
    }
}

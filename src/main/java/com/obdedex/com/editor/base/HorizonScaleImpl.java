/*
 * Handles a horizontal resize gesture from an ElementTransformFrame for the editor's current
 * element, using the same computation as ElementTransformFrameListeners.onHorizonScale. The
 * element is widened about its centre on every update. Its left, width and height are committed to
 * the editor only when the gesture finishes.
 */
package com.obdedex.com.editor.base;

import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.ui.ElementTransformFrame;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.log.Lg;

/**
 * 实现了元素的水平缩放
 */
public class HorizonScaleImpl implements ElementTransformFrame.OnHorizonScaleListener {

    private static final String TAG = "HorizonScaleImpl";
    private Editor mEditor;

    public HorizonScaleImpl(Editor editor){
        mEditor = editor;
    }


    @Override
    public void onHorizonScale(ElementTransformFrame view, float scale, boolean finish) {
        ElementRender pageView = mEditor.getCurrentElement();
        if (pageView != null) {
            // Example: left 40, width 100 and scale 0.8 give cx 90, w 80 and a new left of 50, so
            // the centre stays at 90.
            float cx = view.getTargetLeft() + (view.getTargetWidth() >> 1);
            float w = view.getTargetWidth() * scale;
            int nl = (int) (cx - (w / 2));
            Lg.d(TAG, "$.onHorizonScale:scale="+scale);
            pageView.setLayoutLeft(nl);
            pageView.setWidth((int) w);
            pageView.setRotate(view.getRotation());
            int height = pageView.getHeight();
            view.setTargetHeight(height);
            pageView.setScale(view.getTargetScale());

            // Before finish only the render changes; w is stored as a float, while left and height
            // are ints.
            if (finish) {
                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_ZOOMTEXTBOX");
                mEditor.setAttributes(new String[]{
                                "style.left", "style.width", "style.height"
                        },
                        new Object[]{
                                nl, w, height
                        });
            }
        }
    }

}

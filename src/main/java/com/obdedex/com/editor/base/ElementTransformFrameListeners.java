/*
 * Connects a single ElementTransformFrame to the editor's currently selected element. setup
 * registers this object as every listener the frame offers and sets the top corner icons. From
 * then on, taps, drags and double taps on the frame become edits of the editor's current element
 * and data. Live gestures change the render or the data directly, and only the finishing call
 * commits through Editor.setAttributes. setupFrameOnType must be called with the selected
 * element's type to choose which handles and hint text the frame shows.
 */
package com.obdedex.com.editor.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorHelper;
import com.obdedex.com.editor.IEditorView;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.ui.ElementTransformFrame;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.log.Lg;

/**
 * 实现了元素操作的功能：
 * 1：单击显示编辑框
 * 2：缩放-旋转
 * 2：水平缩放
 * 3：点击删除
 * 4：点击置顶
 */
public class ElementTransformFrameListeners implements ElementTransformFrame.OnHorizonScaleListener,
        ElementTransformFrame.OnScaleAndRotateListener, ElementTransformFrame.OnCornerTapListener,
        ElementTransformFrame.OnDoubleClickListener, View.OnClickListener {

    private static final String TAG = "ElementTransformFrameLi";
    private final Editor mEditor;
    /**
     * Rotate and scale values from before the current gesture. They are captured on the gesture's
     * first update and cleared when it finishes.
     */
    private Object[] oldValues;
    private ElementTransformFrame mResizeFrame;

    public ElementTransformFrameListeners(Editor editor){
        mEditor = editor;
    }

    /**
     * Must run before onClick or setupFrameOnType, both of which use mResizeFrame.
     */
    public void setup(ElementTransformFrame resizeFrame){
        mResizeFrame = resizeFrame;
        mResizeFrame.setOnClickListener(this);
        mResizeFrame.setOnScaleAndRotateListener(this);
        mResizeFrame.setOnHorizonScaleListener(this);
        mResizeFrame.setOnCornerTapListener(this);
        mResizeFrame.setOnDoubleClickListener(this);
        mResizeFrame.setLeftTopImage(BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_delete));
        mResizeFrame.setRightTopImage(BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_top));
    }

    @Override
    public void onClick(View v) {
        // A single tap on the frame is replayed as a DOWN and then an UP into the page's inner
        // view, so the element under the finger receives a normal tap.
        PageRender pageRender = (PageRender)mEditor.getCurrentPage();
        float lastTouchX = mResizeFrame.getLastMotionX();
        float lastTouchY = mResizeFrame.getLastMotionY();
        int[] loc = new int[2];
        pageRender.getInnerView().getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];

        // The last touch is treated as a screen position and shifted by the inner view's screen
        // offset. For example, a touch at (300, 500) with the view at (0, 200) is dispatched at
        // (300, 300).
        MotionEvent event = MotionEvent.obtain(System.nanoTime(), System.nanoTime(), MotionEvent.ACTION_DOWN, lastTouchX, lastTouchY, 0);
        //这里需要把坐标还原到pageRender中
        event.offsetLocation(-left, -top);
        pageRender.getInnerView().dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_UP);
        pageRender.getInnerView().dispatchTouchEvent(event);

        //需要将坐标还原
        event.offsetLocation(left, top);

        // recycle returns the event to the system pool, so the event must not be used afterwards.
        event.recycle();
    }

    @Override
    public void onHorizonScale(ElementTransformFrame view, float scale, boolean finish) {
        ElementRender pageView = mEditor.getCurrentElement();
        if (pageView != null) {
            // Keeps the centre fixed while the width changes. Left 100, width 200 and scale 1.5
            // give cx 200, w 300 and a new left of 50. The shift halves the integer width, so an
            // odd width loses half a pixel.
            float cx = view.getTargetLeft() + (view.getTargetWidth() >> 1);
            float w = view.getTargetWidth() * scale;
            int nl = (int) (cx - (w / 2));
            Lg.d(TAG, "$.onHorizonScale:scale="+scale);
            pageView.setLayoutLeft(nl);
            pageView.setWidth((int) w);
            pageView.setRotate(view.getRotation());
            // Height is read back after the width change and passed to the frame, so the frame's
            // outline matches the element.
            int height = pageView.getHeight();
            view.setTargetHeight(height);
            pageView.setScale(view.getTargetScale());

            // Intermediate calls only move the render. The left, width and height are saved to the
            // element's attributes only when the gesture finishes.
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

    @Override
    public void onScaleAndRotate(ElementTransformFrame view, float scale, float rotate, boolean finish) {
        ElementRender pageView = mEditor.getCurrentElement();
        ElementData data = mEditor.getCurrentData();
        if (pageView != null && data != null) {
            // Each update writes rotate and scale straight into the data; setAttribute returns the
            // previous value.
            Object oldRotate = data.setAttribute("style.rotate", rotate);
            Object oldScale = data.setAttribute("style.scale", scale);
            // Only the first update of a gesture stores old values, so they hold the state from
            // before the gesture, not from the previous update.
            if (oldValues == null) {
                oldValues = new Object[]{oldRotate, oldScale};
            }

            if (finish) {
                // On finish the editor receives both the new values and the pre-gesture values.
                // Clearing oldValues lets the next gesture capture its own.
                mEditor.setAttributes(
                        new String[]{"style.rotate", "style.scale"},
                        new Object[]{rotate, scale},
                        oldValues
                );
                oldValues = null;

                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_ROTATE_AND_SCALE", "object", EditorHelper.getElementStatType(data), "source", "element");
            }
        }
    }

    @Override
    public void onTap(ElementTransformFrame view, int corner) {
        ElementData currentData = mEditor.getCurrentData();
        if (currentData != null) {
            ElementData data = currentData;
            // Corner 1 removes the element, 2 brings it to the front, and 4 toggles horizontal
            // flip for stickers only. Other corners, and corner 4 on other types, do nothing.
            if (corner == 1) {
                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_DELETE", "object", EditorHelper.getElementStatType(currentData));
                mEditor.removeElement(data);

            } else if (corner == 2) {
                mEditor.bringToFront();

                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_TOP", "object", EditorHelper.getElementStatType(currentData), "source", "element");
            } else if (corner == 4) {
                if ("paster".equals(data.getType())) {
                    // A missing flip attribute counts as false, so the first tap sets it to true.
                    boolean flip = data.getAttrs().getBool("style.flip", false);
                    mEditor.setAttribute("style.flip", !flip);
                    StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_FLIPHORIZONTAL", "source", "sticker");
                }
            }
        }
    }

    @Override
    public void onDoubleClick(ElementTransformFrame view) {
        ElementData data = mEditor.getCurrentData();
        if (data != null) {
            // The editor to show is chosen by the "type" attribute. Nothing happens when there is
            // no selection or no editor view.
            String type = data.getAttrs().getStr("type");
            IEditorView editorView = mEditor.getEditorView();
            if (editorView != null) {
                editorView.requestShowEditor(type);
            }
        }
    }


    /**
     * Handle bitmaps are decoded on first need and reused by later setupFrameOnType calls.
     */
    private Bitmap mRightBottomWidthImage;
    private Bitmap mRightBottomScaleImage;
    private Bitmap mLeftBottomImage;
    private Bitmap mStickMirrorImage;

    /**
     * 根据当前的类型设置自定义 Frame 的显示样式
     */
    public void setupFrameOnType(String type) {
        // Scale, rotate and tip are reset on every call, so settings from the previous element's
        // type do not carry over.
        mResizeFrame.setScalable(true);
        mResizeFrame.setRotatable(true);
        mResizeFrame.setTipText(null);
        // Text gets a horizontal-width handle at right-bottom and a rotate handle at left-bottom.
        // Cards and all other types get the scale handle with no left-bottom image.
        if ("text".equals(type)) {
            if (mRightBottomWidthImage == null) {
                mRightBottomWidthImage = BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_horizontal);
            }
            if (mLeftBottomImage == null) {
                mLeftBottomImage = BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_rotate);
            }
            mResizeFrame.setRightBottomImage(mRightBottomWidthImage);
            mResizeFrame.setLeftBottomImage(mLeftBottomImage);
            mResizeFrame.setTipText(mResizeFrame.getResources().getString(R.string.tip_dbl_click_to_edit_text));

        } else if ("card".equals(type)) {
            if (mRightBottomScaleImage == null) {
                mRightBottomScaleImage = BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_scale);
            }
            mResizeFrame.setRightBottomImage(mRightBottomScaleImage);
            mResizeFrame.setLeftBottomImage(null);
            mResizeFrame.setTipText(mResizeFrame.getResources().getString(R.string.tip_dbl_click_to_edit));

        } else {
            if (mRightBottomScaleImage == null) {
                mRightBottomScaleImage = BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_edit_scale);
            }
            mResizeFrame.setRightBottomImage(mRightBottomScaleImage);
            mResizeFrame.setLeftBottomImage(null);
            if ("img".equals(type)) {
                mResizeFrame.setTipText(mResizeFrame.getResources().getString(R.string.tip_dbl_click_to_edit_image));
            } else if ("paster".equals(type)) {
                if (mStickMirrorImage == null) {
                    mStickMirrorImage = BitmapFactory.decodeResource(mResizeFrame.getResources(), R.drawable.ic_stick_mirror);
                }
                mResizeFrame.setTipText(null);
                mResizeFrame.setLeftBottomImage(mStickMirrorImage);
            }
        }
    }
}

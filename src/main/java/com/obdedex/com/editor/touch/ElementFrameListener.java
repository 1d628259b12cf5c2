/*
 * Connects the edit frame drawn around the selected element to the editor. bindFrame registers
 * this object for the frame's clicks, corner taps, double clicks, horizontal scaling and
 * scale-and-rotate gestures, and sets the top corner icons. updateForType then picks the bottom
 * corner icons, the tip text and whether the element may scale, based on the element type.
 * Gestures write style values onto the selected element or its render while they run, and commit
 * them through editor.setAttributes only on the final callback. A plain click is replayed as a
 * synthetic down/up pair on the page's inner view.
 */
package com.obdedex.com.editor.touch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.ElementUtils;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.ui.ElementEditFrame;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

public class ElementFrameListener implements View.OnClickListener, ElementEditFrame.OnCornerTapListener, ElementEditFrame.OnDoubleClickListener, ElementEditFrame.OnHorizonScaleListener, ElementEditFrame.OnScaleAndRotateListener {
    private static final String TAG = "ElementTransformFrameLi";
    private final EditorView editor;
    private ElementEditFrame frame;
    private Bitmap horizontalBitmap;
    private Bitmap scaleBitmap;
    private Bitmap rotateBitmap;
    private Bitmap mirrorBitmap;
    /**
     * Holds the rotation and scale the element had before the current scale-and-rotate gesture.
     * They are captured on the gesture's first callback, passed as the earlier values when it
     * ends, and then reset to null.
     */
    private Object[] savedValues;

    public ElementFrameListener(EditorView editor){
        this.editor = editor;
    }

    /**
     * onClick and updateForType both use the frame field, so bindFrame must be called before
     * either of them.
     */
    public void bindFrame(ElementEditFrame frame) {
        this.frame = frame;

        frame.setOnClickListener(this);
        frame.setOnScaleAndRotateListener(this);
        frame.setOnHorizonScaleListener(this);
        frame.setOnCornerTapListener(this);
        frame.setOnDoubleClickListener(this);
        frame.setLeftTopImage(BitmapFactory.decodeResource(frame.getResources(), R.drawable.ic_edit_delete));
        frame.setRightTopImage(BitmapFactory.decodeResource(frame.getResources(), R.drawable.ic_edit_top));

    }

    @Override
    public void onClick(View v) {
        PageRender pageView = (PageRender) editor.getContentView();

        float x = frame.getLastMotionX();
        float y = frame.getLastMotionY();

        int[] location = new int[2];
        pageView.getInnerView().getLocationOnScreen(location);
        int offsetX = location[0];
        int offsetY = location[1];

        MotionEvent event = MotionEvent.obtain(System.nanoTime(),
                System.nanoTime(), MotionEvent.ACTION_DOWN, x, y, 0);
        // The frame's last motion position is treated as screen coordinates and shifted by the
        // inner view's on-screen location into that view's own space. For example, a tap at (300,
        // 500) with the view at (0, 200) is delivered at (300, 300).
        event.offsetLocation(-offsetX, -offsetY);
        pageView.getInnerView().dispatchTouchEvent(event);
        // The same event object is sent again as an up at the same point, so the inner view
        // receives a complete tap.
        event.setAction(MotionEvent.ACTION_UP);
        pageView.getInnerView().dispatchTouchEvent(event);
        event.offsetLocation(offsetX, offsetY);
        event.recycle();
    }

    @Override
    public void onHorizonScale(ElementEditFrame m, float factor, boolean end) {

        ElementRender render = editor.getPanel();
        if (render == null) {
            return;
        }

        // The width is scaled about the element's horizontal center. With left 100, width 200 and
        // factor 1.5: centerX is 200, the new width is 300, and left becomes 50, so the element
        // grows equally on both sides. The >> 1 halves the width as an integer.
        float centerX = m.getTargetLeft() + (m.getTargetWidth() >> 1);
        float width = m.getTargetWidth() * factor;

        int left = (int) (centerX - width / 2);

        LogHelper.Logger.info(TAG, "$.onHorizonScale:scale=" + factor);

        render.setLayoutLeft(left);
        render.setWidth((int) width);
        render.setRotate(m.getRotation());

        // The height is read back from the render after the width change rather than computed. It
        // is then copied to the frame so the outline matches the element.
        int height = render.getHeight();

        m.setTargetHeight(height);

        // Only the final callback records the stat and commits left, width and height. Earlier
        // callbacks only move and resize the render.
        if (end) {
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_ZOOMTEXTBOX");
            editor.setAttributes(new String[]{
                    "style.left",
                    "style.width",
                    "style.height"
            }, new Object[]{
                    left,
                    width,
                    height
            });
        }
    }

    @Override
    public void onScaleAndRotate(ElementEditFrame frame, float scale,
                                 float angle, boolean end) {

        ElementRender render = editor.getPanel();
        Element2 element = editor.getSelectedElement();
        if (render == null || element == null) {
            return;
        }

        // During the gesture the new rotation and scale go straight onto the element. The values
        // setAttribute returns are kept only on the gesture's first callback, so the commit at the
        // end carries the values from before the gesture.
        Object oldRotation = element.setAttribute("style.rotate", angle);
        Object oldScale = element.setAttribute("style.scale", scale);
        if (savedValues == null) {
            savedValues = new Object[]{
                    oldRotation,
                    oldScale,
            };
        }

        if (end) {
            editor.setAttributes(new String[]{
                    "style.rotate",
                    "style.scale"
            }, new Object[]{
                    angle,
                    scale,
            }, savedValues);
            // Clearing savedValues makes the next gesture capture its own starting values.
            savedValues = null;
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_ROTATE_AND_SCALE",
                    new String[]{
                            "object",
                            ElementUtils.getElementTypeName(element),
                            "source",
                            "element",
                    });
        }

    }

    @Override
    public void onCornerTap(ElementEditFrame m, int index) {
        Element2 ele = editor.getSelectedElement();
        if (ele==null) {
            return;
        }

        // Index 1 deletes the element, 2 brings it to the front, and 4 toggles its horizontal
        // flip, for paster elements only. Every other index, and 4 on any other type, does
        // nothing.
        if (index == 1){
            // 左上角：删除
            StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_DELETE",
                    new String[]{
                            "object",
                            ElementUtils.getElementTypeName(ele)
                        });
            editor.removeElement(ele);

        } else if (index == 2) {
            // 置前
            editor.bringToFront();
            StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_TOP",
                    new String[]{
                            "object",ElementUtils.getElementTypeName(ele),
                            "source","element",
            });
        } else if (index == 4
                && "paster".equals(ele.getType())) {
            // 水平翻转
            boolean flip = ele.getAttributes().optBoolean("style.flip", false);
            // The flip is toggled from the stored value, and a missing value counts as unflipped.
            editor.setAttribute("style.flip", !flip);
            StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_FLIPHORIZONTAL",
                            "source", "sticker");
        }
    }

    @Override
    public void onDoubleClick(ElementEditFrame m) {
        Element2 ele = editor.getSelectedElement();
        if (ele == null) {
            return;
        }

        // A double click passes the element's type attribute to the host as its new status. With
        // no host, nothing happens.
        String type = ele.getAttributes().getString("type");

        EditorHost host = editor.getHost();
        if (host != null) {
            host.setStatus(type);
        }
    }

    /**
     * First resets the frame to scalable, rotatable and no tip, then narrows per type. Text gets a
     * horizontal-stretch handle and a rotate handle instead of free scaling. Card elements and all
     * others get the scale handle, and paster elements also get a mirror icon. Each bitmap is
     * decoded on first use and cached in a field for later calls.
     */
    public void updateForType(String type) {

        frame.setScalable(true);
        frame.setRotatable(true);
        frame.setTipText(null);

        if ("text".equals(type)) {
            // 文本不可以随意放大和缩小,只可以横向放大缩小
            frame.setScalable(false);

            if (horizontalBitmap == null) {
                horizontalBitmap = BitmapFactory.decodeResource(
                        frame.getResources(), R.drawable.ic_edit_horizontal);
            }

            if (rotateBitmap == null) {
                rotateBitmap = BitmapFactory.decodeResource(frame.getResources(),
                        R.drawable.ic_edit_rotate);
            }

            frame.setRightBottomImage(horizontalBitmap);
            frame.setLeftBottomImage(rotateBitmap);
            frame.setTipText(frame.getResources().getString(
                    R.string.tip_dbl_click_to_edit_text));

        } else if ("card".equals(type)) {

            if (scaleBitmap == null) {
                scaleBitmap = BitmapFactory.decodeResource(frame.getResources(),
                        R.drawable.ic_edit_scale);
            }

            frame.setRightBottomImage(scaleBitmap);
            frame.setLeftBottomImage(null);
            frame.setTipText(frame.getResources().getString(
                    R.string.tip_dbl_click_to_edit));

        } else {
            // 默认可缩放和旋转

            if (scaleBitmap == null) {
                scaleBitmap = BitmapFactory.decodeResource(frame.getResources(),
                        R.drawable.ic_edit_scale);
            }

            frame.setRightBottomImage(scaleBitmap);
            frame.setLeftBottomImage(null);
            if ("img".equals(type)) {
                frame.setTipText(frame.getResources().getString(
                        R.string.tip_dbl_click_to_edit_image));
            } else if ("paster".equals(type)) {
                if(mirrorBitmap == null) {
                    mirrorBitmap = BitmapFactory.decodeResource(frame.getResources(),
                            R.drawable.ic_stick_mirror);
                }
                frame.setTipText(null);
                frame.setLeftBottomImage(mirrorBitmap);
            }
        }
    }
}

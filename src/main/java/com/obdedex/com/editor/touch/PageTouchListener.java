/*
 * Moves, scales and rotates the selected element from touches on the page. It acts only while
 * there is a selected element, its render, and a visible edit frame. A down saves the element's
 * left, top, scale and rotation and seeds the working position, scale and rotation. One-finger
 * moves past the touch slop drag the position, and two-finger moves scale by the change in finger
 * distance and rotate by the change in angle. Up or cancel commits the final values through
 * editor.setAttributes along with the saved ones.
 */
package com.obdedex.com.editor.touch;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.ElementUtils;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.gesture.multitouch.MultiTouchTracker;
import com.obdedex.com.editor.gesture.multitouch.TouchPoint;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.ui.ElementEditFrame;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

public class PageTouchListener implements View.OnTouchListener {
    private static final String TAG = "OnPageDispachTouchListe";
    private EditorView editor;

    /**
     * Working scale and rotation carried across the moves of one gesture. rotation is in radians,
     * and rotationDegrees is derived from it for the attribute.
     */
    float scale = 1;
    float rotation = 0;
    float rotationDegrees = 0;
    TouchPoint frame = new TouchPoint();
    TouchPoint downPoint = new TouchPoint();
    private boolean moved = false;
    MultiTouchTracker multiTouchTracker;
    private float touchSlop;
    boolean scalable;
    boolean rotatable;
    boolean isText;
    int pointerCount;
    TouchPoint pivot;
    Object[] savedValues;

    public PageTouchListener(Context context, EditorView editor) {
        this.editor = editor;
        // The tracker follows up to two pointers and uses pointer 0 as the primary one.
        multiTouchTracker = new MultiTouchTracker(2);
        multiTouchTracker.setPrimaryIndex(0);

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    private void setFrameXY(float x, float y) {
        if (frame == null) {
            frame = new TouchPoint();
        }
        frame.set(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Element2 ele = editor.getSelectedElement();
        ElementEditFrame editFrame = editor.getToolbar();
        ElementRender render = editor.getPanel();
        View rootView = editor.getRootView();

        // Returning false leaves the event unhandled when there is nothing to transform.
        if (ele == null
                || render == null
                || editFrame == null
                || editFrame.getVisibility() != View.VISIBLE) {
            return false;
        }

        View parent = (View) render.getParent();

        isText = "text".equals(ele.getAttributes().getString("type"));

        try {
            PropertyStore attrs = ele.getAttributes();
            MultiTouchTracker traker = multiTouchTracker;
            // The tracker is updated before the switch so its deltas and pointer count reflect
            // this event.
            traker.update(event);

            float x = event.getX();
            float y = event.getY();

            int touchMode = editFrame.getTouchMode();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Down only records the starting state and returns false, leaving the event
                    // unclaimed.
                    moved = false;

                    float angle = attrs.optFloat("style.rotate", 0);
                    rotatable = isRotatable(ele);
                    scalable = isScalable(ele);
                    downPoint.set(x, y);

                    int left = attrs.getInt("style.left");
                    int top = attrs.getInt("style.top");
                    float scale = attrs.optFloat("style.scale", 1);

                    savedValues = new Object[]{
                            left,
                            top,
                            scale,
                            angle,
                    };

                    setFrameXY(left, top);

                    this.scale = scale;
                    // Degrees become radians here: 90 degrees gives about 1.5708.
                    this.rotation = angle * 0.017453292f;

                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // 边框处于其它触摸模式时不处理
                    if (touchMode != 0
                            && touchMode != 4) {
                        return false;
                    }

                    pointerCount = 0;
                    pivot = null;
                    // A release within 10 of the down point counts as a tap, so nothing is
                    // committed and false is returned.
                    if (downPoint.distanceTo(x, y) < 10) {
                        return false;
                    }

                    if (scalable || rotatable) {
                        StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_ROTATE_AND_SCALE",
                                "source", "canvas",
                                "object", ElementUtils.getElementTypeName(ele));
                    }

                    // The committed left and top come from the working frame position. Scale and
                    // rotate come from the element, which the moves have already updated, and the
                    // values saved at down go alongside.
                    editor.setAttributes(new String[]{"style.left", "style.top",
                            "style.scale", "style.rotate"}, new Object[]{frame.getX(),
                            frame.getY(), attrs.optFloat("style.scale", 1),
                            attrs.optFloat("style.rotate", 0)}, savedValues);

                    // Nulling frame makes the next drag re-read the element's left and top before
                    // offsetting.
                    this.frame = null;

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount = 0;
                    pivot = null;

                    editFrame.setTouchMode(0);
                    break;

                default:
                    break;
            }

            if (traker.getPointerCount() == 1) {
                // 只有一个手指的情况下
                if (!moved) {
                    // Until the finger moves farther than touchSlop from the down point, moves are
                    // consumed without shifting anything. Crossing it shows the select border, and
                    // later moves drag the element.
                    if (downPoint.distanceTo(x, y) > touchSlop) {
                        moved = true;
                        editFrame.setSelectBorderVisible(true);
                    }
                    return true;
                }


                // 当frame==null, 是因为还没创建或者完成了一次点击,这时需要重现创建
                if (frame==null) {
                    setFrameXY(attrs.getInt("style.left"), attrs.getInt("style.top"));
                }
                // sx and sy are the element's center in parent space, and x0 and y0 are the
                // parent's center.
                TouchPoint d = traker.getDelta(0);
                float sx = frame.getX() + render.getWidth() / 2;
                float sy = frame.getY() + render.getHeight() / 2;
                int x0 = parent.getWidth() / 2;
                int y0 = parent.getHeight() / 2;

                // tx is the proposed center y and ty the proposed center x, since each adds the
                // delta of that axis. dx is positive when the proposed center x lies closer to x0
                // than the current one, and dy likewise for y.
                float tx = d.getY() + sy;
                float ty = d.getX() + sx;
                float dx = Math.abs(sx - x0) - Math.abs(ty - x0);
                float dy = Math.abs(sy - y0) - Math.abs(tx - y0);

                Log.i(TAG, "center test: dx=" + dx + ",dy=" + dy);

                // xEgeShow means the proposed center y leaves the root view's height, and yEgeShow
                // means the proposed center x leaves its width.
                boolean xEgeShow = tx < 0 || tx > rootView.getHeight();
                boolean yEgeShow = ty < 0 || ty > rootView.getWidth();

                // For text with one axis outside, the in-bounds axis moves fully, while the
                // outside axis moves only if that brings the center toward the parent's center. If
                // both axes are outside, the frame does not move.
                if (isText && (xEgeShow || yEgeShow)) {

                    if (!xEgeShow) {
                        frame.offset(dx > 0 ? d.getX() : 0f, d.getY());
                    }

                    if (!yEgeShow) {
                        frame.offset(d.getX(), dy > 0 ? d.getY() : 0f);
                    }

                } else {
                    frame.offset(d);
                }

                // Positions are written only in touch modes 0 and 4, and the parent is told not to
                // intercept the drag. In any other mode, false is returned.
                if (touchMode == 0
                        || touchMode == 4) {

                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    ele.setAttribute("style.top", frame.getY());
                    ele.setAttribute("style.left", frame.getX());

                } else {
                    Log.i(TAG, "touch,mResizeFrame.touchMode!=NONE,event=" + event);
                    return false;
                }

            } else if (traker.getPointerCount() == 2
                    && (scalable || rotatable)) {
                // 无论旋转还是缩放,都是两个手指的情况下

                TouchPoint d0 = traker.getPrevDelta(0, 1);
                // d0 and d1 are the vectors between pointers 0 and 1 before and after this move.
                TouchPoint d1 = traker.getCurrDelta(0, 1);

                float l0 = d0.length();
                float l1 = d1.length();

                // Scale is multiplied each move by the current-to-previous finger distance ratio,
                // starting from the value read at down. A zero previous distance skips the step.
                if (l0 != 0 && scalable) {
                    // Going from 100 to 150 between fingers multiplies scale by 1.5.
                    this.scale *= l1 / l0;
                    ele.setAttribute("style.scale", this.scale);
                }

                if (rotatable) {
                    // The angle between the previous and current finger vectors is subtracted from
                    // rotation, then converted at about 57.2958 degrees per radian.
                    this.rotation = this.rotation - TouchPoint.angleBetween(d0, d1);
                    this.rotationDegrees = this.rotation * 57.295776F;
                    ele.setAttribute("style.rotate", rotationDegrees);
                }

                LogHelper.Logger.info(TAG, "scale=" + this.scale);
                LogHelper.Logger.info(TAG, "angle=" + this.rotationDegrees);
            }

            return true;

        } catch (Throwable e) {
            // Any failure is logged, and the event is still reported as handled.
            LogHelper.Logger.error(TAG, "onTouch", e);
        }

        return true;
    }

    /**
     * Text elements are the only ones that cannot scale, and isRotatable allows rotation for every
     * element.
     */
    public static boolean isScalable(Element2 ele) {
        return !"text".equals(ele.getType());
    }

    public static boolean isRotatable(Element2 ele) {
        return true;
    }

}

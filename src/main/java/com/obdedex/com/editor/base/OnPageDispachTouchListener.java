/*
 * Drags, pinch-scales and twist-rotates the editor's current element while its resize frame is
 * visible, and writes style.left/top/scale/rotate into the element data as fingers move. On down
 * it snapshots the starting attributes. A single pointer that travels past the touch slop starts a
 * drag that adds TouchManager's move delta to position. Two pointers change scale by the ratio of
 * finger spans and the angle by the signed angle between them. On up or cancel, unless the gesture
 * was a tap, Editor.setAttributes commits the final values with the snapshot as the old values.
 */
package com.obdedex.com.editor.base;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorHelper;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.ui.ElementTransformFrame;
import com.obdedex.com.editor.util.gesture.TouchManager;
import com.obdedex.com.editor.util.gesture.Vector2D;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.log.Lg;

public class OnPageDispachTouchListener implements View.OnTouchListener {

    private static final String TAG = "OnPageDispachTouchListe";
    int moved;
    Vector2D downVector;
    /**
     * Running scale, seeded from style.scale on down and multiplied on each two-finger move.
     */
    float scale = 1f;
    /**
     * Running angle in radians, seeded from style.rotate on down.
     */
    float angle = 0f;
    float rotate = 0f;
    Vector2D position = new Vector2D();
    Vector2D touchDownPosition = new Vector2D();   // 按下处的坐标
    /**
     * Ordered {left, top, scale, rotate}, boxed as Integer, Integer, Float, Float; the tap check
     * compares indexes 2 and 3 with Float.equals, so those must stay Float.
     */
    Object[] oldValues;
    boolean mScalable;
    boolean mRotatable;
    TouchManager mTouchManager;
    boolean isText;

    private Editor mEditor;
    private boolean mDragStart = false;
    private float mTouchSlop;       // 最小拖拽距离

    public OnPageDispachTouchListener(Context context, Editor editor) {
        mEditor = editor;
        mTouchManager = new TouchManager(2);
        mTouchManager.setPointerInterval(0);
        ViewConfiguration scaledTouchSlop = ViewConfiguration.get(context);
        // Density-scaled pixel distance a single pointer must travel before a drag begins.
        mTouchSlop = scaledTouchSlop.getScaledTouchSlop();
    }

    /**
     * Recreates position because a committed up or cancel sets it to null.
     */
    private void setPosition(float x, float y) {
        if(position == null) {
            position = new Vector2D();
        }
        position.set(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ElementData cd = mEditor.getCurrentData();
        ElementTransformFrame resizeFrame = mEditor.getResizeFrame();
        ElementRender element = mEditor.getCurrentElement();
        View render = mEditor.getRender();
        // Returning false with nothing selected or the frame hidden leaves the event to other
        // handlers.
        if (cd == null || element == null
                || resizeFrame == null || resizeFrame.getVisibility() != View.VISIBLE) {
            return false;
        }
        isText = "text".equals(cd.getAttrs().getStr("type"));
        Log.i(TAG, "touch,event=" + event);
        try {
            DataAttrs attrs = cd.getAttrs();
            TouchManager touchManager = mTouchManager;
            // Must run before the press count, move delta and pointer vectors below are read.
            touchManager.update(event);
            //处理触摸事件
            float x = event.getX();
            float y = event.getY();
            // 0 和 4 为缩放框允许拖动的触摸模式
            int touchMode = resizeFrame.getTouchMode();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mDragStart = false;
                    float rotate = attrs.getFloat("style.rotate", 0f);
                    mRotatable = testRotatable(cd);
                    mScalable = testScalable(cd);
                    touchDownPosition.set(x, y);
                    int left = attrs.getInt("style.left");
                    int top = attrs.getInt("style.top");
                    float scale = attrs.getFloat("style.scale", 1f);
                    // 记录按下时的属性，用于撤销
                    oldValues = new Object[]{left, top, scale, rotate};
                    setPosition(left, top);
                    this.scale = scale;
                    // 角度转弧度
                    angle = 0.017453292f * rotate;
                    // Returning false leaves the down event to the view's own handling; later
                    // moves still reach this listener.
                    return false;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Modes other than 0 and 4 belong to the frame's own handles, so nothing is
                    // committed here.
                    if (touchMode != 0 && touchMode != 4) {
                        return false;
                    }
                    moved = 0;
                    downVector = null;

                    // 判断是否有过移动
                    float dx = Math.abs(touchDownPosition.distance(x, y));
                    // A finger that ends under 10 px from where it went down, with scale and
                    // rotation unchanged, counts as a tap, and nothing is committed.
                    if(dx < 10 && oldValues[2].equals(attrs.getFloat("style.scale", 1f))
                            && oldValues[3].equals(attrs.getFloat("style.rotate", 0f))) {
                        return false;
                    }
                    if(mScalable || mRotatable) {
                        StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_ROTATE_AND_SCALE",
                                "source", "canvas", "object",
                                EditorHelper.getElementStatType(cd));
                    }
                    // Left and top come from position rather than attrs, so they carry the value
                    // accumulated during the drag.
                    mEditor.setAttributes(
                            new String[]{"style.left", "style.top", "style.scale", "style.rotate"},
                            new Object[]{position.getX(), position.getY(),
                                    attrs.getFloat("style.scale", 1f),
                                    attrs.getFloat("style.rotate", 0f)}, oldValues);
                    // Nulling forces the next drag to reload its start point from style.left/top.
                    position = null;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    moved = 0;
                    downVector = null;
                    // After one of two fingers lifts, the mode resets to 0 so the remaining finger
                    // can drag.
                    resizeFrame.setTouchMode(0);
                }
            }
            if (touchManager.getPressCount() == 1) {

                if(!mDragStart) {
                    float dx = Math.abs(touchDownPosition.distance(x, y));
                    // Until the slop is exceeded the element does not move, so small jitter on
                    // down never shifts it.
                    if(dx > mTouchSlop) {
                        mDragStart = true;
                        resizeFrame.setSelectBorderVisible(true);
                    }
                } else {
                    if(position == null) {
                        float left = attrs.getInt("style.left");
                        float top = attrs.getInt("style.top");
                        setPosition(left, top);
                    }
                    Vector2D moveDelta = touchManager.moveDelta(0);
                    // Example: position (100,50), delta (5,-60), height 40 gives centerY 50-60+20
                    // = 10, still inside, so the move is applied; a negative centre would reject
                    // it for text.
                    float viewerCenterY = position.getY() + moveDelta.getY() + element.getHeight() / 2;
                    float viewerCenterX = position.getX() + moveDelta.getX() + element.getWidth() / 2;
                    if( !( isText &&
                            ( viewerCenterY<0 || viewerCenterY>render.getHeight() ||
                              viewerCenterX<0 || viewerCenterX>render.getWidth() )
                        )
                      ) {  // 仅对文字限定拖动范围
                        // Position advances even when the touch-mode check below then returns
                        // without writing attributes.
                        position.add(moveDelta);
                    }

                    // 防止在进行缩放时
                    if (touchMode != 0 && touchMode != 4) {
                        Log.i(TAG, "touch,mResizeFrame.touchMode!=NONE,event=" + event);
                        return false;
                    }

                    // 防止滑屏
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    cd.setAttribute("style.top", position.getY());
                    cd.setAttribute("style.left", position.getX());
                }
            } else if (touchManager.getPressCount() == 2) {
                if (mRotatable || mScalable) {
                    // 双指缩放与旋转
                    Vector2D v2 = touchManager.getVector(0, 1);
                    Vector2D v1 = touchManager.getPreviousVector(0, 1);

                    float l2 = v2.getLength();
                    float l1 = v1.getLength();
                    if (l1 != 0 && mScalable) {
                        // Example: a span growing from 200 to 220 multiplies scale by 1.1; the l1
                        // check avoids dividing by zero.
                        scale *= l2 / l1;
                        cd.setAttribute("style.scale", scale);
                    }

                    if (mRotatable) {
                        // The signed angle between the previous and current finger vectors is
                        // subtracted each move, then converted to degrees for style.rotate.
                        angle -= Vector2D.getSignedAngleBetween(v2, v1);
                        rotate = (float) Math.toDegrees(angle);
                        cd.setAttribute("style.rotate", rotate);
                    }
                    Lg.d(TAG, "scale=" + scale);
                    Lg.d(TAG, "angle=" + rotate);
                }
            }
        } catch (Throwable e) {
            // The event is still reported as consumed after an error.
            Lg.e(TAG, "onTouch", e);
        }
        return true;
    }

    public static boolean testScalable(ElementData cd) {
        // Uses cd.getType(), while isText reads the "type" attribute instead.
        return !"text".equals(cd.getType());
    }

    public static boolean testRotatable(ElementData cd) {
        // Every element can be rotated.
        return true;
    }
}

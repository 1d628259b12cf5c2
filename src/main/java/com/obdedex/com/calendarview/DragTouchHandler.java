/*
 * Classifies a touch gesture as a horizontal or vertical drag and reports its start and end
 * through overridable hooks. handleTouch must get the whole event stream. A down event records the
 * origin and returns the handler to idle. The first move more than 8 px from the origin, as
 * measured by MathUtil.distance2D, fixes the direction and calls onDragStarted. An up event calls
 * onDragFinished with that direction and then marks the handler settled. Only a horizontal drag
 * makes handleTouch or isDragging return true.
 */
package com.obdedex.com.calendarview;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.util.MathUtil;

/**
 * 处理双向滑动, 可以处理水平或垂直方向滑动事件
 */

public class DragTouchHandler {

    /** 空闲状态,用于拖动 */
    public static final int STATE_IDLE = 0;
    /** 拖动已开始,通过{@link #STATE_HORIZONTAL}或{@link #STATE_VERTICAL}判断拖动方向 */
    public static final int STATE_HORIZONTAL = 1;
    /** 纵方向拖动 */
    private static final int STATE_VERTICAL = 2;
    /** 动画中 */
    public static final int STATE_SETTLED = 3;

    private View target;
    private int dragState;
    private float downX, downY;
    private float lastX, lastY;
    private ObjectAnimator animator;
    private float startOffset;

    private void reset() {

    }

    /**
     * The hook sees the direction the drag had, because the state changes to settled only after
     * the call; an up with no drag reports idle.
     */
    private void endDrag() {
        onDragFinished(this, dragState);
        dragState = STATE_SETTLED;
    }

    protected void onDragStarted(DragTouchHandler handler, int state) {

    }

    protected void onDragFinished(DragTouchHandler handler, int state) {

    }

    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                dragState = STATE_IDLE;
                break;
            }
            case MotionEvent.ACTION_UP: {
                endDrag();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragState != STATE_IDLE) {
                    break;
                }
                // The direction is decided once, since later moves break out above until the next
                // down. For example |dx| 10 against |dy| 3 picks horizontal, and a tie picks
                // vertical.
                if (MathUtil.distance2D(x, y, downX, downY) > 8) {
                    dragState = Math.abs(x - downX) > Math.abs(y - downY)
                            ? STATE_HORIZONTAL : STATE_VERTICAL;
                    onDragStarted(this, dragState);
                }
                break;
            }
            default:
                break;
        }
        return dragState == STATE_HORIZONTAL;
    }

    /**
     * Ignores the event and reports the state left by the last handleTouch call.
     */
    public boolean isDragging(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
        }
        return dragState == STATE_HORIZONTAL;
    }

}

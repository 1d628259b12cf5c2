/*
 * Classifies a touch gesture as horizontal or vertical scrolling and reports its start and end
 * through overridable hooks. A down event records the start point, and the first move more than 8
 * units away picks the axis and calls onScrollBegin once. Both touch methods share mScrollMode,
 * claim only horizontal gestures, and reset it on ACTION_UP.
 */
package com.obdedex.com.calendarview;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.util.MathUtils;

/** 手势帮助类 */
public class MotionHelper {
    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_HOR = 1;
    private static final int SCROLL_VER = 2;
    public static final int SCROLL_SET = 3;

    // 触摸起点
    private float mTouchDownX;
    private float mTouchDownY;

    private View mTargetView;

    private float mProgress;

    private float mMinProgress;
    private float mMaxProgress;

    // 滚动模式
    private int mScrollMode;

    private ObjectAnimator mObjectAnimator;

    /**
     * Called on ACTION_UP while the mode is still set, so it receives SCROLL_NONE for a tap that
     * never moved far enough.
     */
    protected void onScrollEnd(MotionHelper helper, int scrollMode) {

    }

    protected void onScrollBegin(MotionHelper helper, int scrollMode) {

    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float touchX = ev.getX();
        float touchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = touchX;
                mTouchDownY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollMode == SCROLL_NONE) {
                    if (MathUtils.distance(touchX, touchY, mTouchDownX, mTouchDownY) > 8) {
                        // The larger displacement wins: dx 10 and dy 4 give SCROLL_HOR, and a tie
                        // gives SCROLL_VER.
                        mScrollMode = (Math.abs(touchX - mTouchDownX) > Math.abs(touchY - mTouchDownY))
                                ? SCROLL_HOR : SCROLL_VER;
                        onScrollBegin(this, mScrollMode);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                scrollEnd();
                break;
        }

        return mScrollMode == SCROLL_HOR;
    }

    private void scrollToMax() {
    }

    private void scrollEnd() {
        onScrollEnd(this, mScrollMode);
        mScrollMode = SCROLL_NONE;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Read before scrollEnd clears the mode, so the closing UP of a horizontal drag still
        // counts as handled.
        boolean handled = mScrollMode == SCROLL_HOR;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollEnd();
        }
        return handled;
    }
}

/*
 * Snaps a vertical scroll view to pages, where each page is a child of the viewport group (by
 * default the first child) and pages may differ in height. onTouchEvent measures finger travel,
 * then lets the superclass handle the event. A fling call made during that handling scrolls to the
 * next or previous page boundary and marks the gesture handled. Otherwise, on lift,
 * scrollToCorrectPosition snaps to the most visible page.
 */
package com.obdedex.com.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可分页滚动(竖直方向)的ScrollView
 * 分页的大小不固定(一般为ScrollView的高度)
 */
public class PageScrollView extends XScrollView {
    private static final String TAG = "PageScrollView";
    /**
     * 滑动的最小距离，小于该距离将不会当作滑动处理
     */
    private final int minScrollDistance;
    private ViewGroup viewport;
    private boolean scrollHandled;
    private float touchDownY = -1;
    private int scrollDistance;
    private int flingVelocity;
    // 快速滑动
    private boolean fastFling = false;

    public PageScrollView(Context context) {
        this(context, null);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        minScrollDistance = (int) (context.getResources().getDisplayMetrics().density * 120);
    }

    /**
     * Caches the first child when it is a ViewGroup. A cached group with no parent, including one
     * given to setViewport, is dropped and null is returned.
     */
    public ViewGroup getViewport() {
        if (this.viewport == null) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                if (child instanceof ViewGroup) {
                    this.viewport = (ViewGroup) child;
                }
            }
        }
        if (this.viewport == null || this.viewport.getParent() == null) {
            this.viewport = null;
            return null;
        }
        return this.viewport;
    }

    public void setViewport(ViewGroup viewport) {
        this.viewport = viewport;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Travel is measured from the first move event rather than the down event; -1
                // means none has been seen yet.
                if (touchDownY == -1) {
                    touchDownY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                scrollDistance = (int) (ev.getY() - touchDownY);
                touchDownY = -1;
                break;
        }

        // Cleared before the superclass runs so that only a fling call during this event sets
        // them. If fling ignored a short, slow gesture, scrollHandled stays false and its velocity
        // still reaches the snap below.
        scrollHandled = false;
        flingVelocity = 0;
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && !scrollHandled) {
            // 没有触发fling
            scrollToCorrectPosition(flingVelocity);
        }
        return handled;
    }


    /**
     * 滚动到正确的位置，选择部分露出位置比较多的那个
     */
    private void scrollToCorrectPosition(int flingVelocity) {
        final ViewGroup viewport = getViewport();
        if (viewport == null) {
            return;
        }

        int childCount = viewport.getChildCount();
        int scrollY = getScrollY();
        int scrollH = getContentHeight();
        int scrollBottom = scrollY + scrollH;

        if (scrollY >= viewport.getHeight() - scrollH) {
            // 已经滑动到底部了
            return;
        }

        View target = null;
        int maxVisibleHeight = -1;
        View view;
        for (int i = 0; i < childCount; i++) {
            view = viewport.getChildAt(i);
            int top = view.getTop();
            int bottom = view.getBottom();
            // clip view bounds
            top = Math.max(top, scrollY);
            bottom = Math.min(bottom, scrollBottom);
            int visibleHeight = bottom - top;
            Log.i(TAG, "scrollToCorrectPosition:visibleHeight=" + visibleHeight + ",i=" + i);
            Log.i(TAG, "scrollToCorrectPosition:maxVisibleHeight=");
            if (visibleHeight > maxVisibleHeight) {
                // 当前的比最大的还大
                maxVisibleHeight = visibleHeight;
                target = view;
            }
        }

        if (target == null) {
            return;
        }

        // 目标页已完全可见且没有fling时不需要调整
        if (!((float) maxVisibleHeight / scrollH < 1) && flingVelocity == 0) {
            return;
        }

        int top = target.getTop();
        int bottom = target.getBottom();

        // In that example, with no velocity, scrollY 300 exceeds top 0, so it scrolls to 1000 -
        // 1000 = 0, aligning the page bottom with the viewport bottom. Otherwise it aligns the
        // page top, unless the velocity is positive.
        if (flingVelocity == 0 && scrollY > top || flingVelocity > 0) {
            // 向下滑动
            smoothScrollTo(0, bottom - scrollH);
        } else {
            smoothScrollTo(0, top);
        }
    }

    @Override
    public void fling(int velocityY) {
        flingVelocity = velocityY;

        Log.i(TAG, "v=" + velocityY + ", scrollDis=" + scrollDistance + ", minDis=" + minScrollDistance);
        // The gesture is ignored only when its travel is under minScrollDistance and its speed is
        // under 1.5 view heights; onTouchEvent then snaps instead.
        if (Math.abs(scrollDistance) < minScrollDistance && Math.abs(velocityY) < getHeight() * 1.5) {
            // 滑动距离小于最小距离并且速度很慢(不足控件高度的1.5倍)，不处理
            return;
        }

        // With fastFling set, the search starts a quarter of the velocity beyond the current
        // offset, so faster flings can pass over pages.
        int currentY = fastFling ? getScrollY() + velocityY / 4 : getScrollY();
        if (velocityY > 0) {
            int next = findNextPage(currentY);
            if (next >= 0) {
                smoothScrollTo(0, next);
            } else {
                ViewGroup viewport = getViewport();
                if (viewport != null) {
                    smoothScrollTo(0, viewport.getHeight());
                }
            }
        } else {
            smoothScrollTo(0, findPreviousPage(currentY));
        }

        scrollHandled = true;
    }

    /**
     * Returns the largest offset below currentY where a page bottom meets the viewport bottom, -1
     * if there is none, or 0 without a viewport. For example, three 1000-pixel pages with content
     * height 1000 and currentY 1500 give 1000.
     */
    private int findPreviousPage(int currentY) {
        final ViewGroup viewport = getViewport();

        if (viewport == null) {
            return 0;
        }

        int bottomOffset = getContentHeight();

        int childCount = viewport.getChildCount();
        int y = -1;

        for (int i = 0; i < childCount; i++) {
            View view = viewport.getChildAt(i);
            int pageY = view.getBottom() - bottomOffset;

            if (pageY >= currentY) {
                // 找到当前位置之前的最后一页
                break;
            }
            y = pageY;
        }
        return y;
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Returns the top of the first child, in index order, whose top lies strictly below currentY,
     * -1 if there is none, or 0 without a viewport.
     */
    private int findNextPage(int currentY) {
        final ViewGroup viewport = getViewport();
        if (viewport == null) {
            return 0;
        }
        int childCount = viewport.getChildCount();
        int y = -1;
        View view;
        for (int i = 0; i < childCount; i++) {
            view = viewport.getChildAt(i);
            int top = view.getTop();
            if (top > currentY) {
                // 当前位置之后的第一页
                y = top;
                break;
            }
        }
        return y;
    }

}

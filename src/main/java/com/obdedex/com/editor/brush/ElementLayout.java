/*
 * Stacks ElementRender children by z-index and paints the inherited brush layer on top of them.
 * addView refuses any other view type. Adding or removing a child sets orderDirty, and
 * buildChildOrder then runs a stable insertion sort by z-index into sortedChildren. dispatchDraw
 * draws the children in that order inside the padding clip and finishes with drawBrush.
 * getChildDrawingOrder maps the same sorted list back to child indexes. A touch listener set
 * through setOnDispatchTouchListener sees every event first and can take it before the children
 * do.
 */
package com.obdedex.com.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;

public class ElementLayout extends BrushView {
    public static final String TAG3 = "ElementLayout";
    private static final boolean SORT_ENABLED = true;

    /**
     * leftMargin and topMargin hold a child's position, and generateLayoutParams copies them in
     * from MarginLayoutParams when present.
     */
    public static class ElementLayoutParams extends ViewGroup.LayoutParams {
        // 设置x,y
        public int leftMargin;
        public int topMargin;

        public ElementLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private Paint paint;
    private Bitmap cacheBitmap;
    private View.OnTouchListener dispatchTouchListener;

    public ElementLayout(Context context) {
        super(context);

        // Turning this on makes the framework ask getChildDrawingOrder, so anything that walks
        // children in drawing order follows z-index.
        setChildrenDrawingOrderEnabled(SORT_ENABLED);
    }

    public void setOnDispatchTouchListener(View.OnTouchListener l) {
        dispatchTouchListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured, but their sizes are not added in; this view's own size comes
        // only from padding, the suggested minimum and the parent's spec.
        int count = getChildCount();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ElementLayoutParams(0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        ElementLayoutParams layoutParams = new ElementLayoutParams(lp.width, lp.height);
        if (lp instanceof MarginLayoutParams) {
            layoutParams.leftMargin = ((MarginLayoutParams) lp).leftMargin;
            layoutParams.topMargin = ((MarginLayoutParams) lp).topMargin;
        }
        return layoutParams;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        // 根据z-index和初始顺序获取绘制顺序
        if (sortedChildren == null || sortedChildren.size() <= 1 || childIndexById == null) {
            return super.getChildDrawingOrder(childCount, i);
        }

        ArrayList<ElementRender> list = sortedChildren;
        if (orderDirty) {
            list = buildChildOrder(null);
        }

        if (list != null) {
            // Example: with sorted list [B, C, A] and children added as A, B, C, position 0
            // returns 1, which is B's index.
            View child = list.get(i);
            // The sorted position maps back to the child's own index, so children without
            // distinct view ids each keep their place.
            int index = indexOfChild(child);
            return index;
        }
        return super.getChildDrawingOrder(childCount, i);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the listener consumes the event, the parent is told not to intercept and no child
        // sees the event.
        if (dispatchTouchListener != null) {
            if (dispatchTouchListener.onTouch(this, ev)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                Log.i("ElementLayout", "dispatchTouchEvent:0");
                return true;
            }
        }
        Log.i("ElementLayout", "dispatchTouchEvent:1");
        // A NullPointerException thrown while children handle the event is logged and reported as
        // not consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            Logger.error("ElementLayout", "dispatchTouchEvent", e);
            return false;
        }
    }


    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        invalidateOrder();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Views that are not ElementRender are dropped silently, so every child can be cast in
        // buildChildOrder and in drawing.
        if (!(child instanceof ElementRender)) {
            return;
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        invalidateOrder();
    }

    private Rect tempRect = new Rect();

    /**
     * @see android.view.ViewGroup#getChildDrawingOrder(int, int)
     */
    private final ArrayList<ElementRender> sortedChildren = new ArrayList<>();

    /**
     * @see android.view.ViewGroup#getChildDrawingOrder(int, int)
     */
    private SparseIntArray childIndexById;

    /**
     * Starts true so the first draw builds the order; invalidateOrder sets it again on every add
     * or remove.
     */
    private boolean orderDirty = true;

    /**
     * @see android.view.ViewGroup#getChildDrawingOrder(int, int)
     */
    private ArrayList<ElementRender> buildChildOrder(ArrayList<ElementRender> list) {
        // A null argument means the shared sortedChildren list is rebuilt in place. A fresh empty
        // list always fails the size check and is rebuilt without touching the shared list.
        if (list == null) {
            list = sortedChildren;
        }
        if (orderDirty || list == null || list.size() <= 0) {
            int childCount = getChildCount();
            // With no children, the list is cleared and null is returned, and callers treat null
            // as nothing to draw.
            if (childCount == 0) {
                if (list != null) {
                    list.clear();
                }
                orderDirty = false;
                return null;
            }
            if (list == null) {
                list = new ArrayList<>(childCount);
            } else {
                list.ensureCapacity(childCount);
            }
            if (childIndexById == null) {
                childIndexById = new SparseIntArray(childCount);
            } else {
                childIndexById.clear();
            }

            list.clear();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (!(child instanceof ElementRender)) {
                    continue;
                }

                // Children sharing a view id overwrite each other here, so only the last index for
                // that id is kept.
                childIndexById.put(child.getId(), i);

                ElementRender render = (ElementRender) child;
                float zIndex = render.getZIndex();
                // 根据z-index插入到指定位置，同z-index按集合的顺序
                int insertIndex = i;
                while (insertIndex > 0 && list.get(insertIndex - 1).getZIndex() > zIndex) {
                    insertIndex--;
                }
                list.add(insertIndex, render);
            }
            orderDirty = false;
        }
        return list;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        // With no children there is nothing to sort or clip, so only the brush layer is drawn.
        if (count == 0) {
            drawBrush(canvas);
            return;
        }
        DensityUtil.begin();
        // Only the main thread rebuilds into the shared list; other threads sort into a throwaway
        // list.
        ArrayList<ElementRender> children = buildChildOrder(AppState.getInstance().getMainThread() == Thread.currentThread() ? null : new ArrayList<ElementRender>());
        DensityUtil.end("dispatchDraw:buildChildrenOrder ");

        DensityUtil.begin();
        if (children == null) {
            return;
        }

        int saveCount = canvas.save();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        // Children and the brush are clipped to the area inside the padding; the save before it is
        // undone by restoreToCount at the end.
        canvas.clipRect(left, top, right, bottom);

        int childrenCount = children.size();

        final long drawingTime = getDrawingTime();
        // Drawing walks the sorted list in ascending z-index, so higher z-index children paint
        // over lower ones, and the brush is drawn last, above all of them.
        for (int i = 0; i < childrenCount; i++) {
            ElementRender child = children.get(i);
            drawChild(canvas, child, drawingTime);
        }
        // 绘画图形层
        drawBrush(canvas);
        DensityUtil.end("dispatchDraw:");
        canvas.restoreToCount(saveCount);
    }

    public void invalidateOrder() {
        orderDirty = true;
        // Only a call on the main thread posts a redraw; a call from another thread only marks the
        // order dirty for the next draw.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}

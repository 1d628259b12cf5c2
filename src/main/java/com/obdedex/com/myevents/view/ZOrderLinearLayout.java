/*
 * A LinearLayout whose children carry a zOrder value in their layout params, set from an XML
 * attribute or by moveToFront, to decide which overlapping child draws on top. On API 21 and
 * above, onLayout copies each zOrder into View.setZ, which the platform uses for drawing order.
 * Below 21, dispatchDraw draws the children itself in ascending zOrder. The casts require every
 * child's layout params to be ZOrderLayoutParams, which the generateLayoutParams overrides produce
 * for XML children and for children added without params.
 */
package com.obdedex.com.myevents.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdedex.com.R;

import java.util.ArrayList;

public class ZOrderLinearLayout extends LinearLayout {

    private static final String TAG = "ZOrderLinearLayout";
    private ArrayList<View> sortedChildren;

    public ZOrderLinearLayout(Context context) {
        this(context, null);
    }

    public ZOrderLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZOrderLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {



    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        final int index = i;
        // Reverses the order, so with three children drawing slot 0 gets child 2 and the first
        // child draws last; the platform applies this only when custom child drawing order is
        // enabled.
        return childCount - index - 1;
    }

    /**
     * Unlike ViewGroup.bringChildToFront(View), this keeps the children in place and only changes
     * their zOrder values; an out-of-range position is ignored.
     */
    public void bringChildToFront(int position) {
        if (position >= 0 && position < getChildCount()) {
            View child = getChildAt(position);
            if (child != null) {
                moveToFront(child);
            }
        }
    }

    public void moveToFront(View child) {
        final int N = getChildCount();
        final int index = indexOfChild(child);
        // Children before the chosen one get their index as z, and the chosen one and those after
        // it get N - i + index, so the chosen child ends highest. With N 4 and index 1 the values
        // are [0, 4, 3, 2].
        for (int i=0;i<index;i++) {
            ((ZOrderLayoutParams)getChildAt(i).getLayoutParams()).zOrder = i;
        }
        for (int i=index;i<N;i++){
            ((ZOrderLayoutParams)getChildAt(i).getLayoutParams()).zOrder = N-i+index;
        }

        requestLayout();
        invalidate();
    }

    /**
     * Children ordered by ascending z-order (insertion sort), or null when there is at most one child.
     */
    ArrayList<View> getSortedChildren() {

        // A new child is inserted before every entry with an equal or greater zOrder, so ties end
        // up in reverse child order. With z values [2, 0, 2] for A, B and C the result is B, C, A,
        // and A draws on top. The list field is reused so drawing does not allocate a new list
        // each time.
        int n = getChildCount();
        if (n <= 1) return null;
        ArrayList<View> sortedChildren = this.sortedChildren;
        if (sortedChildren == null) {
            sortedChildren = this.sortedChildren = new ArrayList<>(n);
        } else {
            sortedChildren.clear();
            sortedChildren.ensureCapacity(n);
        }

        for (int i = 0; i < n; i++) {
            final View child = getChildAt(i);
            final float childZ = ((ZOrderLayoutParams)child.getLayoutParams()).zOrder;

            int j = i;
            while (j > 0 && ((ZOrderLayoutParams)sortedChildren.get(j - 1).getLayoutParams()).zOrder >= childZ) {
                j--;
            }
            sortedChildren.add(j, child);
        }

        return sortedChildren;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        ArrayList<View> list;
        // From API 21 ordering comes from the Z values set in onLayout. Below that, zero or one
        // child falls back to normal drawing, and otherwise the sorted list is drawn one by one.
        if (Build.VERSION.SDK_INT >=21 || (list = getSortedChildren()) == null) {
            super.dispatchDraw(canvas);
        } else {
            long drawingTime = getDrawingTime();
            for (int i=0;i<list.size();i++){
                drawChild(canvas, list.get(i),drawingTime);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (Build.VERSION.SDK_INT >= 21) {
            for (int i=0;i<getChildCount();i++){
                View child = getChildAt(i);
                child.setZ(((ZOrderLayoutParams)child.getLayoutParams()).zOrder);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ZOrderLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (getOrientation() == HORIZONTAL) {
            return new ZOrderLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else if (getOrientation() == VERTICAL) {
            return new ZOrderLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return null;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ZOrderLayoutParams(p);
    }

    public static class ZOrderLayoutParams extends LinearLayout.LayoutParams {

        public int zOrder;

        public ZOrderLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads the zOrder attribute at index 0 of the styleable, defaulting to 0.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ZOrderLinearLayout_Layout);
            zOrder = a.getInt(0, 0);
            a.recycle();
        }

        public ZOrderLayoutParams(int width, int height) {
            super(width, height);
        }

        public ZOrderLayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public ZOrderLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public ZOrderLayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

}

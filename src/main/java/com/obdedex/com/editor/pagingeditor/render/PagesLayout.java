/*
 * Stacks PageRender children vertically in order of their page index, with a gap of mItemSpace
 * between pages, and draws a page-number label centered below each page. onMeasure adds up child
 * heights and gaps to get the layout's height. onLayout sorts the tracked pages and places each
 * one below the previous. dispatchDraw paints cached labels after the children. Added and removed
 * children are mirrored in mPageRenders, which also backs getChildAt, so measuring, layout and
 * drawing all read children in that list's order.
 */
package com.obdedex.com.editor.pagingeditor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.render.PageRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示多页的布局
 */
public class PagesLayout extends ViewGroup {

    /**
     * Vertical gap between pages and the maximum height allowed for a label; it starts at 0 and
     * nothing here changes it.
     */
    private int mItemSpace = 0;
    /**
     * Holds the measured height of the last child visited in onMeasure.
     */
    private int mPageHeight;

    public PagesLayout(Context context) {
        this(context, null);
    }

    public PagesLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Pages are stacked top-down in index order. The offset steps by each page's own measured
     * height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passing null sorts mPageRenders itself in place, so after layout getChildAt also returns
        // pages in page-index order.
        List<PageRender> sortedPages = sortPages(null);
        int currY = 0;
        for (int i = 0; i < sortedPages.size(); i++) {
            PageRender child = sortedPages.get(i);
            // With heights of 800 and a gap of 20, the first page spans 0–800 and the second spans
            // 820–1620.
            child.layout(0, currY, child.getMeasuredWidth(), currY + child.getMeasuredHeight());
            currY += child.getMeasuredHeight() + mItemSpace;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call settles the width from the spec; the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mPageHeight = child.getMeasuredHeight();
            totalHeight += mPageHeight + mItemSpace;
        }
        if (totalHeight > 0) {
            // Removes the gap after the last page: three pages of 100 with a gap of 10 give 330 -
            // 10 = 320.
            totalHeight -= mItemSpace;
        }
        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Labels are drawn after the children so they appear on top of them.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView indexView = getPageIndexView(i);
            View child = getChildAt(i);
            canvas.save();
            // Centers the label under its page at the page's bottom edge: a page width of 600 and
            // a label width of 40 put the label 280 from the page's left.
            canvas.translate(child.getLeft() + (child.getWidth() - indexView.getWidth()) / 2f, child.getBottom());
            indexView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * PageRender children in the order they were added until sortPages reorders them; backs
     * getChildAt.
     */
    private List<PageRender> mPageRenders = new ArrayList<>();
    /**
     * Labels are cached by draw position, so each one is inflated and measured only once.
     */
    private SparseArray<TextView> mPageIndexViews = new SparseArray<>();
    @Override
    public void onViewAdded(View child) {
        // Children that are not PageRender are still added to the group but are not tracked here.
        if (child instanceof PageRender) {
            PageRender page = (PageRender) child;
            mPageRenders.add(page);
        }
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        mPageRenders.remove((PageRender) child);
        super.onViewRemoved(child);
    }


    private TextView createPageIndex() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_editor_page_index, this, false);
    }

    private TextView getPageIndexView(int index) {
        TextView view = mPageIndexViews.get(index);
        if (view == null) {
            view = createPageIndex();
            mPageIndexViews.put(index, view);
            // The label text is the zero-based position, set only when the label is created.
            view.setText(String.valueOf(index));
            // The label width is capped by this layout's measured width and its height by the gap
            // between pages.
            view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mItemSpace, MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    private List<PageRender> sortPages(List<PageRender> sortedPages) {
        if (sortedPages == null) {
            sortedPages = mPageRenders;
        } else {
            sortedPages.addAll(mPageRenders);
        }
        Collections.sort(sortedPages, new Comparator<PageRender>() {
            @Override
            public int compare(PageRender lhs, PageRender rhs) {
                // Pages with equal indexes compare as equal; all others sort in ascending order.
                if (lhs == rhs || lhs.getIndex() == rhs.getIndex()) {
                    return 0;
                }
                return lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        });
        return sortedPages;
    }

    @Override
    public View getChildAt(int index) {
        // Indexes into mPageRenders instead of the view group's own child array.
        return mPageRenders.get(index);
    }

    /**
     * Returns the live list, so callers see the order set by sortPages.
     */
    public List<PageRender> getPageRenders(){
        return mPageRenders;
    }
}

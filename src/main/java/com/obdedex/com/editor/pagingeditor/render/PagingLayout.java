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
 * Stacks page renders vertically. PageRender children are tracked in their own list, sorted by
 * page index at layout time and placed top to bottom, and an index label is painted under each
 * child after the children draw. getChildAt reads from that list, so measuring, drawing and
 * outside callers see children in the order of the last layout sort.
 */
public class PagingLayout extends ViewGroup {
    
    /**
     * Sorted in place by onLayout and read by getChildAt.
     */
    private List<PageRender> pageRenders = new ArrayList<>();
    /**
     * Labels are cached by draw position, created on first use and not re-measured afterwards.
     */
    private SparseArray<TextView> indexViews = new SparseArray<>();
    private int spacing = 0;
    private int indexHeight;
    private View headerView;
    
    public PagingLayout(Context context) {
        this(context, null);
    }

    public PagingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passing null sorts pageRenders itself rather than a copy.
        List<PageRender> sortedPageRenders = sortedRenders(null);
        int top = 0;
        for (int i = 0; i < sortedPageRenders.size(); i++) {
            PageRender pageRender = sortedPageRenders.get(i);
            pageRender.layout(0, top, pageRender.getMeasuredWidth(), top + pageRender.getMeasuredHeight());
            top += pageRender.getMeasuredHeight() + spacing;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // indexHeight ends up holding the last child's height.
            indexHeight = getChildAt(i).getMeasuredHeight();
            height += indexHeight + spacing;
        }
        // Removes the trailing gap. With spacing 0 as set here, three children 100 px tall measure
        // 300.
        if (height > 0) {
            height -= spacing;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final int length = getChildCount();
        for (int i = 0; i < length; i++) {
            TextView indexView = getIndexView(i);
            View child = getChildAt(i);
            canvas.save();
            // Centers the label horizontally on the child, with its top at the child's bottom
            // edge.
            canvas.translate(child.getLeft() + (child.getWidth() - indexView.getWidth()) / 2f, child.getBottom());
            indexView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onViewAdded(View child) {
        if (child instanceof PageRender) {
            PageRender pageRender = (PageRender) child;
            pageRenders.add(pageRender);
        }
        super.onViewAdded(child);
    }
    
    @Override
    public void onViewRemoved(View child) {
        pageRenders.remove((PageRender)child);
        super.onViewRemoved(child);
    }
    
    private TextView createIndexView() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_editor_page_index, this, false);
    }

    private TextView getIndexView(int index) {
        TextView indexView = indexViews.get(index);
        if (indexView == null) {
            indexView = createIndexView();
            indexViews.put(index, indexView);
            // The text is the zero-based draw position, e.g. the first child reads "0". Height is
            // limited to AT_MOST spacing.
            indexView.setText(String.valueOf(index));
            indexView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(spacing, MeasureSpec.AT_MOST));
            indexView.layout(0, 0, indexView.getMeasuredWidth(), indexView.getMeasuredHeight());
        }
        return indexView;
    }
    
    private List<PageRender> sortedRenders(List<PageRender> temp) {
        final Comparator<? super PageRender> SORT_COMPARATOR = new Comparator<PageRender>() {
            @Override
            public int compare(PageRender lhs, PageRender rhs) {
                // Equal page indexes compare as 0, and Collections.sort is stable, so such renders
                // keep their prior relative order.
                if (lhs == rhs || lhs.getIndex() == rhs.getIndex()) {
                    return 0;
                }
                return lhs.getIndex() > rhs.getIndex() ? 1 : -1;
            }
        };
        if (temp == null) {
            temp = pageRenders;
        } else {
            // A non-null list gets the renders appended and is sorted instead, leaving pageRenders
            // untouched.
            temp.addAll(pageRenders);
        }
        Collections.sort(temp, SORT_COMPARATOR);
        return temp;
    }
    
    @Override
    public View getChildAt(int index) {
        return pageRenders.get(index);
    }

    public List<PageRender> getPageRenders() {
        return pageRenders;
    }

}

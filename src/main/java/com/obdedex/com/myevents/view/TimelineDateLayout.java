/*
 * Draws a date column beside an AbsListView: one label at the top of each run of visible rows that
 * share a date key, plus a dashed vertical line beside the rows. setListView installs scroll and
 * hierarchy listeners that trigger updateDateHeaders. That method reads the list's visible rows,
 * picks label views from a cache, places them with translationY and records line segments. The
 * labels are never added as real children. They live in the children list, are sized and placed by
 * this class and drawn by dispatchDraw. Touches on the column are handed to the list instead of
 * being handled here.
 */
package com.obdedex.com.myevents.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.adapter.ClickableViewHolder;
import com.obdedex.com.myevents.builder.EventItem;

import java.util.ArrayList;
import java.util.List;

public class TimelineDateLayout extends ViewGroup {

    /**
     * 子View列表
     */
    private List<View> children;

    /**
     * key为position value为view容器
     */
    private SparseArray<View> viewCache;

    /**
     * 左时间轴容器背景
     */
    private List<Integer> dividerPositions;
    private final Paint linePaint;

    private LayoutInflater inflater;

    public TimelineDateLayout(Context context) {
        this(context, null);
    }

    public TimelineDateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineDateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        children = new ArrayList<>();
        viewCache = new SparseArray<>();
        linePaint = new Paint();
        dividerPositions = new ArrayList<>();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        inflater = LayoutInflater.from(context);

        linePaint.setColor(0xff8a827e);
        // The line is 0.5 dp thick, and its dashes and gaps are each 2 dp.
        linePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 0.5f));
        float dash = DensityUtil.dpToPx(getContext(), 2f);
        linePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 1f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every label gets the same x and top 0; its vertical place comes only from the
        // translationY set in updateDateHeaders.
        int x = getPaddingLeft();
        for (int i = 0; i < children.size(); i++) {
            View child = children.get(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once a list is set, this layout never dispatches touches itself.
        if (listView != null) {
            // forward touches to the list, shifted past this date column
            ev.offsetLocation(getWidth() + 10, 0);
            // The event is shifted right by the column width plus 10 px, so a touch at x 5 in a 60
            // px column reaches the list at x 75. It is shifted back afterwards because the same
            // event object goes back to the caller.
            final boolean dispatched = listView.dispatchTouchEvent(ev);
            ev.offsetLocation(-getWidth() - 10, 0);
            return dispatched;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the parent's spec size whatever its mode. The width is the widest visible
        // label plus padding: labels 40 and 52 px wide with 4 px padding each side give 60.
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int selfWidth = 0;
        for (int i = 0; i < children.size(); i++) {
            View child = children.get(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                selfWidth = Math.max(child.getMeasuredWidth(), selfWidth);
            }
        }
        setMeasuredDimension(selfWidth + getPaddingLeft() + getPaddingRight(), parentHeight);
    }

    private AbsListView listView;
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // A change in the number of visible rows can change the set of labels and so the column
        // width, so only then is a full layout requested; otherwise labels just move by
        // translation and a redraw is enough.
        int lastVisibleItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updateDateHeaders();
            if (lastVisibleItemCount != visibleItemCount) {
                lastVisibleItemCount = visibleItemCount;
                requestLayout();
            }
            invalidate();
        }
    };

    public void setListView(AbsListView listView) {
        this.listView = listView;
        if (this.listView != null) {
            // AbsListView keeps one scroll listener and one hierarchy listener, so this replaces
            // whatever the list had.
            this.listView.setOnScrollListener(scrollListener);
            this.listView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Deferred with post so the rebuild runs after the current row change has been
                    // handled rather than in the middle of it.
                    parent.post(layoutRunnable);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    parent.post(layoutRunnable);
                }
            });
        }
    }

    /**
     * Lets callers force a rebuild, for example after the list's data changes; setListView must
     * already have been given a non-null list.
     */
    public void requestUpdate() {
        post(layoutRunnable);
    }

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateDateHeaders();
            requestLayout();
            invalidate();
        }
    };

    /**
     * Rebuilds the date labels for the visible list rows and the segments of the timeline line.
     */
    private void updateDateHeaders() {
        // Every visible row's tag must be a ClickableViewHolder whose book is an EventItem. The
        // cache is keyed by a label's order in this pass (0 for the topmost), not by list
        // position, so views are reused as the list scrolls.
        children.clear();
        dividerPositions.clear();

        int childCount = listView.getChildCount();
        int itemIndex = 0;

        // A label starts whenever a row's date key differs from the previous row's; because this
        // starts at 0, the first row gets a label unless its key is 0.
        int lastDateIndex = 0;
        int selfWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View itemView = listView.getChildAt(i);
            EventItem eventItem = ((ClickableViewHolder) itemView.getTag()).book;
            int dateIndex = eventItem.getDateKey();
            if (lastDateIndex != dateIndex) {
                View dateView = getDateView(eventItem, itemIndex++);
                lastDateIndex = dateIndex;
                selfWidth = Math.max(selfWidth, dateView.getMeasuredWidth());

                // Clamping makes the top label stick to the column's top while its first row
                // scrolls partly off, so a row top of -30 becomes 0.
                int t = itemView.getTop();
                if (t < 0) {
                    t = 0;
                }
                dateView.setTranslationY(t);

                children.add(dateView);
            }
            if (i == 0 && eventItem.type != EventItem.EventType.HEADER) {//第一个不是header
                dividerPositions.add(Math.max(itemView.getTop(), 0));
            } else if (i == childCount - 1) {
                dividerPositions.add(itemView.getBottom());
            } else if (eventItem.type == EventItem.EventType.HEADER) {
                if (!dividerPositions.isEmpty()) {
                    dividerPositions.add(itemView.getTop());
                }
                dividerPositions.add(itemView.getBottom());
            }
        }

        // push a label up so that it does not overlap the next one
        int last = children.size() - 1;
        // A single forward pass compares each label only with the next. A 40 px label at y 0 with
        // the next at y 30 moves to -10, so the older date slides up as the newer one arrives.
        for (int i = 0; i <= last; i++) {
            View dateView = children.get(i);
            if (i < last) {
                View next = children.get(i + 1);
                int measuredHeight = dateView.getMeasuredHeight();
                float translationY = dateView.getTranslationY();
                if (translationY + measuredHeight > next.getTranslationY()) {
                    dateView.setTranslationY(next.getTranslationY() - measuredHeight);
                }
            }
        }
    }

    /**
     * Reuses the cached view for this index or inflates and caches a new one. It is then bound,
     * made visible and measured without a real bound, so the caller can read its measured size at
     * once.
     */
    public View getDateView(EventItem eventItem, int itemIndex) {
        View convertView = viewCache.get(itemIndex);
        DateViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (DateViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.view_timeline_date, this, false);
            viewHolder = new DateViewHolder(convertView);
            convertView.setTag(viewHolder);
            viewCache.put(itemIndex, convertView);
        }
        viewHolder.bind(eventItem);
        convertView.setVisibility(VISIBLE);
        convertView.measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));
        return viewHolder.itemView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The labels are drawn by hand because they are not real children; drawChild applies each
        // label's translationY.
        long drawingTime = getDrawingTime();
        for (int i = 0; i < children.size(); i++) {
            View child = children.get(i);
            drawChild(canvas, child, drawingTime);
        }

        if (dividerPositions.size() > 0) {
            for (int i = 0; i < dividerPositions.size(); i += 2) {
                Integer top = dividerPositions.get(i);
                int i1 = i + 1;
                // With an odd count the last segment has no bottom, so it runs to the view's
                // bottom; this happens when the only visible row is not a header.
                Integer bottom = i1 < dividerPositions.size() ? dividerPositions.get(i1) : getHeight();
                if (top == null || bottom == null) {
                    break;
                }
                // The line sits at the right edge, inset by half the stroke so the whole stroke
                // stays inside: width 60 and stroke 2 give x 59.
                float divX = getWidth() - linePaint.getStrokeWidth() / 2;
                canvas.drawLine(divX, top, divX, bottom, linePaint);
            }
        }
    }

    /**
     * Counts the labels from the most recent rebuild.
     */
    public int getDateCount() {
        return children.size();
    }
}

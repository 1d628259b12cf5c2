/*
 * Keeps one current index and rebuilds every child row from the adapter whenever the adapter, the
 * visible count, the index or the adapter's data changes. Touch handling turns vertical drag
 * distance into whole-row steps that go through setCurrentItem, which notifies changing listeners;
 * scrolling listeners hear when a drag starts and ends. Each listener list is walked over a copy,
 * so a listener added during a callback does not break the loop.
 */
package com.obdedex.com.common.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdedex.com.common.widget.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of rows from a WheelViewAdapter: visibleItems rows with the current item in the middle.
 * Dragging moves the current item one row per row height; a tap on a row reports it to the
 * clicking and item-selected listeners.
 */
public abstract class AbstractWheel extends LinearLayout {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelItemSelectedListener> selectedListeners = new ArrayList<>();
    /**
     * Y at which the last whole-row step was counted; it moves by whole row heights, so leftover
     * drag carries into the next move.
     */
    private float lastY;
    /**
     * Y of the last down event; onInterceptTouchEvent measures drag distance from here.
     */
    private float downY;
    /**
     * True from the first row step of a drag until up or cancel, so started and finished callbacks
     * come in pairs.
     */
    private boolean scrolling;

    /**
     * Clamps currentItem into the new range before rebuilding; example: 10 items, current 8,
     * shrunk to 5 gives current 4, and an empty adapter gives 0. The clamp writes the field
     * directly, so changing listeners are not told.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (currentItem >= adapter.getItemsCount()) {
                currentItem = Math.max(0, adapter.getItemsCount() - 1);
            }
            rebuild();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The old adapter's observer is removed first so its later changes no longer rebuild this
     * wheel.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out-of-range indexes are ignored; animated changes show at once here. */
    public void setCurrentItem(int index, boolean animated) {
        // Also returns when the index is unchanged, so no rebuild and no listener call happen.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addItemSelectedListener(OnWheelItemSelectedListener listener) {
        selectedListeners.add(listener);
    }

    /**
     * Every call discards all rows and asks the adapter for new views with a null convertView, so
     * no row view is reused.
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Example: visibleItems 5 and current 0 give i from -2 to 2, so two empty rows then items
        // 0 to 2; visibleItems 4 also yields 5 rows.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View row = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i, null, this) : adapter.getEmptyItem(null, this);
            // A null row is skipped, leaving fewer children, each taller.
            if (row == null) {
                continue;
            }
            final int index = i;
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            row.setSelected(i == currentItem);
            // Empty padding rows get no listener, so taps on them report nothing.
            row.setOnClickListener(i < 0 || i >= adapter.getItemsCount() ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                        l.onItemClicked(AbstractWheel.this, index);
                    }
                    for (OnWheelItemSelectedListener l : new ArrayList<>(selectedListeners)) {
                        l.onItemSelected(AbstractWheel.this, index);
                    }
                }
            });
            // Zero height with weight 1 gives every row an equal share of the wheel's height.
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private int rowHeight() {
        // Example: 250px high with 5 rows gives 50; the floor of 1 keeps a nonzero height while
        // rows exist.
        return getChildCount() == 0 ? 0 : Math.max(1, getHeight() / getChildCount());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        }
        // Takes over from a child only after the finger moves more than half a row from the down
        // point (25px for 50px rows), so taps still reach row click listeners.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > rowHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true on down keeps move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                int h = rowHeight();
                if (h > 0 && Math.abs(ev.getY() - lastY) >= h) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                            l.onScrollingStarted(this);
                        }
                    }
                    // Dragging up gives positive steps towards later items; example: lastY 300, y
                    // 190, h 50 gives 2 steps and lastY 200, keeping 10px for the next step.
                    int steps = (int) ((lastY - ev.getY()) / h);
                    lastY -= steps * h;
                    // With an empty adapter this yields 0, which setCurrentItem then ignores as
                    // out of range.
                    int target = Math.max(0, Math.min(adapter == null ? 0 : adapter.getItemsCount() - 1, currentItem + steps));
                    setCurrentItem(target);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

// Stand-in for the mobeta DragSortListView library (com.mobeta.android.dslv), which is not served: only
// what this app calls. A ListView where a long press picks a row up and releasing it drops it on the
// row under the finger (drop(from, to) is called; the adapter moves the item).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private DropListener dropListener;
    private DragListener dragListener;
    private int dragFrom = INVALID_POSITION;
    private int dragAt = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
                    return false;
                }
                dragFrom = dragAt = position - getHeaderViewsCount();
                return true;
            }
        });
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    /**
     * Registers only the drop and drag listeners. The library registers the remove listener too,
     * and this list never reports a removal.
     */
    public void setDragSortListener(DragSortListener l) {
        setDropListener(l);
        setDragListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        int to = position == INVALID_POSITION ? dragAt
                : Math.max(0, Math.min(items - 1, position - getHeaderViewsCount()));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (to != dragAt && dragListener != null) {
                    dragListener.drag(dragAt, to);
                }
                dragAt = to;
                return true;
            case MotionEvent.ACTION_UP:
                if (dropListener != null && dragFrom != to) {
                    dropListener.drop(dragFrom, to);
                }
                dragFrom = dragAt = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = dragAt = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }
}

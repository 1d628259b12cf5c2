/*
 * Draws a horizontal bar across the full width of a RecyclerView, aligned with the top of its
 * first laid-out child. The bar is drawn only while the list shows its first item or the position
 * can't be determined. The bar's color, height and offset come from setColor, setLineHeight and
 * setOffset. getItemOffsets reserves no space, so the bar is painted in onDraw beneath the items.
 * With the default height of 0 the rectangle has no visible size.
 */
package com.obdedex.com.common.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class TopLineDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bar thickness in pixels, the height of the rectangle drawn in onDraw.
     */
    private int lineHeight;
    /**
     * Added to the first child's top to shift the bar down (positive) or up (negative).
     */
    private int offset;
    private Paint paint = new Paint();

    public TopLineDecoration() {

    }

    public TopLineDecoration(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 不使用
    }

    /**
     * 获取RecyclerView的第一个可见Child位置
     *
     * @param view RecyclerView
     */
    private int getFirstVisiblePosition(RecyclerView view) {
        // Grid and linear managers both answer through findFirstVisibleItemPosition; an unknown
        // manager yields NO_POSITION.
        RecyclerView.LayoutManager mgr = view.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            return ((GridLayoutManager) mgr).findFirstVisibleItemPosition();
        }
        if (mgr instanceof StaggeredGridLayoutManager) {
            // Each span reports its own first visible position, so the smallest valid one is
            // chosen, e.g. spans {3, 1} give 1.
            int[] itemIds = ((StaggeredGridLayoutManager) mgr).findFirstVisibleItemPositions(null);

            int firstVisibleItemPos = view.getHeight();

            // 找出最小的
            for (int i = 0; i < itemIds.length; i++) {
                // NO_POSITION entries are skipped so an empty span can't win the minimum.
                if (itemIds[i] < firstVisibleItemPos && itemIds[i] != RecyclerView.NO_POSITION) {
                    firstVisibleItemPos = itemIds[i];
                }
            }

            return firstVisibleItemPos;
        }
        if (mgr instanceof LinearLayoutManager) {
            LinearLayoutManager layoutMgr = ((LinearLayoutManager) mgr);
            return layoutMgr.findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int firstVisibleItemPos = getFirstVisiblePosition(parent);
        // Below 1 covers position 0 and NO_POSITION (-1), so unsupported layout managers still get
        // the bar.
        if (firstVisibleItemPos < 1) {
            View firstView = parent.getChildAt(0);
            // Removes padding and margin so the bar sits at the item's outer edge, e.g. child top
            // 20, offset 4, paddingTop 8, topMargin 6 gives top 10.
            int top = firstView.getTop() + offset - parent.getPaddingTop() - ((ViewGroup.MarginLayoutParams) firstView.getLayoutParams()).topMargin;
            c.drawRect(0, top, parent.getWidth(), top + lineHeight, paint);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

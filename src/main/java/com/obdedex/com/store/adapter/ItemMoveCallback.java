/*
 * ItemTouchHelper callback that allows long-press dragging of list items in all four directions
 * and disables swiping. Each move step is reported to the OnItemMoveListener as a pair of adapter
 * positions. onMove returns true to tell the helper the move happened, so the listener has to
 * reorder its data and notify the adapter for the item to follow the finger.
 */
package com.obdedex.com.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemMoveCallback extends ItemTouchHelper.Callback {
    OnItemMoveListener listener;

    public ItemMoveCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging in any direction lets items move within a grid as well as a list.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT |
                ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        // Only the drag state gets flags, so no swipe direction is enabled.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Called at each step as the dragged item passes another, using the adapter positions at
        // that moment.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // 不支持滑动
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 支持拖拽
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // onSwiped中什么都不做
    }
}

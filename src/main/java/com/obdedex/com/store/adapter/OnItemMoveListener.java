/*
 * Receives a dragged item's old and new adapter positions from ItemMoveCallback.
 */
package com.obdedex.com.store.adapter;

public interface OnItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);

}

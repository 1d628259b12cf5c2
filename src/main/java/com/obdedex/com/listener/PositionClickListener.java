/*
 * Click listener bound to one list position; it forwards each click to a callback with that
 * position and the clicked view.
 */
package com.obdedex.com.listener;

import android.view.View;

/**
 * Position click listener:传递列表位置给下游的点击监听器
 */
public final class PositionClickListener implements View.OnClickListener {

    final ItemClickCallback callback;

    final int position;

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    public interface ItemClickCallback {

        /**
         * Receives the position fixed at construction, not one looked up at click time.
         */
        void onItemClick(int position, View view);
    }
}

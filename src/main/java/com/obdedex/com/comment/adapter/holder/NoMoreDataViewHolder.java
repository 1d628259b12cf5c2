/*
 * Holder for the no-more-data row; it adds nothing to the base binding.
 */
package com.obdedex.com.comment.adapter.holder;

import android.view.View;

/**
 * 没有更多数据
 */
public class NoMoreDataViewHolder extends BaseViewHolder {

    public NoMoreDataViewHolder(View itemView) {
        super(itemView);
    }
}

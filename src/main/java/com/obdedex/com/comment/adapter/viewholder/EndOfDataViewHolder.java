/*
 * Holder with no views of its own; binding only stores the data.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.view.View;

public class EndOfDataViewHolder extends ItemViewHolder {
    public EndOfDataViewHolder(View itemView) {
        super(itemView);
    }
}

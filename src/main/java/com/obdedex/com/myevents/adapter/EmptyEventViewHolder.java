/*
 * Holder for the empty-state row; it adds nothing to ClickableViewHolder.
 */
package com.obdedex.com.myevents.adapter;

import android.view.View;

public class EmptyEventViewHolder extends ClickableViewHolder {
    public EmptyEventViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Event holder with no behavior of its own beyond its base class.
 */
package com.obdedex.com.myevents.adapter;

import android.view.View;

public class EventEmptyViewHolder extends BaseEventViewHolder {

    public EventEmptyViewHolder(View itemView) {
        super(itemView);
    }

}

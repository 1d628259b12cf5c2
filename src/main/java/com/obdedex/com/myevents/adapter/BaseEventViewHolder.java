/*
 * Base RecyclerView holder for day events: the constructor makes the holder its item view's click
 * listener, setupData keeps the bound DayEvent in data, and onClick does nothing.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdedex.com.myevents.mgr.DayEvent;

public class BaseEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public DayEvent data;

    public BaseEventViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
    }

    public void setupData(Context context,DayEvent data){
        this.data = data;

    }

    @Override
    public void onClick(View v) {
    }

}

/*
 * Supplies list rows for DayEvent items with the view-holder pattern. A holder is built when there
 * is no recycled view and stored as the view's tag. Recycled views reuse their holder, and every
 * row is rebound with setupData.
 */
package com.obdedex.com.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.adapter.EventItemViewHolder;
import com.obdedex.com.myevents.mgr.DayEvent;

public class TodoListAdapter extends BaseListAdapter<DayEvent> {

    public TodoListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayEvent data = getItem(position);
        EventItemViewHolder holder;
        if(convertView == null){
            // The constructor receives this item, but a recycled view keeps the holder built for
            // whichever item first created it.
            holder = new EventItemViewHolder(mLayoutInflater, data, parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        }else{
            holder = (EventItemViewHolder) convertView.getTag();
        }
        holder.setupData(getContext(),data);

        return convertView;
    }
}

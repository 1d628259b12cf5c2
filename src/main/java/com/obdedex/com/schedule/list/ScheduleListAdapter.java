/*
 * ListView adapter for EventItem rows. It builds an EventItemViewHolder for each new row view and
 * stores it in the view's tag, then takes it back from that tag when a view is recycled.
 */
package com.obdedex.com.schedule.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.adapter.EventItemViewHolder;
import com.obdedex.com.myevents.builder.EventItem;

public class ScheduleListAdapter extends BaseListAdapter<EventItem> {
    public ScheduleListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem item = getItem(position);
        EventItemViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new EventItemViewHolder(inflater, item, parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EventItemViewHolder) view.getTag();
        }

        // Binding runs for new and recycled views alike, so a recycled row shows the current item.
        holder.bind(getContext2(), item);

        return view;
    }
}

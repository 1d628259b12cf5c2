/*
 * Feeds a ListView from an in-memory list of EventItem rows and picks one of three holders per
 * row: header, empty placeholder or event item. Each EventType has its own view type, so ListView
 * reuses views only within a type and the holder in a view's tag matches the row being bound.
 * addItems, setItems and clear each notify the list of the change. The first two log a stack trace
 * when called off the main thread but still apply the change.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdedex.com.R;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventItem.EventType;
import com.obdedex.com.util.LogHelper.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventListAdapter extends BaseAdapter {
    protected Context context;

    protected LayoutInflater inflater;

    /**
     * A final list changed in place. getItems returns this same list, so changes made through it
     * need a notifyDataSetChanged call before they show.
     */
    protected final List<EventItem> items = new ArrayList<>();

    public EventListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    public void addItems(Collection<? extends EventItem> collection) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Logger.info("EventListAdapter", "addAll in sub thread", new Throwable());
        }
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void setItems(Collection<? extends EventItem> dates) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Logger.info("EventListAdapter", "setDates in sub thread", new Throwable());
        }
        items.clear();
        items.addAll(dates);
        notifyDataSetChanged();
    }


    public List<EventItem> getItems() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public EventItem getEvent(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        EventItem item = getEvent(position);
        // Header rows are found by view type and empty rows by item.type; both come from the same
        // enum, so the two checks agree.
        if (itemViewType == EventType.HEADER.ordinal()) {
            EventHeaderViewHolder headerViewHolder;
            if (convertView == null) {
                headerViewHolder = createHeaderHolder(parent);
                convertView = headerViewHolder.itemView;
                convertView.setTag(headerViewHolder);
            } else {
                headerViewHolder = (EventHeaderViewHolder) convertView.getTag();
            }
            headerViewHolder.bind(context, item);
        } else if (item.type == EventType.EMPTY) {
            EmptyEventViewHolder viewHolder;
            if (convertView == null) {
                // Empty rows inflate the layout the item names, and the holder is built here
                // directly rather than through a factory method.
                convertView = inflater.inflate(item.layoutRes, parent, false);
                viewHolder = new EmptyEventViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EmptyEventViewHolder) convertView.getTag();
            }
            viewHolder.bind(context, item);
        } else {
            ClickableViewHolder viewHolder;
            if (convertView == null) {
                // Every other type gets its holder from createItemHolder; the tag cast below
                // depends on that holder being a ClickableViewHolder.
                viewHolder = createItemHolder(parent, item);
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClickableViewHolder) convertView.getTag();
            }
            viewHolder.bind(context, item);
        }
        return convertView;
    }


    @NonNull
    protected EventHeaderViewHolder createHeaderHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_calendar_type_header, parent, false);
        return new EventHeaderViewHolder(view);
    }


    /**
     * Subclasses can override this to supply a different holder for event rows.
     */
    @NonNull
    protected ClickableViewHolder createItemHolder(ViewGroup parent, EventItem item) {
        return new EventItemViewHolder(inflater, item, parent);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant. getItemViewType returns the ordinal, which is always
        // below this count, as ListView requires.
        return EventType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getEvent(position).type.ordinal();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

}

/*
 * Adapter that shows Baidu location Poi objects in a list, one row each with the point's name and
 * address. It reuses the location_choose_item row layout but binds only its name and address
 * views.
 */
package com.obdedex.com.trend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.Poi;
import com.obdedex.com.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

    Context context;
    List<Poi> items;

    public PoiAdapter(Context context,List<Poi> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getPoi(position);
    }

    /**
     * Direct list access, so a position outside 0..size-1 throws IndexOutOfBoundsException;
     * getItem delegates here and behaves the same.
     */
    public Poi getPoi(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag, so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new PoiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_choose_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_location_name);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.text_location_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PoiViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(items.get(position).getName());
        viewHolder.addressView.setText(items.get(position).getAddr());
        return convertView;
    }


    static class PoiViewHolder {
        TextView nameView;
        TextView addressView;
    }
}

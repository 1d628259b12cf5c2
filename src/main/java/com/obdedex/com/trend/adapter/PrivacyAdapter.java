/*
 * Adapter that lists Privacy entries, filling each privacy_list_item row with the entry's name and
 * description. A check image is shown only when the entry's state is true. Rows are recycled
 * through a holder stored on the view's tag, and the list is read by reference on every call.
 */
package com.obdedex.com.trend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.trend.model.Privacy;

import java.util.List;

public class PrivacyAdapter extends BaseAdapter {
    Context context;
    List<Privacy> items;

    /**
     * The list must be non-null, because getCount and getView use it without a check.
     */
    public PrivacyAdapter(Context context,List<Privacy> items) {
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
        return getPrivacy(position);
    }

    public Privacy getPrivacy(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivacyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PrivacyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.privacy_list_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.text_des);
            viewHolder.checkView = (ImageView) convertView.findViewById(R.id.image_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PrivacyViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(items.get(position).getName());
        viewHolder.descView.setText(items.get(position).getDesc());
        // INVISIBLE keeps the check image's space, so the text stays aligned whether or not the
        // entry is checked. Both branches set visibility because a recycled row may carry the
        // previous entry's state.
        if (items.get(position).getState()) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class PrivacyViewHolder {
        TextView nameView;
        TextView descView;
        ImageView checkView;

    }

}

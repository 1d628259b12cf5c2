/*
 * Feeds a list of store categories, showing each category name and highlighting the row at
 * selectedPosition with a separate background color. Rows reuse recycled views through a tag-held
 * holder, so each row's views are looked up only once. Changing the selection only stores the new
 * index; the list shows it after the caller asks the adapter to redraw.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ViewUtils;

import java.util.List;

public class StoreTypeAdapter extends BaseAdapter {

    Context context;
    List<StoreHomeTypeModel> types;
    private int selectedPosition;

    public StoreTypeAdapter(Context context,List<StoreHomeTypeModel> types, int selectedPosition) {
        this.context = context;
        this.types = types;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // types must be non-null here, unlike the pager adapter's null check.
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    /**
     * Same effect as setSelectedPosition. Neither method redraws, so the caller must notify the
     * adapter afterwards.
     */
    public void setSelected(int position){
    	this.selectedPosition = position;
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup parent) {

        TypeViewHolder holder = null;
        if (convertView == null) {

            holder = new TypeViewHolder();
            // Inflated without a parent, then tagged with its holder. ViewUtils.initView runs only
            // for newly inflated rows, not for recycled ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.store_parent_item_layout, null);
            holder.label = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
            ViewUtils.initView(convertView);

        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        holder.label.setText(types.get(positon).getCateName());
        // Both branches set a color so a recycled row never keeps an old highlight.
        if(this.selectedPosition == positon) {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.store_select_type));
        } else {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.store_type_bg));
        }

        return convertView;
    }

    static class TypeViewHolder {
        TextView label;
    }
}

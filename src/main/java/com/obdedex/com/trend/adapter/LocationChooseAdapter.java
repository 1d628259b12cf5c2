/*
 * Backs a list of location choices held as PosInfo items. Each row shows the item's name and
 * address, plus a check icon when the row's key matches the selected key. The list can be
 * replaced, appended to or emptied, and each of these calls notifyDataSetChanged, as
 * setSelectedKey does, so the list view redraws.
 */
package com.obdedex.com.trend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.location.PosInfo;

import java.util.List;

public class LocationChooseAdapter extends BaseAdapter {

    Context context;
    List<PosInfo> items;
    private String selectedKey;

    /**
     * The list is kept by reference, not copied, so later appends and clears act on the caller's
     * list. It must be non-null before getCount runs, unless appendItems or setItems supplies one
     * first.
     */
    public LocationChooseAdapter(Context context,List<PosInfo> items) {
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
        return getPosInfo(position);
    }

    public PosInfo getPosInfo(int position) {
        return items.get(position);
    }

    /**
     * When no list is held yet, the given list is adopted as is; otherwise its items are added to
     * the end of the current one.
     */
    public void appendItems(List<PosInfo> poiList){
        if(items == null){
            items =poiList;
        } else {
            items.addAll(poiList);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<PosInfo> poiList){
        items =poiList;
        notifyDataSetChanged();
    }
    public void clearItems(){
        if(items!=null){
            items.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LocationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_choose_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_location_name);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.text_location_address);
            viewHolder.checkView = convertView.findViewById(R.id.icon_location_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationViewHolder) convertView.getTag();
        }
        PosInfo posModel = items.get(position);
        viewHolder.nameView.setText(posModel.name);
        viewHolder.addressView.setText(posModel.addr);
        // The key is the uid followed by the name, e.g. uid "a1" and name "Park" give "a1Park", so
        // setSelectedKey must receive a string built the same way; a null selected key matches no
        // row.
        String itemKey = posModel.uid+posModel.name;
        if(TextUtils.equals(itemKey,selectedKey)){
            viewHolder.checkView.setVisibility(View.VISIBLE);
        }else{
            // GONE also removes the icon's space from the row. The else branch is needed because a
            // recycled row may still show the icon from an earlier item.
            viewHolder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class LocationViewHolder {
        TextView nameView;
        TextView addressView;
        View checkView;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        notifyDataSetChanged();
    }
}

/*
 * ListView adapter for store child items that shows each item's nickname, thumbnail and raw price.
 * getView reuses a recycled row through the holder kept in its tag, then fills the row from the
 * list. A null list is treated as empty.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

/**
 * 商品子项列表adapter
 */
public class StoreChildAdapter extends BaseAdapter {
    Context context;
    List<StoreDetailModel> items;

    static class ChildViewHolder {
        TextView nameView;
        TextView priceView;
        ImageView thumb;
    }

    public StoreChildAdapter(Context context, List<StoreDetailModel> storeModels,int menuType) {
        this.context = context;
        this.items = storeModels;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; otherwise an index outside the list throws from get.
        return items == null ? null : items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // On first use a row is inflated and its views are cached in a holder on the tag, so later
        // uses skip the lookups.
        if (convertView == null) {
            holder = new ChildViewHolder();
            // Inflated without a parent, so the layout params of the row's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.store_child_view_item,null);

            holder.nameView = (TextView) convertView.findViewById(R.id.store_child_content);
            holder.priceView = (TextView) convertView.findViewById(R.id.store_child_price);
            holder.thumb =  (ImageView) convertView.findViewById(R.id.store_child_img);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if (items != null ) {
            holder.nameView.setText(items.get(position).getNickname());
            ImageLoaderFactory.get(context).display(items.get(position).getThumb(), holder.thumb);
            // Concatenating with "" turns the price into text as-is, with no formatting or unit
            // conversion.
            holder.priceView.setText("" + items.get(position).getPrice());
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across data changes.
        return position;
    }
}

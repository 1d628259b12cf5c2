/*
 * List adapter for the store's category sidebar. It shows the name of each StoreHomeTypeModel and
 * highlights the row whose position equals selectIndex. getView reuses recycled rows through a
 * tagged ViewHolder. setIndex and setSelectedPosition both just move the highlight index.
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
import com.obdedex.com.util.TypefaceUtil;

import java.util.List;

/*店铺左边导航栏的adapter*/
public class StoreParentAdapter extends BaseAdapter {

    Context mContext;
    List<StoreHomeTypeModel> mHomeType;
    /**
     * Position of the highlighted row. A value that matches no position leaves every row
     * unhighlighted.
     */
    private int selectIndex;

    public StoreParentAdapter(Context context, List<StoreHomeTypeModel> homeTypeModels,
                              int index) {
        mContext = context;
        mHomeType = homeTypeModels;
        selectIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when there is nothing to recycle. A recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.store_parent_item_layout, null);
            holder.groupName = (TextView) convertView
                    .findViewById(R.id.textView);

            convertView.setTag(holder);
            // The typeface is applied only when a row is first inflated. Recycled rows keep it, so
            // it is not set again below.
            TypefaceUtil.setTypeface(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupName.setText(mHomeType.get(position).getCateName());

        // The background is set in both branches, so a recycled row that was selected loses its
        // highlight.
        if (selectIndex == position) {
            //selectIndex与position一样时，设置选中的背景
            holder.groupName.setBackgroundColor(mContext.getResources().getColor(R.color.store_select_type));
        } else {
            holder.groupName
                    .setBackgroundColor(mContext.getResources().getColor(R.color.store_type_bg));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mHomeType.size();
    }

    @Override
    public Object getItem(int position) {
        return mHomeType.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids move when the list changes.
        return position;
    }


    /**
     * Only stores the index. Rows repaint with the new highlight only when getView runs for them
     * again.
     */
    public void setIndex(int selectIndex) {

        this.selectIndex = selectIndex;
    }

    /**
     * Does the same as setIndex and likewise redraws nothing by itself.
     */
    public void setSelectedPosition(int position) {
        selectIndex = position;
    }

    static class ViewHolder {
        TextView groupName;
    }

}

/*
 * Renders schedule categories as list rows, each with a dot tinted in the category color and the
 * category name, and reorders the backing list when a drag-sort list reports a drop. getView
 * reuses recycled rows through a view holder kept in the row's tag. drop moves one item to its new
 * index and asks the list to redraw; remove and drag do nothing.
 */
package com.obdedex.com.myevents.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.schedule.SchCategory;

public class CategoryListAdapter extends BaseListAdapter<SchCategory> implements DragSortListView.DragSortListener {

    public CategoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_sch_category_list_item, parent, false);
            viewHolder = new CategoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    @Override
    public void remove(int which) {

    }

    @Override
    public void drag(int from, int to) {

    }

    // 拖动结束后移动条目位置
    @Override
    public void drop(int from, int to) {
        // Dropping an item where it started changes nothing, so the redraw is skipped.
        if (from == to) {
            return;
        }

        // The target index applies to the list after removal: for [A,B,C,D] with from=1 and to=3,
        // removing B gives [A,C,D], and inserting at 3 gives [A,C,D,B].
        SchCategory fromItem = this.items.remove(from);
        this.items.add(to, fromItem);
        notifyDataSetChanged();
    }

    static class CategoryViewHolder {
        public View itemView;
        public ImageView dotView;
        public TextView nameView;

        public CategoryViewHolder(View itemView) {
            this.itemView = itemView;
            dotView = (ImageView) itemView.findViewById(R.id.dot);
            nameView = (TextView) itemView.findViewById(R.id.cate_name);
        }

        public void bind(SchCategory item){
            // SRC_ATOP paints the category color only over the dot drawable's opaque pixels, so
            // the dot keeps its shape.
            dotView.setColorFilter(item.getColor(), PorterDuff.Mode.SRC_ATOP);
            nameView.setText(item.getName());
        }
    }

}

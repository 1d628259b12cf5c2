/*
 * Lists book tabs by their display title, each row with an action icon whose picture depends on
 * whether the tab is visible, and forwards icon taps to one registered listener. Every bind stores
 * the row's view holder as the icon's tag and refreshes the holder's item, so onClick can hand the
 * listener the holder for the tapped row. Visible tabs show the row image and a delete icon,
 * except the "planner" tab, which gets the undelete icon. Hidden tabs show an add icon and hide
 * the row image.
 */
package com.obdedex.com.myevents.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.util.LogHelper;

public class TabItemAdapter extends BaseListAdapter<BookTabs.BookTab> implements View.OnClickListener {

    /**
     * Set through setSelectionListener; while it is null, icon taps are ignored.
     */
    private OnDeleteClickListener listener;

    public TabItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.view_dragndrop_list_item, parent, false);
            viewHolder = new TabItemViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.user_icon);
            viewHolder.rowImage = (ImageView) convertView.findViewById(R.id.img_row);
            // The adapter is the click listener for every row's icon; it is attached once, when
            // the row view is created.
            viewHolder.iconView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TabItemViewHolder) convertView.getTag();
        }

        BookTabs.BookTab item = getItem(position);
        String title = BookTabs.getTabTitle(getContext(), item.tabId);

        viewHolder.nameText.setText(title);
        if (item.visible) {
            viewHolder.rowImage.setVisibility(View.VISIBLE);
            // The tab id is compared with "planner"; that visible tab gets a different icon from
            // the other visible tabs.
            if(TextUtils.equals("planner",item.tabId)) {
                viewHolder.iconView.setImageResource(R.drawable.ic_undelete);
            }else {
                viewHolder.iconView.setImageResource(R.drawable.ic_feature_delete);
            }
        } else {
            viewHolder.iconView.setImageResource(R.drawable.ic_feature_add);
            // INVISIBLE, not GONE, so the row image still takes up its layout space.
            viewHolder.rowImage.setVisibility(View.INVISIBLE);
        }
        LogHelper.Logger.debug("VisibleAdapter:getItem(position).getTitle()==", title);
        // These are set on every bind because a recycled row gets a new item; onClick reads the
        // holder from the icon's tag, so item must match the current position.
        viewHolder.rootView = convertView;
        viewHolder.iconView.setTag(viewHolder);
        viewHolder.item = item;
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_icon && this.listener != null) {
            // This adapter only reports plain taps, so longClick is false.
            this.listener.onDeleteClick((TabItemViewHolder) v.getTag(), false);
        }
    }

    public void setSelectionListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(TabItemViewHolder itemView, boolean longClick);
    }

    static class TabItemViewHolder {
        View rootView;
        TextView nameText;
        ImageView iconView;
        ImageView rowImage;
        public BookTabs.BookTab item;
    }
}

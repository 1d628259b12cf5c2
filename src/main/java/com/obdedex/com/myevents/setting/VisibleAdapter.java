/*
 * Binds a list of book tabs to rows that show each tab's title, a row image, and an action icon.
 * Visible tabs show the row image and a delete icon, except the tab with id "planner", which shows
 * an undelete icon. Hidden tabs hide the row image and show an add icon. Rows are recycled through
 * a ViewHolder, and a tap on the icon goes to the registered OnDeleteClickListener with that row's
 * holder.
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
import com.obdedex.com.myevents.mgr.EventFeatureManager;
import com.obdedex.com.util.log.Lg;

public class VisibleAdapter extends BaseListAdapter<EventFeatureManager.BookTabModel> implements View.OnClickListener {

    private VisibleAdapter.OnDeleteClickListener mOnDeleteClickListener;

    public VisibleAdapter(Context context) {
        super(context);
    }

    /**
     * Reuses convertView when one is given. The adapter sets itself as the icon's click listener
     * only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.view_dragndrop_list_item, parent, false);

            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.text_name);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.mImageRow = (ImageView) convertView.findViewById(R.id.img_row);
            holder.mImageView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EventFeatureManager.BookTabModel bookTabModel = getItem(position);
        String title = EventFeatureManager.getTabTitle(getContext(), bookTabModel.id);
        holder.mTextView.setText(title);
        if (bookTabModel.visible) {
            holder.mImageRow.setVisibility(View.VISIBLE);
            if (TextUtils.equals("planner", bookTabModel.id)) {
                holder.mImageView.setImageResource(R.drawable.ic_undelete);
            } else {
                holder.mImageView.setImageResource(R.drawable.ic_feature_delete);
            }
        } else {
            holder.mImageView.setImageResource(R.drawable.ic_feature_add);
            holder.mImageRow.setVisibility(View.INVISIBLE);
        }
        Lg.d("VisibleAdapter:getItem(position).getTitle()==", title);
        holder.mItemView = convertView;
        // The icon's tag points to the holder, and the holder to the current model. After a row is
        // recycled, onClick therefore reports the tab now shown, not the one first bound.
        holder.mImageView.setTag(holder);
        holder.data = bookTabModel;
        return convertView;
    }

    static class ViewHolder {
        View mItemView;
        TextView mTextView;
        ImageView mImageView;
        ImageView mImageRow;
        public EventFeatureManager.BookTabModel data;
    }

    /**
     * Only the icon with id user_icon reacts, and this path always passes false for isChecked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_icon) {
            if (mOnDeleteClickListener != null) {
                Object tag = v.getTag();
                mOnDeleteClickListener.onDeleteClick((ViewHolder) tag, false);
            }
        }
    }

    public void setOnDeleteClickListener(VisibleAdapter.OnDeleteClickListener l) {
        this.mOnDeleteClickListener = l;
    }

    /**
     * The holder's data field gives the tapped tab's model.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(ViewHolder viewHolder, boolean isChecked);
    }

}

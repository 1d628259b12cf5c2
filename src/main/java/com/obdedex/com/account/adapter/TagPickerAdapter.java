/*
 * Supplies tag cells, each inflated at a fixed width given by the caller, showing the tag name and
 * image. Selection state comes from the base adapter and is capped here at five. Once the cap is
 * reached, bindItem disables and dims every unselected cell, so only the selected ones stay
 * enabled.
 */
package com.obdedex.com.account.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;

public class TagPickerAdapter extends BaseRecyclerAdapter<TagModel> {
    private int mItemWidth;

    public TagPickerAdapter(Context context, int itemWidth) {
        super(context);
        mItemWidth = itemWidth;
        setMaxSelect(5);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the view layout params from the
        // parent, which the next lines override with the fixed width.
        View itemView = inflater.inflate(R.layout.view_user_tag_item, parent,false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = mItemWidth;
        return new ItemViewHolder(itemView);
    }

    @Override
    protected void bindItem(TagModel data, RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder vh = (ItemViewHolder) viewHolder;
        vh.setupData(data);
        boolean selected = isSelected(data);
        vh.itemView.setSelected(selected);
        // Views are recycled, so alpha and enabled state are reset before the cap check; otherwise
        // a dimmed or disabled state left by an earlier item would linger.
        vh.itemView.setAlpha(1.f);
        vh.itemView.setEnabled(true);
        // Example: with five tags selected, a selected cell stays enabled at full alpha, while an
        // unselected one is disabled and drawn at 0.75 alpha.
        if (getSelectedCount()>=getMaxSelect()) {
            vh.itemView.setEnabled(selected);
            if(!selected) {
                vh.itemView.setAlpha(0.75f);
            }
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            imageView = itemView.findViewById(R.id.image);
        }

        public void setupData(TagModel data) {
            textView.setText(data.getName());
            AppState.getInstance().getDefaultImageLoader().loadImage(data.getImage(), imageView);
        }

    }
}

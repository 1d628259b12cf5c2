/*
 * A grid adapter for tags with a fixed item width, capped at five selections through setMaxSelect.
 * bindItem shows the name and image, then marks the item as selected or not. Once the cap is
 * reached, unselected items are disabled and dimmed.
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

public class TagAdapter extends BaseRecyclerAdapter<TagModel> {
    private int itemWidth;
    public TagAdapter(Context context, int itemWidth) {
        super(context);
        this.itemWidth = itemWidth;
        setMaxSelect(5);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_user_tag_item, parent, false);
        // Overrides the width from the layout file, so every cell gets the width worked out by the
        // caller.
        view.getLayoutParams().width = itemWidth;
        TagViewHolder holder = new TagViewHolder(view);
        return holder;
    }

    @Override
    protected void bindItem(TagModel item, RecyclerView.ViewHolder holder, int position) {
        TagViewHolder vh = (TagViewHolder) holder;
        vh.bind(item);

        boolean isSelected = isSelected(item);

        // Selection, alpha and enabled state are reset on every bind, because a recycled view may
        // still carry the dimmed or disabled state of a previous item.
        holder.itemView.setSelected(isSelected);
        holder.itemView.setAlpha(1f);
        holder.itemView.setEnabled(true);

        // With five tags selected, each unselected item is disabled and drawn at 0.75 alpha.
        // Selected items stay enabled so they can still be deselected.
        if (getSelectedCount() >= getMaxSelect()) {
            holder.itemView.setEnabled(isSelected);
            if (!isSelected) {
                holder.itemView.setAlpha(0.75f);
            }
        }

    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView imageView;

        public TagViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bind(TagModel tag) {
            nameText.setText(tag.getName());
            // Images load through the app-wide cache held by AppState.
            AppState.getInstance().getImageCache().display(tag.getImage(), imageView);
        }
    }

}

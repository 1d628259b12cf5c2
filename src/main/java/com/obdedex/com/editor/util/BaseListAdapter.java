/*
 * Adapts a RecyclerView list of equal-size image cells with one selection. createViewHolder
 * inflates the cell and wraps it in an ItemViewHolder. bindItem hands the holder to the subclass's
 * bindViewHolder and then sets the check mark from the base adapter's isSelected. setSelected
 * replaces the base adapter's selected items with a list of at most one item.
 */
package com.obdedex.com.editor.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of image cells of one size (width x height) with a single selected item, which shows a
 * check mark. Subclasses bind the image of each item.
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter<T> {

    /**
     * Kept for subclasses; this class passes them nowhere itself, and a holder applies sizes only
     * through setWidth and setHeight.
     */
    protected int width;
    protected int height;

    public BaseListAdapter(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    @NonNull
    protected View createItemView(ViewGroup parent) {
        // Any override must inflate a layout with imageView, checkView and placeholderView ids,
        // since ItemViewHolder looks all three up and updateSelection uses checkView directly.
        return inflater.inflate(R.layout.view_photo_frame_item, parent, false);
    }

    @NonNull
    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return new ItemViewHolder(createItemView(parent));
    }

    @Override
    protected void bindItem(T item, RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder) holder;
        // Subclass binding runs first, so the check mark set after it reflects the current
        // selection whatever the subclass did to the cell.
        bindViewHolder(h, item);
        updateSelection(item, h);
    }

    protected abstract void bindViewHolder(ItemViewHolder holder, T item);

    /** Shows the check mark on the selected item only. */
    protected void updateSelection(T item, ItemViewHolder holder) {
        holder.checkView.setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes item the only selected one (null: none) and returns its index in the list, -1 when it
     * is not there.
     */
    public int setSelected(T item) {
        // A null item gives an empty list, which clears the selection; otherwise the list holds
        // exactly that item.
        List<T> selected = new ArrayList<>();
        if (item != null) {
            selected.add(item);
        }
        setSelectedItems(selected);
        // The index comes from the base adapter's indexOf after the selection is set, so callers
        // can use it to refresh or scroll to that cell.
        return indexOf(item);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final View checkView;
        public final View placeholderView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            checkView = itemView.findViewById(R.id.checkView);
            placeholderView = itemView.findViewById(R.id.placeholderView);
        }

        public void setWidth(int width) {
            // A cell not yet attached may have no layout params. New ones get the given width and
            // wrap_content height; existing params keep their height.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = width;
            itemView.setLayoutParams(lp);
        }

        public void setHeight(int height) {
            // Same as setWidth with the dimensions swapped: new params wrap their width, and
            // existing ones keep it.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            }
            lp.height = height;
            itemView.setLayoutParams(lp);
        }
    }
}

/*
 * Lists mask shapes as PathDrawable previews in fixed-size cells, with a placeholder bitmap drawn
 * inside each shape path. The placeholder bitmap is loaded from resources on construction or
 * attach and recycled on detach. A selected item gets its fill drawn above the placeholder and a
 * visible check mark.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.drawable.PathDrawable;
import com.obdedex.com.editor.util.BaseListAdapter;
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.util.BitmapUtils;

public class MaskShapeAdapter extends BaseListAdapter<MaskShapeData> {

    public static final String TAG = "ShapeListAdapter";

    /**
     * One bitmap shared by every PathDrawable this adapter binds; it may be null between detach
     * and the next attach.
     */
    private Bitmap placeholderBitmap;

    public MaskShapeAdapter(Context context, int width, int height) {
        super(context, width, height);
        // Every new adapter loads its own placeholder here. It is loaded again on attach after a detach.
        if (placeholderBitmap == null) {
            AppState appState = AppState.getInstance();
            Context appContext = appState.getAppContext();
            placeholderBitmap = BitmapUtils.loadBitmapFromResource(appContext, R.drawable.ic_image_preview);
        }
    }

    @NonNull
    @Override
    protected View createItemView(ViewGroup parent) {
        return View.inflate(parent.getContext(), R.layout.view_photo_frame_item, null);
    }

    @Override
    @NonNull
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        // Item background and padding are removed and the image fills the fixed-size cell, so the
        // shape preview covers the whole item.
        ItemViewHolder holder = super.createViewHolder(parent);
        holder.itemView.setBackground(null);
        holder.itemView.setPadding(0, 0, 0, 0);
        holder.setWidth(width);
        holder.setHeight(height);
        holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.setBackground(null);
        // The check view has no background, so only its own image shows when it is made visible.
        holder.checkView.setBackground(null);

        return holder;
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, MaskShapeData item) {
        // A recycled holder keeps its PathDrawable and gets the new path and current placeholder.
        // Fill color is set only when the drawable is first created.
        Drawable current = holder.imageView.getDrawable();
        PathDrawable drawable;
        if (current instanceof PathDrawable) {
            drawable = (PathDrawable) current;
            drawable.setPath(item.getPath());
            drawable.setBitmap(placeholderBitmap);
        } else {
            drawable = new PathDrawable(item.getPath());
            drawable.setFillColor(ResourcesCompat.getColor(holder.imageView.getResources(), R.color
                    .res_selected_mask_color, null));
            drawable.setBitmap(placeholderBitmap);
            holder.imageView.setImageDrawable(drawable);
        }
        // The selected shape gets its fill color drawn above the placeholder; unselected shapes
        // are drawn without the fill on top.
        if (isSelected(item)) {
            drawable.setFillAbove(true);
        } else {
            drawable.setFillAbove(false);
        }

    }

    @Override
    protected void updateSelection(MaskShapeData item, ItemViewHolder holder) {
        // The check mark is hidden with GONE rather than INVISIBLE for unselected items.
        if (isSelected(item)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Restores the placeholder recycled by a previous detach before items are bound again.
        if (placeholderBitmap == null) {
            placeholderBitmap = BitmapUtils.loadBitmapFromResource(
                    AppState.getInstance().getAppContext(), R.drawable.ic_image_preview);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Recycles the bitmap handed to every PathDrawable this adapter made. It is loaded
        // again on the next attach.
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
    }
}

/*
 * Lists mask shapes as PathDrawables, each drawing its shape's path over one shared preview
 * bitmap. Binding reuses a holder's existing PathDrawable when it has one, and selection both
 * moves the drawable's colour layer to the top and shows the pick icon. The preview bitmap follows
 * the RecyclerView attachment: it is loaded at construction and on attach when missing, and
 * recycled on detach.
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
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.editor.util.ResListAdapter;
import com.obdedex.com.util.BitmapUtils;

/**
 * 形状列表的数据适配器
 */

public class ShapeListAdapter extends ResListAdapter<MaskShapeData> {
    public static final String TAG = "ShapeListAdapter";

    /**
     * A single placeholder preview shared by every PathDrawable. After onDetachedFromRecyclerView
     * it is recycled and null until the next onAttachedToRecyclerView.
     */
    private Bitmap mPreviewBitmap;

    public ShapeListAdapter(Context context, int itemWidth, int itemHeight) {
        super(context, itemWidth, itemHeight);
        // Loaded here so binds can use it before any attach; onAttachedToRecyclerView loads it
        // again after a detach has recycled it.
        if (mPreviewBitmap == null) {
            AppState.getInstance();
            mPreviewBitmap = BitmapUtils.loadFromResource(AppState.getContext(), R.drawable.ic_image_preview);
        }
    }

    @NonNull
    @Override
    protected View createView(ViewGroup parent) {
        // Inflated without a parent; sizing is applied afterwards in createViewHolder.
        return View.inflate(parent.getContext(), R.layout.view_photo_frame_item, null);
    }

    @NonNull
    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        ItemViewHolder itemViewHolder = super.createViewHolder(parent);

        // Background and padding are removed so the shape fills the whole item.
        itemViewHolder.itemView.setBackground(null);
        itemViewHolder.itemView.setPadding(0,0,0,0);

        itemViewHolder.setItemWidth(mItemWidth);
        itemViewHolder.setItemHeight(mItemHeight);
        // -1 is MATCH_PARENT, letting the image view fill the item.
        itemViewHolder.mImageView.getLayoutParams().width = -1;
        itemViewHolder.mImageView.getLayoutParams().height = -1;
        itemViewHolder.mImageView.setBackground(null);
        itemViewHolder.iconPicked.setBackground(null);

        return itemViewHolder;
    }

    @Override
    public void doBindViewHolder(ItemViewHolder viewHolder, MaskShapeData data) {
        // Recycled holders keep their PathDrawable and swap its path and preview bitmap. The colour
        // is set once, when the drawable is created.
        Drawable drawable = viewHolder.mImageView.getDrawable();
        PathDrawable pathDrawable;
        if (drawable instanceof PathDrawable) {
            pathDrawable = (PathDrawable) drawable;
            pathDrawable.setPath(data.getPath());
            pathDrawable.setPreviewBitmap(mPreviewBitmap);
        } else {
            pathDrawable = new PathDrawable(data.getPath());
            pathDrawable.setColor(ResourcesCompat.getColor(viewHolder.mImageView.getResources(), R.color.res_selected_mask_color, null));
            pathDrawable.setPreviewBitmap(mPreviewBitmap);
            viewHolder.mImageView.setImageDrawable(pathDrawable);
        }

        // Set on every bind, so a reused drawable never keeps the previous item's selection.
        if (isSelected(data)) {
            pathDrawable.setDrawColorTop(true);
        } else {
            pathDrawable.setDrawColorTop(false);
        }
    }

    @Override
    protected void doBindSelected(MaskShapeData item, ItemViewHolder viewHolder) {
        // The pick icon shows only for the selected shape.
        if (isSelected(item)) {
            viewHolder.iconPicked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconPicked.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reloads the preview after a detach recycled it; holders bound from then on receive the
        // new bitmap.
        if (mPreviewBitmap == null) {
            mPreviewBitmap = BitmapUtils.loadFromResource(AppState.getContext(), R.drawable.ic_image_preview);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mPreviewBitmap != null) {
            // Recycled so its pixel memory is released while the list is detached, then set to
            // null so the next attach reloads it.
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
    }
}

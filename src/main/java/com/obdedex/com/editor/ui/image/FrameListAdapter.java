/*
 * Binds frame resources into a list whose items keep a fixed height and take a width matching each
 * frame's aspect ratio. Items with no resource id show a placeholder with their label, and the
 * others load a preview image.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ResListAdapter;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

/**
 * 相框列表的数据适配器
 */

public class FrameListAdapter extends ResListAdapter<ResourceData> {
    public FrameListAdapter(Context context, int itemWidth, int itemHeight) {
        super(context, itemWidth, itemHeight);
    }

    @Override
    @NonNull
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        ItemViewHolder itemViewHolder = super.createViewHolder(parent);
        itemViewHolder.setItemWidth(mItemWidth);
        itemViewHolder.setItemHeight(mItemHeight);
        // -1 is MATCH_PARENT, so the image fills the item on both axes.
        itemViewHolder.mImageView.getLayoutParams().width = -1;
        itemViewHolder.mImageView.getLayoutParams().height = -1;
        itemViewHolder.mImageView.setBackground(null);
        return itemViewHolder;
    }

    @Override
    protected void doBindViewHolder(ItemViewHolder itemViewHolder, ResourceData data) {
        //-- 自适应宽度
        float itemWidth = data.getIntStyle("width", 0);
        float itemHeight = data.getIntStyle("height", 0);
        // Width follows the style's aspect ratio at the fixed item height: a 300x200 frame with
        // item height 100 gets width 150. A zero or missing dimension makes the product 0 and
        // falls back to the default width.
        if (itemWidth * itemHeight > 0) {
            itemViewHolder.setItemWidth((int) (mItemHeight * itemWidth / itemHeight));
        } else {
            itemViewHolder.setItemWidth(mItemWidth);
        }
        itemViewHolder.setItemHeight(mItemHeight);
        itemViewHolder.mImageView.getLayoutParams().width = -1;
        itemViewHolder.mImageView.getLayoutParams().height = -1;

        // No resource id marks the empty choice: the image is cleared and the label shows over a
        // preview background.
        if (TextUtils.isEmpty(data.getResId())) {
            itemViewHolder.mImageView.setImageBitmap(null);
            itemViewHolder.textView.setVisibility(View.VISIBLE);
            itemViewHolder.mImageView.setBackgroundResource(R.drawable.ic_image_preview);
        } else {
            itemViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            itemViewHolder.mImageView.setBackgroundResource(0);
            itemViewHolder.textView.setVisibility(View.GONE);
            // The query asks the image server for a WebP copy; the load is sized to the default
            // item size, not the adapted width.
            ImageLoaderManager.getImageLoader(getContext()).loadImage(data.getPreview() + "?x-oss-process=image/format,webp", itemViewHolder.mImageView, mItemWidth, mItemHeight);
        }
    }

    @Override
    protected void doBindSelected(ResourceData data, ItemViewHolder viewHolder) {
        super.doBindSelected(data, viewHolder);
    }
}

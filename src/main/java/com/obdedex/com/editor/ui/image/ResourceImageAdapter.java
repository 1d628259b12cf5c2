/*
 * Adapter showing downloadable resource previews in cells of fixed height whose width follows each
 * resource's stored aspect ratio. Items without a resource id show a local placeholder instead of
 * loading a remote image.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.BaseListAdapter;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoaderFactory;

/**
 * 资源
 *
 */
public class ResourceImageAdapter extends BaseListAdapter<ResourceData> {

    @Override
    @NonNull
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        ItemViewHolder holder = super.createViewHolder(parent);
        holder.setWidth(width);
        holder.setHeight(height);
        holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.setBackground(null);
        return holder;
    }

    public ResourceImageAdapter(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected void bindViewHolder(ItemViewHolder holder, ResourceData item) {
        // Width and height come from the item's style values, 0 when absent.
        float imgWidth = item.getIntStyle("width", 0);
        float imgHeight = item.getIntStyle("height", 0);
        // Any zero dimension falls back to the default width. For style 200 by 100 and a 60px cell
        // height, the cell becomes 60 * 200 / 100 = 120px wide.
        if (imgWidth * imgHeight > 0) {
            holder.setWidth((int) (height * imgWidth / imgHeight));
        } else {
            // 直接使用默认宽度
            holder.setWidth(width);
        }
        holder.setHeight(height);
        holder.imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // An empty resource id clears any image left from a recycled holder and shows the preview
        // placeholder.
        if (TextUtils.isEmpty(item.getResId())) {
            holder.imageView.setImageBitmap(null);
            holder.placeholderView.setVisibility(View.VISIBLE);
            holder.imageView.setBackgroundResource(R.drawable.ic_image_preview);
        } else {
            // FIT_XY stretches the preview to the cell computed above, whatever the loaded image's
            // ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setBackgroundResource(0);
            holder.placeholderView.setVisibility(View.GONE);
            // A query parameter asking the image server for WebP output is appended to the preview
            // URL; the load size passed is the adapter's default width and height, not the
            // per-item width.
            ImageLoaderFactory.get(getContext()).loadImage(item.getPreview() + "?x-oss-process=image/format,webp", holder.imageView,
                    width, height);
        }

    }

    @Override
    protected void updateSelection(ResourceData item, ItemViewHolder holder) {
        super.updateSelection(item, holder);

    }

}

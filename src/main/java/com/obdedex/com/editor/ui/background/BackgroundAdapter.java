/*
 * Renders background resources as fixed-size image tiles in a RecyclerView. Each tile is inflated
 * with margins derived from the item spacing and, when both item dimensions are positive, an image
 * sized to them. Binding hands each item and one shared options object to the holder.
 * setItemSpacing must run before tiles are created, because the spacing is read only at inflation.
 * The item whose id equals BgSelectFragment.ADD_ITEM_ID is drawn as a local add icon instead of a
 * remote preview.
 */
package com.obdedex.com.editor.ui.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class BackgroundAdapter extends BaseRecyclerAdapter<ResourceData> {

    private ImageLoader.LoadOptions displayOptions;
    private int itemSpacing;

    private int itemWidth;
    private int itemHeight;
    public BackgroundAdapter(Context context) {
        super(context);
    }

    public BackgroundAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    /**
     * Returns half a dp in pixels, which createItemView subtracts from each side's margin.
     */
    public int loadMore() {
        return DensityUtil.dpToPx(getContext(), 0.5f);
    }

    protected View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_resource_background_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp  = (ViewGroup.MarginLayoutParams) lp;
            // Each side gets half the spacing minus loadMore(), so neighbours end up roughly one
            // full spacing apart. Example: spacing 20px and loadMore() of 1px give margins of 9px.
            int margin = itemSpacing / 2 - loadMore();
            mlp.rightMargin = mlp.leftMargin = mlp.bottomMargin = mlp.topMargin = margin;
        }
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        BackgroundViewHolder holder = new BackgroundViewHolder(createItemView(parent));
        // Sizes the image, not the item root. With either dimension zero, as after the
        // one-argument constructor, the layout's own size is kept.
        if (itemHeight > 0 && itemWidth > 0) {
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
        }
        return holder;
    }

    @Override
    protected void bindItem(ResourceData data, RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder h = (BackgroundViewHolder) holder;

        // One options object is created lazily and reused for every bind, and its fields are set
        // again on each call.
        if (displayOptions == null) {
            displayOptions = new ImageLoader.LoadOptions();
        }
        displayOptions.config = Bitmap.Config.RGB_565;
        displayOptions.noCache = true;

        h.bind(data, displayOptions);
    }

    static class BackgroundViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BackgroundViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void bind(ResourceData data, ImageLoader.LoadOptions displayOptions) {
            if (BgSelectFragment.ADD_ITEM_ID.equals(data.getResId())) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ic_bg_add);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The preview URL gets an image-processing query asking for WebP at quality 50.
                ImageLoaderFactory.get(itemView.getContext(), "editor").display(data.getPreview() + "?x-oss-process=image/format,webp/quality,50", imageView, displayOptions);
            }
        }
    }
}

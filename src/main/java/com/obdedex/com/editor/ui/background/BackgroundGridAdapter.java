/*
 * Tile adapter for background resources. Inflation applies margins from the item spacing, creation
 * optionally fixes the image size, and binding passes one reused options object to the holder.
 * Unlike BackgroundAdapter, every item is loaded from its remote preview and there is no add-item
 * case, so an item carrying ADD_ITEM_ID would also be requested by its preview URL. Spacing has to
 * be set before any tile is inflated, since it is only read then.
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

public class BackgroundGridAdapter extends BaseRecyclerAdapter<ResourceData> {

    private ImageLoader.LoadOptions displayOptions;
    private int itemSpacing;

    private int itemWidth;
    private int itemHeight;
    public BackgroundGridAdapter(Context context) {
        super(context);
    }

    public BackgroundGridAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    /**
     * Half a dp in pixels, subtracted from each side's margin in createItemView.
     */
    public int loadMore() {
        return DensityUtil.dpToPx(getContext(), 0.5f);
    }

    protected View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_resource_background_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp  = (ViewGroup.MarginLayoutParams) lp;
            // Example: spacing 16px and loadMore() of 1px give 7px on each side, so adjacent tiles
            // sit about 14px apart.
            int margin = itemSpacing / 2 - loadMore();
            mlp.rightMargin = mlp.leftMargin = mlp.bottomMargin = mlp.topMargin = margin;
        }
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        BackgroundGridViewHolder holder = new BackgroundGridViewHolder(createItemView(parent));
        // Both dimensions must be positive for the override to apply, and only the image view is
        // resized, not the root.
        if (itemHeight > 0 && itemWidth > 0) {
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
        }
        return holder;
    }

    @Override
    protected void bindItem(ResourceData data, RecyclerView.ViewHolder holder, int position) {
        BackgroundGridViewHolder h = (BackgroundGridViewHolder) holder;

        if (displayOptions == null) {
            displayOptions = new ImageLoader.LoadOptions();
        }
        // RGB_565 halves bitmap memory by dropping alpha. These values are set again on every bind
        // of the single shared options object.
        displayOptions.config = Bitmap.Config.RGB_565;
        displayOptions.noCache = true;

        h.bind(data, displayOptions);
    }

    static class BackgroundGridViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BackgroundGridViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void bind(ResourceData data, ImageLoader.LoadOptions displayOptions) {

            // Uses the preview URL plus a query requesting WebP at quality 50, fetched through the
            // loader named "editor".
            ImageLoaderFactory.get(itemView.getContext(), "editor").display(data.getPreview() + "?x-oss-process=image/format,webp/quality,50", imageView, displayOptions);

        }
    }
}

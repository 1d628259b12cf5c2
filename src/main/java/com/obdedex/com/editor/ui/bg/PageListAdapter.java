/*
 * Feeds a RecyclerView with page background previews. Each item is inflated from a background-item
 * layout with margins derived from the configured spacing. In createViewHolder the image is
 * optionally resized to a fixed width and height, and binding loads the resource preview into its
 * ImageView. Spacing and size are read only when holders are created, so they must be set before
 * the list first lays out. One loader Params object is shared across all binds.
 */
package com.obdedex.com.editor.ui.bg;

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
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

/**
 * 页面列表
 */
public class PageListAdapter extends BaseRecyclerAdapter<ResourceData> {
    /**
     * Created lazily on first bind and reused for every item; each bind sets RGB_565 pixels and
     * turns off the memory cache again.
     */
    private ImageLoader.Params mParams;
    private int mItemSpacing;
    private int mImageWidth;
    private int mImageHeight;

    public PageListAdapter(Context context) {
        super(context);
    }

    /**
     * Width and height fix the item's image size only when both are greater than zero; the
     * one-argument constructor leaves them at 0, so the layout's own size is kept.
     */
    public PageListAdapter(Context context, int width, int height) {
        super(context);
        mImageWidth = width;
        mImageHeight = height;
    }


    public void setItemSpacing(int spacing){
        mItemSpacing = spacing;
    }

    /**
     * Half a dip converted to pixels, subtracted from each margin in newView.
     */
    public int getItemPadding() {
        return ValueUtil.dip2px(getContext(), 0.5f);
    }

    protected View newView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_resource_background_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // Each side gets half the spacing, so two neighbours together make up the full gap,
            // less the item padding; for example, spacing 20 px on a device where 0.5 dp is 1 px
            // gives 9 px per side.
            int padding = mItemSpacing/2 - getItemPadding();
            mlp.rightMargin = padding;
            mlp.leftMargin = padding;
            mlp.bottomMargin = padding;
            mlp.topMargin = padding;
        }
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ItemViewHolder itemViewHolder = new ItemViewHolder(newView(parent));
        if(mImageHeight > 0 && mImageWidth > 0){
            itemViewHolder.mImageView.getLayoutParams().width = mImageWidth;
            itemViewHolder.mImageView.getLayoutParams().height = mImageHeight;
        }
        return itemViewHolder;
    }

    @Override
    protected void onBindData(ResourceData resource, RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        if (mParams == null) {
            mParams = new ImageLoader.Params();
        }
        mParams.pixelConfig = Bitmap.Config.RGB_565;
        mParams.disableMemCache = true;

        vh.setupData(resource, mParams);
    }

    /**
     * Image
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        /**
         * Asks the shared "editor" loader for the preview URL, with a query appended that requests
         * WebP format at quality 50 from the image host.
         */
        public void setupData(ResourceData data, ImageLoader.Params params) {
            ImageLoaderManager.getImageLoader(itemView.getContext(), "editor")
                    .loadImage(data.getPreview() + "?x-oss-process=image/format,webp/quality,50",
                            mImageView, params);
        }
    }
}

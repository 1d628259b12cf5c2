/*
 * Grid adapter for background resources. Each cell is inflated from the background item layout
 * with equal margins derived from the item spacing, and its image can be forced to a fixed size.
 * Each cell is then bound either to a local add icon or to a remotely loaded preview. One
 * ImageLoader.Params is created on the first bind and shared by every cell.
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
 * 背景列表适配器
 */
public class BgListAdapter extends BaseRecyclerAdapter<ResourceData> {
    /**
     * Fixed image size in pixels. It is applied only when both width and height are positive;
     * otherwise the item layout's size stays.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mItemSpacing = 0;
    private ImageLoader.Params mParams;

    public BgListAdapter(Context context) {
        super(context);
    }

    public BgListAdapter(Context context, int width, int height) {
        super(context);
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setItemSpacing(int spacing) {
        mItemSpacing = spacing;
    }

    public int getItemPadding() {
        return ValueUtil.dip2px(getContext(), 0.5f);
    }

    protected View newView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_resource_background_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // Half the spacing minus the 0.5 dp item padding, used on all four sides. E.g. spacing
            // 30 px with a padding that works out to 2 px gives 13 px per side, so adjacent cells
            // sit 26 px apart.
            int p = mItemSpacing/2 - getItemPadding();

            mlp.leftMargin = p;
            mlp.rightMargin = p;
            mlp.topMargin = p;
            mlp.bottomMargin = p;
        }
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ItemViewHolder h = new ItemViewHolder(newView(parent));
        if(mImageHeight > 0 && mImageWidth > 0) {
            h.mImageView.getLayoutParams().width = mImageWidth;
            h.mImageView.getLayoutParams().height = mImageHeight;
        }

        return h;
    }

    @Override
    protected void onBindData(final ResourceData model, RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;

        // Created lazily and reused for every bind; the fields below are set again each time.
        if (mParams == null) {
            mParams = new ImageLoader.Params();
        }
        // RGB_565 drops alpha and uses 2 bytes per pixel, and the memory cache is turned off for
        // these previews.
        mParams.pixelConfig = Bitmap.Config.RGB_565;
        mParams.disableMemCache = true;
        vh.setupData(model, mParams);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void setupData(final ResourceData model, ImageLoader.Params params) {
            // The "ID_ADD" placeholder shows the bundled add icon, centred, instead of loading a
            // preview.
            if ("ID_ADD".equals(model.getResId())) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mImageView.setImageResource(R.drawable.ic_bg_add);
            } else {
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The query suffix asks the image service for a WebP copy of the preview at
                // quality 50; FIT_XY stretches it to fill the cell.
                ImageLoaderManager.getImageLoader(itemView.getContext(), "editor")
                        .loadImage(model.getPreview() + "?x-oss-process=image/format,webp/quality,50", mImageView, params);
            }
        }
    }
}

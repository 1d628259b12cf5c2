/*
 * Feeds a RecyclerView of brush choices, each shown in an ImageView inside a resource item layout.
 * In color mode every item uses the same brush drawable tinted with the resource's color;
 * otherwise the resource preview image is loaded through the shared "editor" loader. When both
 * item width and height are positive, they are forced onto the ImageView as each holder is
 * created.
 */
package com.obdedex.com.editor.ui.brush;

import android.content.Context;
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

public class BrushListAdapter extends BaseRecyclerAdapter<ResourceData> {
    private ImageLoader.Params mParams;
    private int mItemSpacing;
    private int mItemWidth;
    private int mItemHeight;
    private int mShadowRadius;
    private float mBorderRadius;
    /**
     * Chosen at construction; it decides both holder setup and binding.
     */
    private boolean mIsColor;//颜色

    public BrushListAdapter(Context context, int width, int height) {
        super(context);
        init();
        mItemWidth = width;
        mItemHeight = height;
    }

    /**
     * Converts the 6 dp shadow radius and the 5 dp corner radius to pixels; every constructor
     * calls it.
     */
    protected void init(){
        mShadowRadius = ValueUtil.dip2px(getContext(),6);
        mBorderRadius = ValueUtil.dip2px(getContext(),5);
    }

    public BrushListAdapter(Context context, int width, int height, boolean isColor) {
        super(context);
        mIsColor = isColor;
        init();
        mItemWidth = width;
        mItemHeight = height;
    }

    public BrushListAdapter(Context context) {
        super(context);
        init();
    }

    //有内容的padding值
    public int getItemPadding() {
        // Shadow radius plus 2 px, e.g. 12 + 2 = 14 px on a device where 1 dp is 2 px.
        return mShadowRadius + 2;
    }

    protected View newView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_resource_item,  parent, false);
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ImageViewHolder viewHolder = new ImageViewHolder(newView(parent), mItemWidth, mItemHeight);
        ImageView imageView = viewHolder.imageView;
        // Color items get the brush drawable once here, and binding only changes its tint; image
        // items drop their padding so the preview can fill the view.
        if(mIsColor){
            imageView.setImageResource(R.drawable.ic_brush_color);
        }else{
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        return viewHolder;
    }

    @Override
    protected void onBindData(ResourceData model, RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        ImageView imageView = vh.imageView;
        bindItem(imageView, model);
    }

    protected void bindItem(ImageView imageView, ResourceData item) {
        // Set on every bind, so the MATRIX scale type chosen for image items in createViewHolder
        // is replaced before any preview shows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mIsColor) {
            //设置预览颜色
            imageView.setColorFilter(item.getColor());
        } else {
            //显示预览图片
            if (mParams == null) {
                // Shared Params, created on first bind and reused; memory caching is turned off
                // for every load.
                mParams = new ImageLoader.Params();
            }
            mParams.disableMemCache = true;
            ImageLoaderManager.getImageLoader(getContext(), "editor")
                    .loadImage(item.getPreview(),
                            imageView, mParams);
        }
    }

    public void setItemSpacing(int spacing) {
        mItemSpacing = spacing;
    }

    /**
     * Image
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        //因为是矩形，所以分为两个边

        public ImageViewHolder(View itemView, int width, int height) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // Both sizes must be positive; otherwise the layout's own size is kept, as with the
            // context-only constructor.
            if (width > 0 && height > 0) {
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }

        }


    }
}

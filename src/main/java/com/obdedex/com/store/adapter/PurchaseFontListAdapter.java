/*
 * Recycler adapter that shows each ResourceData as a preview image at a width and height given to
 * the constructor. createViewHolder only inflates the purchase item layout. bindItem sizes the
 * icon, fills one shared ImageLoader.Params with an 8 dp corner radius and the size limits, and
 * loads the webp preview through the "editor" loader.
 */
package com.obdedex.com.store.adapter;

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

public class PurchaseFontListAdapter extends BaseRecyclerAdapter<ResourceData> {

    private ImageLoader.Params mConfig;
    private int mImageWidth, mImageHeight;
    Context mContext;


    private int mGap;

    public PurchaseFontListAdapter(Context context, int imageWidth, int imageHeight) {
        super(context);
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.purchase_font_list_view_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    protected void bindItem(@NonNull ResourceData resourceData, @NonNull RecyclerView.ViewHolder vh, int pos) {

        MyViewHolder holder = (MyViewHolder) vh;
        // Created once on the first bind, with the corner radius set only here.
        if (mConfig == null) {
            mConfig = new ImageLoader.Params();
            mConfig.cornerRadius = ValueUtil.dip2px(8);
        }

        // Applied on every bind so that recycled views also get the constructor's size.
        ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
        params.height=mImageHeight;
        params.width=mImageWidth;
        // These are reassigned on each bind of the shared Params object. They always hold the same
        // values, because the two size fields are set only in the constructor.
        mConfig.maxHeight=mImageHeight;
        mConfig.maxWidth=mImageWidth;
        //加载图片
        ImageLoader editorLoader = ImageLoaderManager.getImageLoader(getContext(), "editor");
        editorLoader.loadImage(resourceData.getPreview()+"?x-oss-process=image/format,webp", holder.icon, mConfig);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    /**
     * Tags the view with itself and caches the image_view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            view.setTag(this);
            icon = (ImageView) view.findViewById(R.id.image_view);
        }
    }

}

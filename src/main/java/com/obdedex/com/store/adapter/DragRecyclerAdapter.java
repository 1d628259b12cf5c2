/*
 * Recycler adapter that shows each ResourceData as a single preview image, at a pixel size fixed
 * by the constructor. Views come from the overridden onCreateViewHolder, not from
 * createViewHolder. bindItem resizes the icon and lazily builds one ImageLoader.Params that every
 * bind shares. It then asks the "editor" image loader to fetch the preview URL with a webp format
 * query appended.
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

public class DragRecyclerAdapter  extends BaseRecyclerAdapter<ResourceData> {

    private int mImageWidth,mImageHeight;

    Context mContext;
    private ImageLoader.Params mImageParams;

    public DragRecyclerAdapter(Context context, int imageWidth, int imageHeight) {
        super(context);
        mContext=context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_font_list_view_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }



    // 视图由 onCreateViewHolder 创建，此处不使用
    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindItem(@NonNull ResourceData resourceData, @NonNull RecyclerView.ViewHolder vh, int pos) {
        MyViewHolder holder=(MyViewHolder)vh;
        // The size is reapplied on every bind, so a recycled view always matches the constructor's
        // width and height.
        holder.icon.getLayoutParams().width=mImageWidth;
        holder.icon.getLayoutParams().height=mImageHeight;
        // Built once on the first bind and then reused. This works because mImageWidth and
        // mImageHeight never change after construction.
        if(mImageParams==null){
            mImageParams=new ImageLoader.Params();
            mImageParams.maxWidth=mImageWidth;
            mImageParams.maxHeight=mImageHeight;
            mImageParams.cornerRadius= ValueUtil.dip2px(8);
        }

        //加载
        ImageLoaderManager.getImageLoader(mContext,"editor").loadImage(resourceData.getPreview()+"?x-oss-process=image/format,webp",holder.icon,mImageParams);

        // FIT_XY stretches the loaded preview to fill the fixed icon box, whatever its aspect
        // ratio.
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Holds only the image_view found in the inflated item layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }

}

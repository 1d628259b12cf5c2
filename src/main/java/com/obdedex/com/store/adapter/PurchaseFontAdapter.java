/*
 * Adapter that shows purchased font previews as images of a size given by the caller. Its
 * onCreateViewHolder calls createHolder directly to build an ImageViewHolder. bindItem sizes each
 * image view and loads the preview with shared rounded-corner options, which are created on the
 * first bind.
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
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class PurchaseFontAdapter extends BaseRecyclerAdapter<ResourceData> {
    private ImageLoader.LoadOptions options;

    private int itemHeight;
    private int itemWidth;
    private Context context;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent,viewType);
    }

    /**
     * Width and height are applied to every item's image view and to every image request.
     */
    public PurchaseFontAdapter(Context context, int width, int height) {
        super(context);
        this.context = context;
        itemWidth = width;
        itemHeight = height;
    }

    public  ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context rather than the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_font_list_view_item, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        //输出视图
        return viewHolder;
    }
    @Override
    protected void bindItem(ResourceData data, RecyclerView.ViewHolder holder0, int position) {
        ImageViewHolder holder = (ImageViewHolder) holder0;
        // The size is applied on every bind rather than when the holder is created.
        holder.image.getLayoutParams().width = itemWidth;
        holder.image.getLayoutParams().height= itemHeight;
        // Options are built once from the constructor size, so all items share them.
        if (options == null) {
            options = new ImageLoader.LoadOptions();
            options.width = itemWidth;
            options.height = itemHeight;
            //设置圆角
            options.cornerRadius = EditorDateUtil.DensityUtil.dp2px(8);
        }

        // Appends a query asking for the WebP form of the preview.
        ImageLoaderFactory.get(context, "editor").display(data.getPreview() + "?x-oss-process=image/format,webp", holder.image, options);
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }
    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView  image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}

/*
 * Shows a grid of brush resources, each in a view_resource_item cell. createViewHolder builds a
 * BrushViewHolder sized to the width and height given to the constructor, and bindItem passes each
 * ResourceData to bindImage. In color mode every cell shows the same brush drawable tinted with
 * the item's color. Otherwise the item's preview is loaded through the "editor" image loader.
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
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class BrushAdapter extends BaseRecyclerAdapter<ResourceData> {

    /**
     * Created on the first non-color bind and reused for every later bind, with noCache set again
     * each time.
     */
    private ImageLoader.LoadOptions imageOptions;

    private float verticalPadding;
    private int horizontalPadding;
    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private boolean colorMode;

    /**
     * Converts the fixed paddings from dp to pixels; every constructor calls it right after super.
     */
    protected void loadMore(){
        horizontalPadding = DensityUtil.dpToPx(getContext(), 6);
        verticalPadding = DensityUtil.dpToPx(getContext(), 5);
    }

    public BrushAdapter(Context context, int width, int height){
        super(context);
        this.loadMore();
        itemWidth = width;
        itemHeight = height;
    }

    public BrushAdapter(Context context, int width, int height, boolean colorMode) {
        super(context);
        this.colorMode = colorMode;
        this.loadMore();
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * Without sizes, itemWidth and itemHeight stay 0, and BrushViewHolder leaves the image at the
     * layout's size.
     */
    public BrushAdapter(Context context) {
        super(context);
        this.loadMore();
    }

    /**
     * Horizontal padding plus 2 px; BrushSelectActivity subtracts this from the spacing to work
     * out the list's side padding.
     */
    public int getItemPadding() {
        return horizontalPadding + 2;
    }

    protected View inflateItem(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_resource_item, parent, false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        BrushViewHolder holder = new BrushViewHolder(inflateItem(parent), itemWidth, itemHeight);
        ImageView imageView = holder.imageView;
        // Color cells get the brush drawable once here, and bindImage then only changes its color
        // filter.
        if (colorMode) {
            imageView.setImageResource(R.drawable.ic_brush_color);
        } else {
            // Non-color cells drop the layout's padding so the loaded preview fills the view.
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);

        }
        return holder;
    }

    @Override
    protected void bindItem(ResourceData item, RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createViewHolder, which creates BrushViewHolder for every cell.
        bindImage(((BrushViewHolder) holder).imageView, item);
    }

    protected void bindImage(ImageView imageView, ResourceData resourceData) {
        // Set on every bind, so it replaces the scale type chosen in createViewHolder once a cell
        // is bound.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (colorMode) {
            imageView.setColorFilter(resourceData.getColor());
        } else {
            if (imageOptions == null) {
                imageOptions = new ImageLoader.LoadOptions();
            }
            imageOptions.noCache = true;
            ImageLoaderFactory.get(getContext(),"editor").display(resourceData.getPreview(), imageView, imageOptions);
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    static class BrushViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BrushViewHolder(View itemView, int width, int height) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            View target = imageView;
            // Every item image gets the fixed pixel size passed to the adapter, if one was passed.
            if (width > 0 && height > 0) {
                target.getLayoutParams().width = width;
                target.getLayoutParams().height = height;
            }
        }
    }

}

/*
 * Lists a page's snapshot slices vertically in a RecyclerView, each stretched to the screen width.
 * The constructor precomputes each slice's height in page units: every slice is pageWidth tall
 * except the last, which takes what remains of pageHeight. onBindViewHolder scales that height to
 * the screen width and loads the image with the memory cache turned off.
 */
package com.obdedex.com.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.util.ImageLoader;

import java.util.List;

public class ProjectPreviewAdapter extends BaseRecyclerAdapter<String> {

    private int mPageWidth, mPageHeight, mScreenWidth;
    private int[] mImageHeights;

    /**
     * setData has to run before the loop because getImageHeight compares against getItemCount;
     * with a null list no heights are computed.
     */
    public ProjectPreviewAdapter(Context context, int screenWidth, List<String> snapshots, int pageWidth, int pageHeight) {
        super(context);
        mScreenWidth = screenWidth;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        setData(snapshots);
        if (snapshots != null) {
            mImageHeights = new int[snapshots.size()];
            for (int i = 0; i < snapshots.size(); ++i) {
                mImageHeights[i] = getImageHeight(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // FIT_XY and zeroed margins let the image fill exactly the size set in onBindViewHolder.
        View view = LayoutInflater.from(((ViewGroup)parent).getContext()).inflate(R.layout.image_view, parent, false);
        ImageView imageView =  (ImageView)view;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).rightMargin = 0;
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).leftMargin = 0;
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin = 0;
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new ImageViewHolder(view);
    }

    private int getImageHeight(int position) {
        // Example: pageWidth 100, pageHeight 250 and three snapshots give heights of 100, 100 and
        // 50.
        return position == getItemCount() - 1 ? mPageHeight - position * mPageWidth : mPageWidth;
    }

    /**
     * Binding is done in onBindViewHolder, so this stays empty.
     */
    @Override
    protected void onBindData(String model, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String path = getItem(position);
        if (path != null && holder instanceof ImageViewHolder) {
            int pageHeight = mImageHeights[position];
            ImageView imageView = ((ImageViewHolder)holder).imageView;
            imageView.getLayoutParams().width = mScreenWidth;
            // The float divisor keeps the ratio exact: screen width 1080, slice height 50 and
            // pageWidth 100 give 540 pixels.
            imageView.getLayoutParams().height = (int) (mScreenWidth * pageHeight / ((float)mPageWidth));
            ImageLoader.Config config = new ImageLoader.Config();
            config.disableMemCache = true;
            AppState.getInstance().getDefaultImageLoader().loadImage(path, imageView, config);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list is unchanged.
        return position;
    }
}

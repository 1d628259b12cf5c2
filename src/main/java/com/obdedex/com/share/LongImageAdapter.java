/*
 * Shows a long image that has been cut into slices as a vertical list of full-width image views,
 * one slice per item. The constructor works out each slice's height in page units: every slice is
 * one page width tall except the last, which takes whatever height is left. When a row is bound,
 * that height is scaled to the screen width and the slice is loaded into it with the app's default
 * image loader.
 */
package com.obdedex.com.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.util.imageloader.ImageLoader;

import java.util.List;

/**
 * 长图分享Adapter
 */
public class LongImageAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Width in pixels that every slice is drawn at; slice heights are scaled to it in proportion.
     */
    private int mScreenWidth;
    private int mPageWidth;
    private int mPageHeight;
    /**
     * Slice heights in page units, one per snapshot, computed once in the constructor and read by
     * position when binding.
     */
    private int[] mImageHeights;

    public LongImageAdapter(Context context, int screenWidth, List<String> snapshots, int modelPageWidth, int modelPageHeight) {
        super(context);
        mScreenWidth = screenWidth;

        mPageWidth = modelPageWidth;
        mPageHeight = modelPageHeight;

        // Data is set before the heights are computed because getImageHeight compares the position
        // against getItemCount to find the last slice.
        setData(snapshots);

        if(snapshots != null) {
            mImageHeights = new int[snapshots.size()];
            for (int i = 0; i < snapshots.size(); i++) {
                mImageHeights[i] = getImageHeight(i);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        ImageView v = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_view, parent, false);

        // FIT_XY stretches the bitmap to exactly the width and height set at bind time, so the
        // slices join with no gaps.
        v.setScaleType(ImageView.ScaleType.FIT_XY);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        // -1 is MATCH_PARENT, so the view spans the list's width before bind sets it to the screen
        // width.
        lp.width = -1;
        return new AbsPreviewAdapter.ImageViewHolder(v);
    }

    // 每张切片高度等于页宽,最后一张为剩余高度
    private int getImageHeight(int position) {
        // With a page width of 750, a page height of 2000 and three slices, this gives 750, 750
        // and 2000 - 1500 = 500.
        return position == getItemCount() - 1 ? mPageHeight - (mPageWidth * position) : mPageWidth;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String imagePath = getItem(position);
        if (imagePath == null) {
            return;
        }

        if (holder instanceof AbsPreviewAdapter.ImageViewHolder) {

            AbsPreviewAdapter.ImageViewHolder imageHolder = (AbsPreviewAdapter.ImageViewHolder) holder;
            ImageView imageView = imageHolder.imageView;

            int imageHeight = mImageHeights[position];
            imageView.getLayoutParams().width = mScreenWidth;
            // The product is taken in ints and then divided as a float: with a screen width of
            // 1080 and a page width of 750, a 750 slice becomes 1080 px tall and the last slice of
            // 500 becomes 720 px.
            imageView.getLayoutParams().height = (int) (mScreenWidth * imageHeight / (float) mPageWidth);

            ImageLoader.Params options = new ImageLoader.Params();

            ImageLoader imageLoader = AppState.getInstance().getDefaultImageLoader();
            imageLoader.loadImage(imagePath, imageView, options);
        }
    }

    /**
     * Left empty because all binding is done in onBindViewHolder.
     */
    @Override
    protected void onBindData(String model, RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public long getItemId(int position) {
        // The item id is the position, so ids are stable only while the list is not reordered.
        return position;
    }
}

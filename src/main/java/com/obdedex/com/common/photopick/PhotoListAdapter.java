/*
 * Binds a RecyclerView of square photo thumbnails, one item per path string. The special path
 * "camera" shows a camera tile instead of a picture. Item views are sized when inflated, and
 * thumbnails are requested from the image cache at that same size.
 */
package com.obdedex.com.common.photopick;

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
import com.obdedex.com.editor.util.DensityUtil;

public class PhotoListAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Thumbnail edge in pixels (70 dp), used as the item's width and height and as the decode size
     * passed to the image cache.
     */
    private final int thumbSize;

    public PhotoListAdapter(Context context) {
        super(context);
        thumbSize = DensityUtil.dpToPx(getContext(), 70);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = inflateItemView(parent);
        return new PhotoViewHolder(view);
    }

    private View inflateItemView(ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_photo_list_item, parent, false);

        // Width and height are both forced to the thumbnail size, overriding the layout file. The
        // margin cast works because RecyclerView's layout params extend MarginLayoutParams.
        view.getLayoutParams().width = view.getLayoutParams().height = thumbSize;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = lp.rightMargin = DensityUtil.dpToPx(5);
        return view;
    }

    @Override
    protected void bindItem(String path, RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        bindPhoto(viewHolder, path);
    }

    protected void bindPhoto(PhotoViewHolder viewHolder, String path) {

        ImageView imageView = viewHolder.imageView;
        // Only the exact string "camera" selects the camera tile; every other string is loaded as
        // an image path and center-cropped.
        if (!"camera".equals(path)) {
            AppState.getInstance().getImageCache().display(path, imageView, thumbSize, thumbSize);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.cameraView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Setting the icon also replaces any thumbnail a recycled holder still shows, before
            // the image view is hidden.
            imageView.setImageResource(R.drawable.ic_camera);
            imageView.setVisibility(View.GONE);
            viewHolder.cameraView.setVisibility(View.VISIBLE);
        }
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View cameraView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            cameraView = itemView.findViewById(R.id.camera_view);
            // Hidden by default; bindPhoto sets it for each item.
            cameraView.setVisibility(View.GONE);
        }
    }
}

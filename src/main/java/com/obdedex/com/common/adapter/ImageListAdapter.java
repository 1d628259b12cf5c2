/*
 * Shows a list or grid of images, each cell sized mImageWidth by mImageHeight plus padding on both
 * sides, from a list whose items' toString gives an image path or URL. getView reuses or inflates
 * a cell and lets bindItem handle special items first. Otherwise it shows the photo at child 0,
 * shows the pick marker at child 1 only when the item equals the selected one, and shows the
 * camera view instead for CAMERA items. setData and setSelectedData redraw the attached view.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;

import java.util.List;

/**
 * 图片列表适配器基类
 */
public class ImageListAdapter<T> extends BaseAdapter {

    /**
     * Items whose toString equals this value are drawn as the camera cell instead of a photo.
     */
    public static final String CAMERA = "camera";

    List<T> mDatas;
    Context mContext;
    protected int mImageWidth;
    protected int mImageHeight;
    private T mSelectedData;

    public ImageListAdapter(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        init();
    }

    public ImageListAdapter(Context context) {
        mContext = context;
        // Three cells per screen width, e.g. a 1080-pixel-wide display gives 360-pixel cells.
        mImageWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        init();
    }

    public ImageListAdapter(Context context, int imageWidth) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageWidth;
        init();
    }

    public int getItemPadding() {
        return 0;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Each constructor calls this last, after the size fields are set, so overrides can read them.
     */
    protected void init() {
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, including every position when the list is empty or null, give
        // null instead of throwing.
        return position >= 0 && position <= getCount() - 1 ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
            // Only new cells get these params; recycled cells keep theirs. Padding counts on both
            // sides, e.g. width 360 with padding 10 gives 380.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth + getItemPadding() * 2, mImageHeight + getItemPadding() * 2));
        }
        if (convertView instanceof ViewGroup) {
            ViewGroup containerView = (ViewGroup) convertView;
            T data = getItem(position);
            // A true result means the subclass has fully drawn the cell, so the default photo,
            // pick and camera binding is skipped.
            if (!bindItem(containerView, data)) {
                ImageView photoView = getImageView(containerView);
                View pickView = getPickImage(containerView);
                if (pickView != null) {
                    pickView.setVisibility(isSelected(data) ? View.VISIBLE : View.GONE);
                }
                photoView.getLayoutParams().height = mImageHeight;
                photoView.getLayoutParams().width = mImageWidth;
                // The camera view is hidden or shown on every bind because a recycled cell may
                // last have held the other kind of item.
                if (!CAMERA.equals(data.toString())) {
                    containerView.findViewById(R.id.camera_view).setVisibility(View.GONE);
                    bindImage(photoView, data);
                    photoView.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.INVISIBLE);
                    containerView.findViewById(R.id.camera_view).setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    protected boolean isSelected(T data) {
        return data.equals(getSelectedData());
    }

    protected View getPickImage(ViewGroup containerView) {
        return containerView.getChildAt(1);
    }

    @NonNull
    protected ImageView getImageView(ViewGroup containerView) {
        return (ImageView) containerView.getChildAt(0);
    }

    protected View newView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.view_photo_list_item, parent, false);
    }

    protected void bindImage(ImageView photoView, T data) {
        String imageSource = data.toString();
        if (imageSource.startsWith("/")) {
            imageSource = "file://" + imageSource;
        }
        AppState.getInstance().getDefaultImageLoader().loadImage(imageSource, photoView, mImageWidth, mImageHeight);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setBackground(null);
    }


    /**
     * 绑定条目。仅处理特殊条目（非普通图片条目）
     *
     * @param itemView
     * @param data
     * @return 是否是特殊条目或 异常条目
     */
    protected boolean bindItem(View itemView, T data) {
        return false;
    }

    public void setData(List<T> images) {
        mDatas = images;
        notifyDataSetChanged();
    }

    /**
     * The first call makes the given list itself the backing list, so later calls append into the
     * caller's list. This method does not call notifyDataSetChanged.
     */
    public void addData(List<T> datas) {
        if (mDatas == null) {
            mDatas = datas;
        } else {
            mDatas.addAll(datas);
        }
    }

    public T getSelectedData() {
        return mSelectedData;
    }

    /**
     * The redraw moves the pick marker to the cell whose item equals the new value.
     */
    public void setSelectedData(T selectedData) {
        mSelectedData = selectedData;
        notifyDataSetChanged();
    }

}

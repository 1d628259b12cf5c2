/*
 * Binds a list of ResourceData font entries to grid cells, picking one of two item layouts and
 * image sources by whether the `from` string equals "editor". getView recycles cells through a
 * GridViewHolder stored in each cell's tag. The holder's setup ties it to its current
 * ResourceData, derives a download state from the font file on disk, and subscribes to
 * download-progress callbacks while the font is downloading or downloaded. A click on the button's
 * parent is routed to the adapter's onClick, which reads the holder from the tag and passes its
 * ResourceData to the registered OnDownLoadClickListener, and a cell leaving the window drops its
 * progress subscription.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 所有字体GridView的适配器
 */
public class FontListAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Starts as an empty list so counting works when the constructor gets null; a non-null list
     * passed in is kept by reference, so setData's clear and addAll change the caller's list too.
     */
    private List<ResourceData> mList = new ArrayList<>();
    /**
     * Compared with "editor" in getView, where that value selects the editor layout, hides the
     * name and loads the simpleview image; any other value, null included, takes the detail layout
     * and rounded preview path.
     */
    private String mFrom;
    private Context mContext;
    private OnDownLoadClickListener mOnDownLoadClickListener;

    protected LayoutInflater mLayoutInflater;
    /**
     * Options with an 8dp corner radius, used only for non-editor preview images.
     */
    private ImageLoader.Params mParams;

    public FontListAdapter(Context context, List<ResourceData> list, String from){
        if(list != null){
            mList = list;
        }
        mFrom = from;
        mContext = context;

        mParams = new ImageLoader.Params();
        mParams.cornerRadius = ValueUtil.dip2px(8);
    }

    public List<ResourceData> getList(){
        return mList;
    }

    /**
     * Empty or null input clears the current list in place; otherwise the contents are copied into
     * it, and the grid is refreshed in either case.
     */
    public void setData(List<ResourceData> data) {
        if (data == null || data.size() == 0) {
            if(mList != null) {
                mList.clear();
            }
        } else {
            if (mList == null) {
                mList = data;
            } else {
                mList.clear();
                mList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return  mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLayoutInflater = LayoutInflater.from(mContext);
        GridViewHolder viewHolder = null;

        // A fresh cell gets its layout from mFrom and a holder stored in its tag, so recycled
        // cells skip the view lookups.
        if(convertView == null) {
            if(TextUtils.equals("editor", mFrom)){
                convertView = mLayoutInflater.inflate(R.layout.editor_font_item_view, parent, false);
            }else{
                convertView = mLayoutInflater.inflate(R.layout.detail_list_view_item, parent, false);
            }

            viewHolder = new GridViewHolder(convertView, this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        ResourceData fontModel = mList.get(position);

        viewHolder.mName.setText(fontModel.getName());

        if(TextUtils.equals("editor", mFrom)){
            viewHolder.mName.setVisibility(View.GONE);
        }else{
            viewHolder.mName.setVisibility(View.VISIBLE);
        }

        if(TextUtils.equals("editor", mFrom)){
            ImageLoaderManager.getImageLoader(mContext).loadImage(fontModel.getSimpleview(), viewHolder.mImageView);
        }else{
            ImageLoaderManager.getImageLoader(mContext).loadImage(fontModel.getPreview(), viewHolder.mImageView, mParams);
        }

        // Integer truncation from cents: 1999 becomes 19, and 99 becomes 0, so any price under 100
        // takes the free label and download text here.
        int price = (int)(fontModel.getPrice() / 100);// 把分的价格转成元的整数
        if (price > 0) {
            // The "%.00f" pattern prints no decimals, so 19 shows as "¥19".
            viewHolder.mPrice.setText(String.format(Locale.ENGLISH, "¥%.00f", (float) price));
        } else {
            //免费
            viewHolder.mPrice.setText(R.string.text_free);
        }

        if (fontModel.getBuyed() || price == 0) {
            viewHolder.mButton.setText(R.string.text_font_download);
        } else {
            viewHolder.mButton.setText(R.string.text_label_buy);
        }

        // setup runs last, so its button text replaces the text set above; for unbought items it
        // tests the raw price rather than the truncated value.
        viewHolder.setup(fontModel);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is the button's parent, whose tag the holder constructor set to itself.
        GridViewHolder holder = (GridViewHolder) v.getTag();
        ResourceData resourceData = holder.mResourceData;
        if(mOnDownLoadClickListener != null){
            mOnDownLoadClickListener.onDonwLoadClick(resourceData);
        }
    }

    private static class GridViewHolder implements ResourceData.OnDownloadProgressListener, View.OnAttachStateChangeListener {
        TextView mName;
        TextView mPrice;
        ImageView mImageView;
        TextView mButton;

        ProgressBar mProgressBar;

        private View itemView;
        private ResourceData mResourceData;
        public GridViewHolder(View itemView, View.OnClickListener listener){
            this.itemView = itemView;
            mName = (TextView) itemView.findViewById(R.id.text_material_name);
            mPrice = (TextView) itemView.findViewById(R.id.text_material_price);
            mImageView = (ImageView) itemView.findViewById(R.id.detail_material_img);
            mButton = (TextView) itemView.findViewById(R.id.btn_material_status);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // The click target is the button's parent rather than the button, and its tag lets
            // onClick recover this holder and its current data.
            ViewGroup parent = (ViewGroup) mButton.getParent();
            parent.setTag(GridViewHolder.this);
            parent.setOnClickListener(listener);
            // Lets onViewDetachedFromWindow drop the progress subscription when the cell leaves
            // the window.
            itemView.addOnAttachStateChangeListener(GridViewHolder.this);
        }

        /**
         * Clearing the listener on the previously bound item first keeps a recycled cell from
         * receiving progress for data it no longer shows.
         */
        public void setup(ResourceData resourceData) {
            if (mResourceData != null) {
                mResourceData.setOnDownloadProgressListener(null);
            }
            mResourceData = resourceData;
            if (resourceData.getBuyed()) {
                // 1: downloading, 2: downloaded
                File file = PublicResource.getFontFile(resourceData);
                // A font marked downloaded (2) whose file is missing goes back to 0 and shows the
                // download label.
                if (file != null && file.exists()) {
                    resourceData.setDownloadStatus(2);
                } else if (resourceData.getDownloadStatus() == 2) {
                    resourceData.setDownloadStatus(0);
                }
                int status = resourceData.getDownloadStatus();
                switch (status) {
                    case 1:
                        resourceData.setOnDownloadProgressListener(this);
                        // Progress is a fraction scaled by 100, so 0.35 sets the bar to 35.
                        mProgressBar.setProgress((int)(resourceData.getDownloadProgress() * 100f));
                        mButton.setText(R.string.text_font_downloading);
                        break;
                    case 2:
                        resourceData.setOnDownloadProgressListener(this);
                        mProgressBar.setProgress(100);
                        mButton.setText(R.string.text_font_donwloaded);
                        break;
                    default:
                        mButton.setText(R.string.text_font_download);
                        mProgressBar.setProgress(0);
                        break;
                }
            } else {
                if (resourceData.getPrice() > 0) {
                    mButton.setText(R.string.text_label_buy);
                } else {
                    mButton.setText(R.string.text_font_download);
                }
                mProgressBar.setProgress(0);
            }
        }


        @Override
        public void onProgressChanged(ResourceData data, float progress) {
            mProgressBar.setProgress((int)(progress * 100));
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Attaching again does not re-subscribe; updates resume only when setup binds the cell
            // again.
            if (mResourceData != null) {
                mResourceData.setOnDownloadProgressListener(null);
            }
        }
    }

    public void setOnDownloadClickListener(OnDownLoadClickListener onDownloadClickListener){
        mOnDownLoadClickListener = onDownloadClickListener;

    }
    /**
     * Receives the ResourceData of the cell whose button area was clicked.
     */
    public interface OnDownLoadClickListener{
        public void onDonwLoadClick(ResourceData resourceData);

    }
}

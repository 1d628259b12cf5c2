/*
 * Backs a GridView of image URLs. Each cell is a single ImageView sized to a third of the screen
 * width less 62dp, with a 210 : 373.6 aspect ratio, and loads a thumbnail of its URL. Cells are
 * reused through the convertView holder pattern, and one shared loader Params object serves every
 * cell.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class DetailGridAdapter extends BaseAdapter {
    private List<String> mList = new ArrayList<String>();
    protected LayoutInflater mLayoutInflater;
    private Context mContext;
    private ImageLoader.Params mParams;
    private int mImageWidth, mImageHeight;

    public DetailGridAdapter(Context context, List<String> list) {
        this.mList = list;
        this.mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels; // 屏幕宽度
        // For example, at 1080px wide and density 3, 62dp = 186px, so the width is (1080 - 186) /
        // 3 = 298px and the height is 298 × 373.6 / 210 = 530.16, truncated to 530px.
        mImageWidth = (screenWidth - ValueUtil.dip2px(62)) / 3;
        mImageHeight = (int) (((float) mImageWidth) * 373.6f / 210.0f);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if the list is null, but getCount then reports 0, so the grid never asks for an
        // item.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class GridViewHolder {
        ImageView mImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created once and shared by all cells. RGB_565 stores 2 bytes per pixel with no alpha,
        // which halves bitmap memory compared with ARGB_8888.
        if (mParams == null) {
            mParams = new ImageLoader.Params();
        }
        mParams.pixelConfig = Bitmap.Config.RGB_565;

        GridViewHolder holder;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflation, view lookup and sizing happen only for a new cell; a recycled cell brings its
        // holder back through its tag.
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.view_detail_grid_item, parent, false);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.mImageView.getLayoutParams().width = mImageWidth;
            holder.mImageView.getLayoutParams().height = mImageHeight;
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        String url = mList.get(position);
        mParams.noFade = true;
        // The thumbnail is requested at the cell width with height -1; the final flag is true only
        // on JELLY_BEAN_MR2 (API 18) and newer.
        ImageLoaderManager.getImageLoader(mContext).loadImage(OssImageProcessUtil.getThumbUrl(url, mImageWidth, -1, mImageWidth, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2), holder.mImageView, mParams);
        return convertView;
    }
}

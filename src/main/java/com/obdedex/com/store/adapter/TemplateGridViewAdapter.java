/*
 * Fills one artist group's template grid in three columns. Each cell gets a fixed size worked out
 * from the screen width, the template's first image as a resized thumbnail, and a price label. The
 * label reads bought, free or a yuan amount, and is hidden when the group is a draft.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemplateGridViewAdapter extends BaseAdapter {

    private List<StoreDetailModel> mList = new ArrayList<>();
    private Context mContext;
    protected LayoutInflater mLayoutInflater;
    private ArtistHomeModel mArtistHomeModel;
    private ImageLoader.Params mConfig;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Worked size: on a 1080 px screen, if 15dp is 45 px, the width is (1080 - 180) / 3 = 300 and
     * the height is (int)(300 * 373.6 / 210) = 533.
     */
    public TemplateGridViewAdapter(Context context, ArtistHomeModel lists){
        mList = lists.getList();
        mArtistHomeModel = lists;
        mContext = context;
        int windowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mImageWidth = (windowWidth - ValueUtil.dip2px(15)*4)/3;//三列，减去四份15dp的边距和间隙
        mImageHeight = (int) (mImageWidth * 373.6f / 210);//按210:373.6的宽高比
    }

    public ArtistHomeModel getArtistHomeModel(){
        return mArtistHomeModel;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public StoreDetailModel getItem(int position) {
        // Returns null only when the list is null; an out-of-range position still throws from
        // List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLayoutInflater = LayoutInflater.from(mContext);
        GridViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new GridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.store_child_view_item,parent,false);
            viewHolder.mName = convertView.findViewById(R.id.store_child_content);
            viewHolder.mPrice = convertView.findViewById(R.id.store_child_price);
            viewHolder.mImageView = convertView.findViewById(R.id.store_child_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        // Set on every bind because recycled cells may come from elsewhere with other sizes.
        viewHolder.mImageView.getLayoutParams().width = mImageWidth;
        viewHolder.mImageView.getLayoutParams().height = mImageHeight;

        StoreDetailModel detailModel = mList.get(position);
        viewHolder.mName.setText(detailModel.getName());
        // Created once and shared by all cells, with a 2dp corner radius.
        if(mConfig == null){
            mConfig = new ImageLoader.Params();
            mConfig.cornerRadius = ValueUtil.dip2px(2);
        }
        // A template without images gets an empty URL; with images, only the first URL is used.
        String imagesUrl = "";
        if(detailModel.getImagesUrl() != null && detailModel.getImagesUrl().size() > 0){
            imagesUrl = detailModel.getImagesUrl().get(0);
        }
        ImageLoaderManager.getImageLoader(mContext)
                .loadImage(OssImageProcessUtil.getThumbUrl(imagesUrl, mImageWidth, mImageHeight, -1), viewHolder.mImageView, mConfig);
        // The price is held in cents, e.g. 1990 shows as "¥19.90".
        viewHolder.mPrice.setText(String.format(Locale.ENGLISH,"¥%.2f",(float) detailModel.getPrice() / 100));
        // A bought template shows the bought label in amber whatever its price; otherwise a price
        // of zero shows the free label.
        if (detailModel.isBuyed()) {
            viewHolder.mPrice.setText(R.string.text_label_buy);
            viewHolder.mPrice.setTextColor(Color.parseColor("#FFFFB943"));
        } else {
            if (detailModel.getPrice() == 0) {
                viewHolder.mPrice.setText(R.string.text_free);
            }else{
                viewHolder.mPrice.setText(String.format(Locale.ENGLISH,"¥%.2f",(float) detailModel.getPrice() / 100));
            }
        }

        // Draft groups hide the price entirely rather than showing a label.
        if(mArtistHomeModel.isDraft()){
            viewHolder.mPrice.setVisibility(View.GONE);
        }else{
            viewHolder.mPrice.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class GridViewHolder{
        ImageView mImageView;
        TextView mPrice;
        TextView mName;
    }
}

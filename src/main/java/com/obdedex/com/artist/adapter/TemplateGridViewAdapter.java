/*
 * Shows the templates of one ArtistHomeModel as a grid of fixed-size thumbnails with a name and a
 * price label, using the model's list directly as data. The thumbnail size is computed once from
 * the screen width in the constructor and applied both to each cell's image and to the thumbnail
 * URL request. The model's draft flag hides every price label.
 */
package com.obdedex.com.artist.adapter;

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

    /**
     * Replaced in the constructor by the model's list, which may be null; getCount and getItem
     * check for that.
     */
    private List<StoreDetailModel> mList = new ArrayList<>();
    private Context mContext;

    protected LayoutInflater mLayoutInflater;
    private ImageLoader.Params mConfig;
    private ArtistHomeModel mArtistHomeModel;
    

    private int mImageWidth;
    private int mImageHeight;


    public TemplateGridViewAdapter(Context context, ArtistHomeModel artistHomeModel) {
        mList = artistHomeModel.getList();
        mArtistHomeModel = artistHomeModel;
        mContext = context;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Three columns with four 15dp gaps: on a 1080px screen where 15dp is 45px, (1080 - 180) /
        // 3 gives 300px.
        mImageWidth = (screenWidth - ValueUtil.dip2px(15) * 4) / 3;
        // Height keeps a 210:373.6 aspect ratio, so a 300px width gives 533px after truncation.
        mImageHeight = (int) (mImageWidth * 373.6f / 210f);
    }
    
    public ArtistHomeModel getArtistHomeModel(){
        return mArtistHomeModel;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public StoreDetailModel getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLayoutInflater = LayoutInflater.from(mContext);
        GridViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.store_child_view_item, parent, false);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.store_child_content);
            viewHolder.mPrice = (TextView) convertView.findViewById(R.id.store_child_price);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.store_child_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // Each bind writes the computed size into the image's layout params, so every cell is the
        // same size whatever the layout declares.
        viewHolder.mImageView.getLayoutParams().width = mImageWidth;
        viewHolder.mImageView.getLayoutParams().height = mImageHeight;

        StoreDetailModel templateData = mList.get(position);
        viewHolder.mName.setText(templateData.getName());

        // Created lazily on the first bind and shared by all cells, with a 2dp corner radius.
        if (mConfig == null) {
            mConfig = new ImageLoader.Params();
            mConfig.cornerRadius = ValueUtil.dip2px(2);
        }

        // Only the first image is used; with none, an empty url is still passed to getThumbUrl.
        String url = "";
        if (templateData.getImagesUrl() != null && templateData.getImagesUrl().size() > 0) {
            url = templateData.getImagesUrl().get(0);
        }
        ImageLoaderManager.getImageLoader(mContext).
                loadImage(OssImageProcessUtil.getThumbUrl(url, mImageWidth, mImageHeight, -1),
                        viewHolder.mImageView, mConfig);

        // Cents shown with two decimals, so 1999 becomes "¥19.99"; the branches below set the
        // final text.
        viewHolder.mPrice.setText(String.format(Locale.ENGLISH, "¥%.2f", (float)templateData.getPrice()/100));


        // Bought templates show the text_label_buy string in a fixed ARGB colour instead of a
        // price.
        if (templateData.isBuyed()) {
            // 购买过
            viewHolder.mPrice.setText(R.string.text_label_buy);
            viewHolder.mPrice.setTextColor(Color.parseColor("#FFFFB943"));
        } else {
            if (templateData.getPrice() == 0) {
                //免费
                viewHolder.mPrice.setText(R.string.text_free);
            } else {
                viewHolder.mPrice.setText(String.format(Locale.ENGLISH, "¥%.2f", (float)templateData.getPrice()/100));
            }


        }

        // Draft groups hide the price label for every template in this grid.
        if(mArtistHomeModel.isDraft()){
            viewHolder.mPrice.setVisibility(View.GONE);
        }else{
            viewHolder.mPrice.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class GridViewHolder {
        TextView mName;
        TextView mPrice;
        ImageView mImageView;

        GridViewHolder() {
        }
    }

}

/*
 * Grid adapter for store items. Each StoreDetailModel shows a name, a thumbnail of its first
 * image, a price label and a paging shadow. The constructors fix one thumbnail size for all cells:
 * either the given width, or a three-column width from the screen, with the height derived from
 * it. createViewHolder applies that size and the gap once per view. When an ArtistHomeModel is set
 * and reports a draft, bindItem hides the price label.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.Locale;

/**
 * 功能：商店网格列表适配器
 */
public class  StoreGridAdapter extends BaseRecyclerAdapter<StoreDetailModel> {
    /*用户商店和草稿箱模型*/
    private ArtistHomeModel mArtistHomeModel;

    /**
     * Lazily created in bindItem with a 4 dp corner radius, then reused for every thumbnail load.
     */
    private ImageLoader.Params mConfig;
    private int mImageWidth, mImageHeight;
    Context mContext;

    private int mGap;

    public StoreGridAdapter(Context context, int imageWidth, int gap) {
        super(context);
        mContext = context;
        mGap = gap;
        // A width of zero or less means three columns. For example, if ValueUtil.dip2px(15)
        // returns 45, a 1080 px screen gives (1080 - 180) / 3 = 300.
        if (imageWidth > 0) {
            mImageWidth = imageWidth;
        } else {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            mImageWidth = (screenWidth - ValueUtil.dip2px(15) * 4) / 3;
        }
        // The height keeps a 373.6:210 ratio to the width. For example, 300 * 373.6 / 210 = 533.7,
        // which truncates to 533.
        mImageHeight = (int) (mImageWidth * 373.6f / 210);
    }

    /**
     * Passing -1 for both values selects the screen-based three-column width and skips the gap
     * padding, because that padding needs mGap > 0.
     */
    public StoreGridAdapter(Context context, ArtistHomeModel artistHomeModel) {
        this(context, -1, -1);
        mArtistHomeModel = artistHomeModel;

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.store_child_view_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        holder.icon.getLayoutParams().width = mImageWidth;
        holder.icon.getLayoutParams().height = mImageHeight;
        // Half the gap goes on each side, so neighbouring cells end up mGap apart. An odd gap
        // loses one pixel to integer division.
        if (mGap > 0) {


            view.setPadding(mGap / 2, view.getPaddingTop(), mGap / 2, view.getPaddingBottom());
        }
        return holder;
    }

    @Override
    protected void bindItem(@NonNull StoreDetailModel model, @NonNull RecyclerView.ViewHolder vh, int pos) {

        MyViewHolder holder = (MyViewHolder) vh;

        holder.content.setText(model.getName());

        if (mConfig == null) {
            mConfig = new ImageLoader.Params();
            mConfig.cornerRadius = ValueUtil.dip2px(4);
        }
        // Stays null when the model has no image URLs; otherwise it takes the first one.
        String thumb=null;
        if (model.getImagesUrl()!=null&& model.getImagesUrl().size()>0){
            //取第一张图片
            thumb=model.getImagesUrl().get(0);
        }

        // A model with no resource id is drawn with the empty-template background behind its
        // image.
        if (model.getResId()==null){
            //空模板
            holder.icon.setBackgroundResource(R.drawable.bg_empty_template);
        }

        // The thumbnail URL is built for the cell's exact pixel size, and the image is loaded with
        // the shared 4 dp-radius config.
        ImageLoaderManager.getImageLoader(mContext).loadImage(OssImageProcessUtil.getThumbUrl(
                thumb, mImageWidth, mImageHeight, -1), holder.icon, mConfig);

        //如果是正式版则显示价格,草稿箱则不显示价格
        if (mArtistHomeModel!=null&&mArtistHomeModel.isDraft()){
            //草稿箱
            holder.price.setVisibility(View.GONE);
        }else{
            // The price shows for every item except when the artist model is a draft. Without an
            // artist model, the price always shows.
            holder.price.setVisibility(View.VISIBLE);
        }

        // Price is in cents. Bought items show "purchased" in #FFFFB943 whatever their price.
        // Unbought free items show "free", and unbought paid items show, for example, 990 as
        // "¥9.90", both in #FF88D376.
        if (model.getPrice() == 0) {
            if (model.isBuyed()) {
                //已购买时黄色
                holder.price.setText(R.string.text_purchased);
                holder.price.setTextColor(Color.parseColor("#FFFFB943"));
            } else {
                //免费时
                holder.price.setText(R.string.text_free);
                holder.price.setTextColor(Color.parseColor("#FF88D376"));
            }
        } else {
            if(model.isBuyed()){
                //购买了
                holder.price.setText(R.string.text_purchased);
                holder.price.setTextColor(Color.parseColor("#FFFFB943"));
            }else{
                holder.price.setTextColor(Color.parseColor("#FF88D376"));
                holder.price.setText(String.format(Locale.ENGLISH, "¥%.2f", model.getPrice() / 100f));
            }
        }

        // The paging shadow shows only when the model reports a nonzero page count.
        if (model.getPages() == 0) {
            holder.shadow.setVisibility(View.GONE);
        } else {
            holder.shadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags the view with itself and caches the name, price, thumbnail and shadow views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView price;
        ImageView icon;
        View shadow;

        public MyViewHolder(View view) {
            super(view);
            view.setTag(this);
            content = (TextView) view.findViewById(R.id.store_child_content);
            price = (TextView) view.findViewById(R.id.store_child_price);
            icon = (ImageView) view.findViewById(R.id.store_child_img);
            shadow = view.findViewById(R.id.paging_shadow);
        }
    }
}

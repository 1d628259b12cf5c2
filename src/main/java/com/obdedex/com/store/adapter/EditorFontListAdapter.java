/*
 * Recycler adapter for a font list in which each ResourceData gets a preview image and a price
 * label. The constructor settles one image size for all items: either the width passed in, or a
 * two-column width taken from the screen, with the height always derived from that width.
 * createViewHolder applies the size and the horizontal gap once per view. bindItem loads the
 * preview through the "editor" loader and picks the label text and color from price and purchase
 * state.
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
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.Locale;

public class EditorFontListAdapter extends BaseRecyclerAdapter<ResourceData> {


    private ImageLoader.Params mConfig;
    private int mImageWidth, mImageHeight;
    Context mContext;

    private int mGap;
    private ImageLoader.Params mImageParams;

    public EditorFontListAdapter(Context context, int imageWidth, int gap) {
        super(context);
        mContext = context;
        mGap = gap;
        // A width of zero or less means two columns. For example, if ValueUtil.dip2px(15) returns
        // 45, a 1080 px screen gives (1080 - 135) / 2 = 472.
        if (imageWidth > 0) {
            mImageWidth = imageWidth;
        } else {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            mImageWidth = (screenWidth - ValueUtil.dip2px(15) * 3) / 2;
        }


        // The height keeps a 57.5:125 ratio to the width. For example, 472 * 57.5 / 125 = 217.12,
        // which truncates to 217.
        mImageHeight = (int) (mImageWidth * 57.5f / 125f);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.font_list_view_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        holder.icon.getLayoutParams().width = mImageWidth;
        holder.icon.getLayoutParams().height = mImageHeight;
        // Half of the gap goes on each side, so two neighbouring items are mGap apart. For
        // example, a gap of 10 gives 5 px per side. Integer division drops the odd pixel, so a gap
        // of 11 also gives 5 px per side.
        if (mGap > 0) {
            view.setPadding(mGap / 2, view.getPaddingTop(),
                    mGap / 2, view.getPaddingBottom());
        }
        return holder;
    }



    @Override
    protected void bindItem(@NonNull ResourceData resourceData, @NonNull RecyclerView.ViewHolder vh, int pos) {

        MyViewHolder holder = (MyViewHolder) vh;
        if (mConfig == null) {
            mConfig = new ImageLoader.Params();
            mConfig.cornerRadius = ValueUtil.dip2px(2);
        }
        // Created on the first bind and shared by every later bind. Its size limits match the
        // fixed icon size.
        if(mImageParams ==null){
            mImageParams =new ImageLoader.Params();
            mImageParams.maxWidth=mImageWidth;
            mImageParams.maxHeight=mImageHeight;
            mImageParams.cornerRadius=ValueUtil.dip2px(8);
        }
        ImageLoader  editorLoader = ImageLoaderManager.getImageLoader(getContext(), "editor");
        editorLoader.loadImage(resourceData.getPreview()+"?x-oss-process=image/format,webp", holder.icon,mImageParams);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);

        // Price is in cents. Zero price gives "purchased" or "free", both gray. A nonzero price
        // gives "purchased" in #FDB517 if bought, otherwise the price itself in gray.
        if (resourceData.getPrice() == 0f) {
            if (resourceData.getBuyed()){
                holder.price.setText(R.string.text_purchased);
                holder.price.setTextColor(Color.parseColor("#888888"));
            }else {
                holder.price.setText(R.string.text_free);
                holder.price.setTextColor(Color.parseColor("#888888"));
            }
        } else {
            if (resourceData.getBuyed()){
                holder.price.setText(R.string.text_purchased);
                holder.price.setTextColor(Color.parseColor("#FDB517"));
            }else {
                // Cents become yuan, so 1990 shows as "¥19.90". Locale.ENGLISH keeps the decimal
                // point as "." on every device locale.
                holder.price.setText(String.format(Locale.ENGLISH, "¥%.2f", resourceData.getPrice() / 100f));
                holder.price.setTextColor(Color.parseColor("#888888"));
            }
        }
    }

    /**
     * Sets itself as the view's tag and caches the price text and preview image views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            view.setTag(this);
            price = (TextView) view.findViewById(R.id.text_price);
            icon = (ImageView) view.findViewById(R.id.image_view);
        }
    }
}

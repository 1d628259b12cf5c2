/*
 * Grid adapter for font resources that shows each preview image at a fixed size under a price or
 * status label. The constructor fixes the item width, either from the caller or as half the screen
 * minus padding, and derives the height from it. createViewHolder applies that size and the side
 * spacing. bindItem loads the preview and picks the label text and color. Load options are built
 * lazily on the first bind and then reused for every item.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.Locale;

public class FontListAdapter extends BaseRecyclerAdapter<ResourceData> {

    private ImageLoader.LoadOptions cornerOptions;
    private ImageLoader.LoadOptions imageOptions;

    private int spacing;
    private int itemWidth;
    private int itemHeight;
	Context context;

    public FontListAdapter(Context context, int width, int spacing) {
        super(context);
		this.context = context;
        this.spacing = spacing;

        // A width of zero or less falls back to two columns: with a 1080px screen and dp2px(15)
        // giving 45px, (1080 - 135) / 2 = 472px.
        if (width > 0) {
            itemWidth = width;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int padding = EditorDateUtil.DensityUtil.dp2px(15);
            itemWidth = (dm.widthPixels - padding * 3) / 2;
        }
        // Keeps a 125:57.5 aspect ratio, so a 250px width gives a 115px height.
        itemHeight= (int) (itemWidth* 57.5f / 125f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.font_list_view_item, parent, false);
        FontViewHolder viewHolder = new FontViewHolder(view);

        viewHolder.imageView.getLayoutParams().width = itemWidth;
        viewHolder.imageView.getLayoutParams().height = itemHeight;
        if (spacing > 0) {
            // Half the spacing on each side leaves neighboring items a full spacing apart.
            view.setPadding(spacing / 2, view.getPaddingTop(),
                   spacing / 2, view.getPaddingBottom());
        }
        return viewHolder;
    }

    @Override
    protected void bindItem(ResourceData data, RecyclerView.ViewHolder holder0, int position) {
        FontViewHolder holder = (FontViewHolder) holder0;
        if (cornerOptions == null) {
            cornerOptions = new ImageLoader.LoadOptions();
            cornerOptions.cornerRadius = EditorDateUtil.DensityUtil.dp2px(2);
        }
        // Created once and shared by all items, since every item has the same size.
        if (imageOptions == null) {
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.width = itemWidth;
            imageOptions.height = itemHeight;
            //设置圆角
            imageOptions.cornerRadius = EditorDateUtil.DensityUtil.dp2px(8);
        }
        // The query suffix asks the image host for a WebP version of the preview.
        ImageLoaderFactory.get(getContext(), "editor").display(data.getPreview()+ "?x-oss-process=image/format,webp", holder.imageView, imageOptions);

        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Free items show "purchased" or "free" in #888888; paid items show "purchased" in
        // #FDB517, or their price in #888888.
        if (data.getPrice() == 0) {
            if (data.getBuyed()) {
                // 已购买
                holder.priceView.setText(R.string.text_purchased);
                holder.priceView.setTextColor(Color.parseColor("#888888"));
            } else {
                // 免费
                holder.priceView.setText(R.string.text_free);
                holder.priceView.setTextColor(Color.parseColor("#888888"));
            }
        } else {
            if (data.getBuyed()) {
                // 已购买
                holder.priceView.setText(R.string.text_purchased);
                holder.priceView.setTextColor(Color.parseColor("#FDB517"));
            } else {
                // 有价格&未购买
                holder.priceView.setText(String.format(Locale.ENGLISH, "\u00A5%.2f", data.getPrice() / 100f));
                holder.priceView.setTextColor(Color.parseColor("#888888"));
            }
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView priceView;
        ImageView imageView;


        public FontViewHolder(View itemView) {
            super(itemView);
            // Tagging the view with its holder lets code that holds only the view get back to the
            // holder.
            itemView.setTag(this);
            priceView = (TextView) itemView.findViewById(R.id.text_price);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}

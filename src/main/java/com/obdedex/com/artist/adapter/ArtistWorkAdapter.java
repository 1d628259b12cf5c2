/*
 * Fills an artist section's grid with its works, one cell per StoreDetailModel taken from the home
 * model's list. Each cell shows the name, the first preview image with rounded corners and a price
 * label. The cell size is computed once from the screen width in the constructor. That size is
 * applied to every image view and to the image URL requested. The owning ArtistHomeModel is kept
 * so the click handler can read it back, and so draft sections hide prices.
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
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader.LoadOptions;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArtistWorkAdapter extends BaseAdapter {
    private List<StoreDetailModel> items = new ArrayList<>();
    protected LayoutInflater inflater;
    private Context context;
    private LoadOptions imageOptions;
    private int itemWidth;
    private int itemHeight;
    private ArtistHomeModel homeModel;

    @Override
    public Object getItem(int idx) {
        return getModelAt(idx);
    }

    public ArtistWorkAdapter(Context context, ArtistHomeModel homeModel) {
        // The list is the home model's own list; a null list yields zero cells.
        this.items = homeModel.getList();
        this.homeModel = homeModel;
        this.context = context;

        // Three columns share the width left after four 15dp gaps, and the height keeps a 210 to
        // 373.6 ratio. If dp(15) gives 45 on a 1080-pixel screen, the width is (1080 - 180) / 3 =
        // 300 and the height is 300 * 373.6 / 210 = 533 after truncation.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp(15.0F) * 4) / 3;
        itemHeight = (int) (itemWidth * 373.6f / 210f);
    }

    public ArtistHomeModel getHomeModel() {
        return homeModel;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    public StoreDetailModel getModelAt(int idx) {
        if (items == null) {
            return null;
        }
        return items.get(idx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(context);
        ArtistWorkViewHolder holder = null;

        if (convertView == null) {
            holder = new ArtistWorkViewHolder();
            convertView = inflater.inflate(R.layout.store_child_view_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.store_child_content);
            holder.priceView = (TextView) convertView.findViewById(R.id.store_child_price);
            holder.imageView = (ImageView) convertView.findViewById(R.id.store_child_img);

            convertView.setTag(holder);
        } else {
            holder = (ArtistWorkViewHolder) convertView.getTag();
        }

        // 修改画板的宽高
        holder.imageView.getLayoutParams().width = itemWidth;
        holder.imageView.getLayoutParams().height = itemHeight;

        StoreDetailModel model = items.get(position);
        holder.nameView.setText(model.getName());
        // The options are built once, on the first bind, and shared by all cells.
        if (imageOptions == null) {
            imageOptions = new LoadOptions();
            imageOptions.cornerRadius = DensityUtil.dp(2.0F);
        }
        // Only the first image URL is shown, requested at the cell's pixel size.
        String url = "";
        if (model.getImagesUrl() != null && model.getImagesUrl().size() > 0) {
            url = model.getImagesUrl().get(0);
        }
        ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(url, itemWidth, itemHeight, -1), holder.imageView, imageOptions);

        holder.priceView.setText(String.format(Locale.ENGLISH, "¥%.2f", model.getPrice() / 100f));
        // Prices are in cents, so 1999 reads ¥19.99. A bought work shows the bought label in
        // orange whatever its price, and a price of zero shows the free label.
        if (model.isBuyed()) {
            holder.priceView.setText(R.string.text_label_buy);
            holder.priceView.setTextColor(Color.parseColor("#FFFFB943"));
        } else if (model.getPrice() == 0) {
            holder.priceView.setText(R.string.text_free);
        } else {
            holder.priceView.setText(String.format(Locale.ENGLISH, "¥%.2f", model.getPrice() / 100f));
        }

        // Draft sections drop the price with GONE, while every other section sets it visible
        // again, since the cell may be recycled.
        if (homeModel.isDraft()) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ArtistWorkViewHolder {
        public TextView nameView;
        public TextView priceView;
        public ImageView imageView;
    }
}

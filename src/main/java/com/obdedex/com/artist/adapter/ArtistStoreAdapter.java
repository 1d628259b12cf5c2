/*
 * Shows store templates in a three-column RecyclerView grid. Each cell shows a cover image, a
 * name, a price label and a page shadow. The cell size is computed once in the constructor from
 * the screen width and applied to each new view holder. The same size is requested from the image
 * URL builder, so the loaded image matches the cell. When attached to a GridLayoutManager, the
 * adapter wraps the existing span lookup to widen one view type.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.Locale;

public class ArtistStoreAdapter extends BaseRecyclerAdapter<StoreDetailModel> {

    /**
     * Caches the cell's child views so that binding avoids repeated findViewById lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView price;
        View shadow;
        public ItemHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.store_child_img);
            name = (TextView) itemView.findViewById(R.id.store_child_content);
            price = (TextView) itemView.findViewById(R.id.store_child_price);
            shadow = itemView.findViewById(R.id.page_shadow);

        }
    }

    private Context context2;
    private LayoutInflater inflater2;
    private int itemWidth;
    private int itemHeight;

    public ArtistStoreAdapter(Context context) {
        super(context);
        this.context2 = context;
        this.inflater2 = LayoutInflater.from(context2);

        int spanCount = 3;
        // Four gaps of 15dp: one at each edge and two between the three columns.
        int paddingX = DensityUtil.dpToPx(15) * (3 + 1);
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - paddingX) / spanCount;
        // Example: a 1080 px wide screen at density 3 gives gaps of 45*4 = 180, a width of
        // (1080-180)/3 = 300, and a height of 300*373.6/210 = 533 after truncation.
        itemHeight = (int) (itemWidth * 373.6f / 210);
    }




    protected static final int VIEW_TYPE_ITEM = 1;


    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = inflater2.inflate(R.layout.artist_information_view_item,parent,false);
        ItemHolder itemHolder = new ItemHolder(itemView);
        itemHolder.cover.getLayoutParams().width = itemWidth;
        itemHolder.cover.getLayoutParams().height = itemHeight;
        // These padding values are raw pixels, not dp.
        itemView.setPadding(10,10,10,10);

        return itemHolder;
    }
    /**
     * 模板加载
     */
    private ImageLoader.LoadOptions imageOptions;
    @Override
    protected void bindItem(StoreDetailModel data,RecyclerView.ViewHolder holder, int position) {

        if(data != null){
            ItemHolder itemHolder = (ItemHolder) holder;
            String resPath = null;
            // Created lazily on the first bind and reused for every later cell, with a 2dp corner
            // radius.
            if (imageOptions == null) {
                imageOptions = new ImageLoader.LoadOptions();
                imageOptions.cornerRadius = DensityUtil.dpToPx(2);
            }

            // With no image URLs, resPath stays null and is still passed to buildImageUrl.
            if (data.getImagesUrl() != null && data.getImagesUrl().size() > 0) {
                resPath = data.getImagesUrl().get(0);
            }
            ImageLoaderFactory.get(context2).display(ImageUrlUtil.buildImageUrl(resPath,itemWidth, itemHeight, -1), itemHolder.cover, imageOptions);

            itemHolder.name.setText(data.getName());
            // The purchased state takes priority over a zero price.
            if (data.isBuyed()) {
                itemHolder.price.setText(R.string.text_purchased);
                itemHolder.price.setTextColor(Color.parseColor("#FFFFB943"));
            }else if (data.getPrice() == 0) {
                itemHolder.price.setText(R.string.text_free);
            } else {
                // The price is stored in cents, so 1999 shows as ¥19.99. Locale.ENGLISH keeps a
                // decimal point whatever the device locale.
                itemHolder.price.setText(String.format(Locale.ENGLISH, "¥%.2f", data.getPrice() / 100f));
            }

            // The shadow shows only for templates with at least one page.
            itemHolder.shadow.setVisibility(data.getPages() > 0 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Kept so that positions of other view types keep their earlier span sizes.
            final GridLayoutManager.SpanSizeLookup original = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions of type VIEW_TYPE_ITEM fill a whole row.
                    if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                        return manager.getSpanCount();
                    } else {
                        return original.getSpanSize(position);
                    }
                }
            });
        }
    }
}

/*
 * Binds store template cards in a grid: title, corner-rounded cover image, price or purchase
 * badge, a shadow for paged templates and a pick marker when selection is enabled. The constructor
 * fixes one cell size for all rows, createViewHolder applies it to every inflated cover, and
 * bindItem fills the card from a StoreDetailModel. Selection limits and state come from
 * BaseRecyclerAdapter through getMaxSelect and isSelected. When an artist home is given and it is
 * a draft, the price line is hidden.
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
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.Locale;

public class StoreTemplateAdapter extends BaseRecyclerAdapter<StoreDetailModel>{
    Context context;

    private int itemWidth;
    private int itemHeight;
    private ImageLoader.LoadOptions imageOptions;
    private ArtistHomeModel artistHome;
    private int padding;

    public StoreTemplateAdapter(Context context, int itemWidth, int padding){
        super(context);
        this.context = context;
        this.padding = padding;
        // A positive width is used as given; otherwise the width is derived. For example, a 1080
        // px wide screen where 15dp is 45 px gives (1080 - 180) / 3 = 300 px.
        if(itemWidth > 0){
            this.itemWidth = itemWidth;
        }else{
            // 三列布局，左右及列间各留 15dp
            this.itemWidth = (context.getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dpToPx(15) * 4) / 3;
        }
        // Height keeps a 210 : 373.6 aspect ratio, truncated to int: a 300 px width gives 112080 /
        // 210 = 533.7, so 533 px.
        this.itemHeight = (int)(this.itemWidth * 373.6f / 210f);
    }

    public StoreTemplateAdapter(Context context,ArtistHomeModel artistHome) {
        // Passing -1 for both makes the width come from the screen and leaves the cell padding
        // unchanged.
        this(context, -1, -1);
        this.artistHome = artistHome;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.store_child_view_item,parent,false);
        TemplateViewHolder viewHolder = new TemplateViewHolder(view);
        // Every cover view gets the same fixed size, so images are requested at exactly itemWidth
        // by itemHeight.
        viewHolder.imageView.getLayoutParams().width = itemWidth;
        viewHolder.imageView.getLayoutParams().height = itemHeight;
        if(this.padding > 0){
            // The padding is split evenly between left and right, e.g. 20 gives 10 px per side;
            // top and bottom keep the layout's values.
            view.setPadding(this.padding/2, view.getPaddingTop(), this.padding/2, view.getPaddingBottom());
        }
        return viewHolder;
    }

    @Override
    protected void bindItem(StoreDetailModel eachTemplate, RecyclerView.ViewHolder holder, int position) {
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        viewHolder.titleText.setText(eachTemplate.getName());
        // Built lazily on the first bind and then shared by every later bind, so all covers get
        // the same 4dp corner radius.
        if (imageOptions ==null) {
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.cornerRadius = DensityUtil.dpToPx(4);
        }
        String url = null;
        // Only the first image is shown; with no images the url stays null and is still passed to
        // the URL builder and loader.
        if(eachTemplate.getImagesUrl() != null && eachTemplate.getImagesUrl().size() > 0){
            url = eachTemplate.getImagesUrl().get(0);
        }

        // A template without a resource id gets the empty-template background behind whatever
        // image loads.
        if(eachTemplate.getResId() == null){
            ((TemplateViewHolder) holder).imageView.setBackgroundResource(R.drawable.bg_empty_template);
        }
        ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(url, itemWidth, itemHeight,-1), viewHolder.imageView, imageOptions);
        // Visibility is set on every bind because recycled holders keep the previous card's state.
        if(artistHome!=null && artistHome.isDraft()){
            ((TemplateViewHolder) holder).priceText.setVisibility(View.GONE);
        } else {
            ((TemplateViewHolder) holder).priceText.setVisibility(View.VISIBLE);
        }
        // Bought items always show the purchased text and color, whatever the price. Otherwise a
        // zero price shows the free text, and a non-zero price shows the amount.
        if (eachTemplate.getPrice() == 0) {
            if(eachTemplate.isBuyed()){
                ((TemplateViewHolder) holder).priceText.setText(R.string.text_purchased);
                ((TemplateViewHolder) holder).priceText.setTextColor(Color.parseColor("#FFFFB943"));
            }else{
                ((TemplateViewHolder) holder).priceText.setText(R.string.text_free);
                ((TemplateViewHolder) holder).priceText.setTextColor(Color.parseColor("#FF88D376"));
            }
        } else {
            // Prices are in cents: 1990 becomes ¥19.90. Locale.ENGLISH keeps the decimal separator
            // a dot.
            if(eachTemplate.isBuyed()){
                ((TemplateViewHolder) holder).priceText.setText(R.string.text_purchased);
                ((TemplateViewHolder) holder).priceText.setTextColor(Color.parseColor("#FFFFB943"));
            }else{
                ((TemplateViewHolder) holder).priceText.setTextColor(Color.parseColor("#FF88D376"));
                ((TemplateViewHolder) holder).priceText.setText(String.format(Locale.ENGLISH, "¥%.2f", eachTemplate.getPrice() / 100f));
            }
        }
        // Templates with zero pages get no paging shadow; any other page count shows it.
        if(eachTemplate.getPages() == 0) {
            viewHolder.pagingShadow.setVisibility(View.GONE);
        }else {
            viewHolder.pagingShadow.setVisibility(View.VISIBLE);
        }

        // 选择
        if (getMaxSelect() > 0) {
            // The marker appears only when the base adapter allows at least one pick. Its selected
            // state mirrors isSelected for this item.
            viewHolder.pickedIcon.setVisibility(View.VISIBLE);
            viewHolder.pickedIcon.setSelected(isSelected(eachTemplate));
        } else {
            viewHolder.pickedIcon.setVisibility(View.GONE);
        }
    }


    class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView priceText;
        ImageView imageView;
        View pagingShadow;
        View pickedIcon;

        /**
         * The holder stores itself as the view's tag, so code holding only the view can get the
         * holder back.
         */
        public TemplateViewHolder(View view) {
            super(view);
            view.setTag(this);
            this.titleText = (TextView) view.findViewById(R.id.store_child_content);
            this.priceText = (TextView) view.findViewById(R.id.store_child_price);
            this.imageView = (ImageView) view.findViewById(R.id.store_child_img);
            this.pagingShadow = view.findViewById(R.id.paging_shadow);
            this.pickedIcon = view.findViewById(R.id.iconPicked);
        }
    }
}

/*
 * Binds StoreDetailModel items to a three-column RecyclerView grid. Each cell shows the first
 * cover image as a rounded thumbnail, the name, a price label and a page-count shadow. The cell
 * image size is worked out once in the constructor from the screen width and applied to every new
 * holder. When attached to a GridLayoutManager, the adapter wraps the existing span lookup so that
 * section-header rows take the full width.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.Locale;

public class ArtistGridAdapter extends BaseRecyclerAdapter<StoreDetailModel> {

    /**
     * View type checked by the span lookup; positions with this type span the whole grid row.
     */
    protected static final int TYPE_SECTION_HEADER = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int mImageWidth, mImageHeight;
    private ImageLoader.Params mConfig;

    public ArtistGridAdapter(Context context) {
        super(context);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels; // 屏幕宽度
        // Three columns with four 15dp gaps (both edges and two between). For example, a
        // 1080px-wide screen at density 3 makes 15dp = 45px, so the width is (1080 - 180) / 3 =
        // 300px.
        mImageWidth = (screenWidth - ValueUtil.dip2px(15) * 4) / 3;
        // Keeps the cover's 210 : 373.6 aspect ratio, truncated to int; a 300px width gives
        // 533.71, which becomes 533px.
        mImageHeight = (int) (((float) mImageWidth) * 373.6f / 210.0f);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View convertView = mLayoutInflater.inflate(R.layout.artist_information_view_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(convertView);
        // The size is set once per inflated holder; recycled holders keep it, so bindItem never
        // resizes.
        itemViewHolder.mImageview.getLayoutParams().width = mImageWidth;
        itemViewHolder.mImageview.getLayoutParams().height = mImageHeight;
        // These values are raw pixels, not dp, so the visible gap changes with screen density.
        convertView.setPadding(10,10,10,10);
        return itemViewHolder;
    }

    @Override
    protected void bindItem(StoreDetailModel data, RecyclerView.ViewHolder holder, int position) {
        if (data != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Built on first bind and shared by every later item, with a 2dp corner radius.
            if (mConfig == null) {
                mConfig = new ImageLoader.Params();
                mConfig.cornerRadius = ValueUtil.dip2px(2);
            }
            String url = null;
            // Only the first image is shown. With no images the url stays null and is still passed
            // to the thumbnail builder.
            if (data.getImagesUrl() != null && data.getImagesUrl().size() > 0) {
                url = data.getImagesUrl().get(0);
            }
            ImageLoaderManager.getImageLoader(mContext).loadImage(OssImageProcessUtil.getThumbUrl(url, mImageWidth, mImageHeight, -1), itemViewHolder.mImageview, mConfig);
            itemViewHolder.mContent.setText(data.getName());
            // Purchased takes priority over free. A price of 0 shows the free label, and any other
            // price is in cents; for example, 1999 is shown as ¥19.99. Locale.ENGLISH keeps the
            // decimal point whatever the device locale.
            if (data.isBuyed()) {
                itemViewHolder.mPrcie.setText(R.string.text_purchased);
                itemViewHolder.mPrcie.setTextColor(Color.parseColor("#FFFFB943"));
            } else if (data.getPrice() == 0) {
                itemViewHolder.mPrcie.setText(R.string.text_free);
            } else {
                itemViewHolder.mPrcie.setText(String.format(Locale.ENGLISH, "¥%.2f", ((float) data.getPrice() / 100)));
            }
            // The shadow appears only when the item has at least one page.
            itemViewHolder.pageShadow.setVisibility(data.getPages() <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutMgr = (GridLayoutManager) recyclerView.getLayoutManager();
            // The previous lookup is kept so that every non-header position still gets the span
            // size it had before.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutMgr.getSpanSizeLookup();
            gridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemLayoutType = getItemViewType(position);
                    if (TYPE_SECTION_HEADER == itemLayoutType) {
                        // Return a span size of the whole row
                        return gridLayoutMgr.getSpanCount();
                    }
                    return oldLookup.getSpanSize(position);
                }
            });
        }
    }

    /**
     * Caches the cell's views so that binding does not repeat findViewById.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageview;
        TextView mContent, mPrcie;
        View pageShadow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageview = (ImageView) itemView.findViewById(R.id.store_child_img);
            mContent = (TextView) itemView.findViewById(R.id.store_child_content);
            mPrcie = (TextView) itemView.findViewById(R.id.store_child_price);
            pageShadow = itemView.findViewById(R.id.page_shadow);
        }
    }
}

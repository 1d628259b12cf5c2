/*
 * Backs a RecyclerView grid with a flat list of CardGridData, where header entries render as
 * section titles and all other entries render as square image cells. The isHeader flag drives both
 * getItemViewType and the span lookup that is installed in onAttachedToRecyclerView. That lookup
 * stretches headers across a whole row of a GridLayoutManager. setDatas replaces the whole list
 * and redraws. Cell clicks come back to the adapter itself, which reads the adapter position
 * stored in the view tag and passes it to the registered listener.
 */
package com.obdedex.com.editor.ui.card;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class CardGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Owned by the adapter and never null; setDatas copies entries into it rather than keeping the
     * caller's list.
     */
    private List<CardGridData> mDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Headers use view type 1 and every other entry uses 0, so only these two layouts are ever
     * inflated.
     */
    protected static final int TYPE_SECTION_HEADER = 1;
    private BasePagerAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Side length in pixels of each square image, used both for its layout size and as the
     * requested load size.
     */
    private int mItemSize;
    /**
     * Spacing in pixels: the image gets a full mSpanSize of inner padding and each cell root gets
     * half of it, so two neighbouring roots add up to one full mSpanSize between cells.
     */
    private int mSpanSize;

    public CardGridAdapter(Context context, int itemSize, int spanSize) {
        mContext = context;
        mItemSize = itemSize;
        mSpanSize = spanSize;
        this.mDatas = new ArrayList<>();
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_SECTION_HEADER) {
            View itemView = mLayoutInflater.inflate(R.layout.view_card_res_section_layout, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            View itemView = mLayoutInflater.inflate(R.layout.view_card_list_item, parent, false);
            ItemViewHolder itemHolder = new ItemViewHolder(itemView);
            holder = itemHolder;
            itemHolder.imageView.setPadding(mSpanSize, mSpanSize, mSpanSize, mSpanSize);
            int padding = mSpanSize / 2;
            itemView.setPadding(padding, padding, padding, padding);
            itemHolder.imageView.setPadding(mSpanSize, mSpanSize, mSpanSize, mSpanSize);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemHolder.imageView.getLayoutParams();
            // Width and height are set on the inflated params before the view is attached, which
            // makes every cell an mItemSize square; the cast requires the image's parent layout to
            // use margin-based params.
            layoutParams.width = layoutParams.height = mItemSize;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header entries only need category, while item entries also need data with a preview, so
        // a non-header entry with null data would fail here.
        CardGridData data = mDatas.get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // The preview is requested at mItemSize by mItemSize through the image loader
            // registered under "editor".
            ImageLoaderManager.getImageLoader(mContext, "editor")
                    .loadImage(data.data.getPreview(), viewHolder.imageView, mItemSize, mItemSize);
            // The position is stored at bind time and read back in onClick, so it stays correct
            // only as long as setDatas triggers a full rebind after each list change.
            viewHolder.itemView.setTag(position);
            // Only item cells get the click listener; headers are never bound to it and so never
            // report clicks.
            viewHolder.itemView.setOnClickListener(this);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.textView.setText(data.category.getName());
        }

    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        CardGridData item = mDatas.get(position);
        return item.isHeader ? TYPE_SECTION_HEADER : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutMgr = ((GridLayoutManager) recyclerView.getLayoutManager());
            // The previous lookup is kept so that non-header positions keep whatever span they had
            // before, which is one column with the default lookup.
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutMgr.getSpanSizeLookup();
            gridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a header returns 3 and fills its row, so the next
                    // item starts on a new line.
                    return getItemViewType(position) == TYPE_SECTION_HEADER ? gridLayoutMgr.getSpanCount() : oldLookup.getSpanSize(position);
                }
            });
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /***
     * 分组的viewHolder
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * A null argument simply leaves the list empty, and the grid then shows nothing.
     */
    public void setDatas(List<CardGridData> datas) {
        mDatas.clear();
        if (datas != null) {
            this.mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an Integer tag, or clicks that arrive while no listener is set, are
        // ignored.
        if (tag instanceof Integer && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (Integer) tag);
        }
    }

    public void setOnItemClickListener(BasePagerAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CardGridData getItem(int position) {
        // Out-of-range positions return null; with an empty list the upper bound is -1, so every
        // position returns null.
        if (position >= 0 && position <= getItemCount() - 1) {
            return this.mDatas.get(position);
        }
        return null;
    }
}

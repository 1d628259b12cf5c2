/*
 * Feeds a RecyclerView with a flat list of category headings and resource thumbnails, each built
 * from a ResourceItem's section flag. Under a GridLayoutManager, heading rows take a full row
 * while thumbnails keep the grid's original span sizes. Thumbnail rows are square cells of
 * itemSize. A tap on one passes its adapter position to the listener set through setListener.
 */
package com.obdedex.com.editor.ui.cardselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BasePagerAdapter.OnItemClickListener;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * View type for heading rows; every other item uses type 0.
     */
    protected final static int TYPE_SECTION = 0x1;

    private Context context;
    private LayoutInflater inflater;
    private List<ResourceItem> items;
    private int itemSize;
    private int padding;
    private OnItemClickListener listener;

    public ResourceAdapter(Context context, int itemSize, int padding) {
        this.context = context;
        this.itemSize = itemSize;
        this.padding = padding;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_SECTION){
            return  new SectionViewHolder(inflater.inflate(R.layout.view_card_res_section_layout, parent, false));
        }
        View view = inflater.inflate(R.layout.view_card_list_item,parent,false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.thumbnail.setPadding(padding, padding, padding, padding);
        // Example: padding 10 gives 5 px around the cell and 10 px inside the thumbnail, which is
        // itemSize wide and high.
        int p = padding / 2;
        view.setPadding(p, p, p, p);
        holder.thumbnail.setPadding(padding,padding,padding,padding);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
        layoutParams.width = layoutParams.height = itemSize;
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ResourceItem item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Loads the resource preview at the cell's size; only non-section items are expected
            // to carry a resource.
            ImageLoaderFactory.get(context,"editor").loadImage(item.resource.getPreview(), itemViewHolder.thumbnail, itemSize, itemSize);
            // The position is stored as the tag so the shared onClick can report which item was
            // tapped.
            itemViewHolder.itemView.setTag(position);
            itemViewHolder.itemView.setOnClickListener(this);
        } else if(holder instanceof SectionViewHolder){
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.title.setText(item.category.getName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).section ? TYPE_SECTION : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // The previous lookup is kept and delegated to, so only heading rows change span.
            final GridLayoutManager.SpanSizeLookup originalLookup = layoutManager.getSpanSizeLookup();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return getItemViewType(i) == TYPE_SECTION ? layoutManager.getSpanCount() : originalLookup.getSpanSize(i);
                }
            });
        }
    }

    /**
     * Copies into the adapter's own list; null clears it. The whole list is redrawn either way.
     */
    public void setItems(List<ResourceItem> items) {
        this.items.clear();
        if(items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if(view.getTag() instanceof Integer) {
            if(listener != null) {
                listener.onItemClick(view, (Integer)view.getTag());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ResourceItem getItem(int position) {
        // Positions outside 0..count-1 return null instead of throwing.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.imageView);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }
}

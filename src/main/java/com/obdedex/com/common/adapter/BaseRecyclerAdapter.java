/*
 * Generic RecyclerView adapter that lays out an optional header row, a list of data items and an
 * optional load-more footer row. Adapter positions map to data indexes by subtracting one when the
 * header counts. Binding a row near the end triggers the load-more callback, gated by the flags
 * that setLoadingMore and setNoMoreData keep, and the footer shows loading, no-more or error
 * subviews. While attached to a RecyclerView, most mutators post their work to it; when detached
 * they run at once. Subclasses supply item holders and binding, and clicks go to the item listener
 * or retry load more.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 支持footer、header的RecyclerAdapter基类
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes for the header and footer rows; data rows use 0, which getItemViewType
     * returns for every other position and the grid span lookup treats as a normal cell.
     */
    private static final int TYPE_HEADER    = 1;
    private static final int TYPE_FOOTER    = 2;

    /**
     * Created lazily by setDataInternal, appendDataInternal or addItem; while null, getDataCount
     * is 0 and hasHeader is false.
     */
    private List<T> data;
    private boolean footerEnabled = true;
    private View headerView, footerView;
    /**
     * loadMore calls the listener only while this is true and then clears it; setLoadingMore and
     * setNoMoreData set it.
     */
    private boolean loadingMore;
    /**
     * When true, loadMore returns before touching the listener or the loading flag.
     */
    private boolean noMoreData;
    /**
     * registerListener onLoadMore
     */
    private OnLoadMoreListener loadMoreListener;
    /**
     * 预加载 Offset
     */
    private int preloadOffset;
    /**
     * registerListener onItemClick
     */
    private OnItemClickListener<T> onItemClickListener;
    /**
     * registerListener onItemLongClick
     */
    private View.OnLongClickListener onItemLongClickListener;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * 最小加载更多数量,
     */
    private int minItemsForLoadMore;
    /**
     * 附加数据
     */
    private Object tag;

    /**
     * Created by selectItem on first use, or replaced by the caller's own list through
     * setSelectedItems.
     */
    private List<T> selectedItems;
    /**
     * 最多可选数量
     */
    private int maxSelect;
    /**
     * Reused across clicks; notifyItemClick fills it with the clicked view's bounds in window
     * coordinates.
     */
    private Rect clickRect;

    /**
     * Static, so all adapter instances share these values, and each constructor call overwrites
     * them with the current display metrics.
     */
    protected static int screenWidth;
    protected static int screenHeight;

    private ImageLoader imageLoader;

    public BaseRecyclerAdapter(Context context) {
        super();
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        inflater = LayoutInflater.from(this.context);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * When attached, the header swap and refresh are posted to the RecyclerView's queue; when
     * detached they happen immediately.
     */
    public void setHeaderView(final View headerView) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    BaseRecyclerAdapter.this.headerView = headerView;
                    notifyDataSetChanged();
                }
            });
        } else {
            BaseRecyclerAdapter.this.headerView = headerView;
            notifyDataSetChanged();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(final View footerView) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    BaseRecyclerAdapter.this.footerView = footerView;
                    notifyDataSetChanged();
                }
            });
        } else {
            BaseRecyclerAdapter.this.footerView = footerView;
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new HeaderFooterViewHolder(headerView);
                break;
            case TYPE_FOOTER:
                holder = new HeaderFooterViewHolder(footerView);
                break;
            default:
                holder = createViewHolder(parent);
                holder.itemView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding any position within preloadOffset of the last row calls loadMore, provided there
        // is at least one item and at least minItemsForLoadMore of them. Example: 20 items, a
        // footer, no header and preloadOffset 2 give a count of 21, so binding position 18, 19 or
        // 20 qualifies.
        if (position >= getItemCount() - 1 - preloadOffset /*预加载*/&& getDataCount() > 0 && getDataCount() >= minItemsForLoadMore) {
            loadMore();
        }

        // Header and footer rows need nothing beyond the load-more check above.
        if (holder instanceof HeaderFooterViewHolder) {
            return;
        }
        T item = getItem(position);
        if (item == null) {
            return;
        }
        DensityUtil.beginTrace();
        bindItem(item, holder, position);
        DensityUtil.endTrace(getClass().getSimpleName() + ":bindData");
        // The item replaces the holder as the tag so onClick and notifyItemClick can recover it
        // from the clicked view.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);

        holder.itemView.setOnLongClickListener(onItemLongClickListener);
    }

    /**
     * Calls the listener only while loadingMore is set and a listener exists. When attached, the
     * call is posted, followed by a full refresh if a footer exists. Unless no-more-data returned
     * early, the flag is then cleared, so further binds do not call the listener again until
     * setLoadingMore(true).
     */
    private void loadMore() {
        if (isNoMoreData()) {
            return;
        }
        if (loadingMore && loadMoreListener != null) {
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMore(BaseRecyclerAdapter.this);
                        if (BaseRecyclerAdapter.this.footerView != null ){
                            BaseRecyclerAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                loadMoreListener.onLoadMore(this);
            }
        }
        loadingMore = false;
    }

    /**
     * Subtracts one when the header counts; a position equal to the data size is the footer slot
     * and yields null. Example: a header plus 3 items makes position 4 index 3, which returns
     * null.
     */
    public T getItem(int position) {
        if (data == null) {
            return null;
        }
        if (hasHeader()) {
            position--;
        }
        if (position == data.size()) {//last one: footer
            return null;
        }
        return data.get(position);
    }

    /**
     * Gives the index in the data list, not the adapter position, or -1 for null data, a null item
     * or an absent item.
     */
    public int indexOf(T item) {
        if (data == null || item == null) {
            return -1;
        }
        return data.indexOf(item);
    }

    @Override
    public int getItemCount() {
        // Data size plus one each for a counting header and footer; 5 items with both give 7.
        int count = getDataCount();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    private boolean hasHeader() {
        // The header counts only when it is set, VISIBLE and the list exists. setDataInternal
        // shows it for an empty or null list and hides it otherwise.
        return (headerView != null && headerView.getVisibility() == View.VISIBLE && data != null);
    }

    public int getDataCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @NonNull
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    protected abstract void bindItem(T item, RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and the last position is the footer, each only when it counts;
        // every other position is a data row.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    private boolean hasFooter() {
        // The footer counts only when it is set, VISIBLE and at least one item exists, so an empty
        // list has no footer row.
        return footerView != null && footerView.getVisibility() == View.VISIBLE && getDataCount() > 0;
    }

    /**
     * Set in onAttachedToRecyclerView and cleared on detach; whether it is null decides throughout
     * whether work is posted or run inline.
     */
    private RecyclerView recyclerView;

    public void setData(final List<T> items) {
        // A posted list is dropped when a newer one was set before the post ran.
        final int version = ++dataVersion;
        if (recyclerView != null) {
            Log.i("BaseRecyclerAdapter", "setData: post setData");
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (version == dataVersion) {
                        setDataInternal(items);
                    }
                }
            });
        } else {
            Log.i("BaseRecyclerAdapter", "setData: im");
            setDataInternal(items);
        }
    }

    /**
     * Only setData bumps or reads it; posts from appendData are not checked against it.
     */
    private int dataVersion;

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's list. An empty
     * or null argument empties the list, hides the footer and shows the header; a non-empty one
     * hides the header.
     */
    private void setDataInternal(List<T> items) {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            data.clear();
        }

        if (items == null || items.size() == 0) {
            hideFooter();

            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }
        } else {

            data.addAll(items);

            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        }

        // Any exception thrown by the refresh is printed instead of propagated.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始、停止加载数据
     */
    protected void setLoadingMore(boolean b) {
        // Returning early on an unchanged value avoids posting a redundant footer refresh.
        if (loadingMore == b) {
            return;
        }
        loadingMore = b;
        if (recyclerView != null) {
            // The footer is refreshed only when attached; the posted run reads the field when it
            // runs, not the value passed in.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshFooter(loadingMore);
                }
            });
        }
    }

    private void refreshFooter(boolean loadingMore) {
        if (loadingMore && !footerEnabled) {
        }
        // Inflates the footer on first need when footers are enabled, then rebinds every row.
        if (footerEnabled) {
            createFooterView();
        }

        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createFooterView() {
        // Inflates the footer only once; later calls keep the existing view, including one given
        // through setFooterView.
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.view_list_load_more_footer, recyclerView, false);
            if (recyclerView == null) {
                // With no parent to inflate against, the view gets match-parent width and
                // wrap-content height set here.
                footerView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
            footerView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);
            // A click on the error subview reaches onClick, which retries load more.
            footerView.findViewById(R.id.view_load_more_error).setOnClickListener(this);
        }
    }

    protected void hideFooter() {
        // Attached calls check for a footer when the post runs; detached calls with no footer do
        // nothing.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            if (footerView == null) {
                return;
            }
            footerView.setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows only the footer's error subview and hides the loading and no-more subviews. Does
     * nothing when footers are disabled or any of the three subviews is missing from the footer's
     * layout.
     */
    public void showLoadingFooter() {
        if (!footerEnabled) {
            return;
        }

        createFooterView();

        if (footerView == null) {
            return;
        }
        footerView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);
        View dataView = footerView.findViewById(R.id.view_loading_more);
        View momoreView = footerView.findViewById(R.id.view_no_more_data);
        View errorView = footerView.findViewById(R.id.view_load_more_error);
        if (dataView == null || momoreView == null || errorView == null) {
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.GONE);
        momoreView.setVisibility(View.GONE);
    }

    /**
     * 当前是否处于load more的状态
     */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * override to allow GridLayoutManager Header/Footer
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // For a GridLayoutManager, wraps the existing span lookup so header and footer rows take
        // the full span count while data rows keep their original sizes. The layout manager is
        // read once, here.
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean fullSpan = getItemViewType(position) != 0;
                    return fullSpan ? gridManager.getSpanCount() : originalLookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping the loader makes getImageLoader fetch a new one on next use.
        imageLoader = null;
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // StaggeredGridLayoutManager has no span lookup, so header and footer rows are made full
        // span view by view as they attach.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && holder instanceof HeaderFooterViewHolder
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Posted when attached, like setData, but without the version check.
     */
    public void appendData(final List<T> items) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    appendDataInternal(items);
                }
            });
        } else {
            appendDataInternal(items);
        }
    }

    /**
     * Header visibility is decided from the list size before the new items go in: an empty list
     * leaves the header shown. A null argument still creates the list and sets the header, but
     * adds nothing and skips the refresh.
     */
    private void appendDataInternal(List<T> items) {
        if (data == null) {
            data = new ArrayList<>(items != null ? items.size() : 0);
        }
        if (data.size() > 0) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        } else if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (items == null) {
            return;
        }
        data.addAll(items);
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs immediately even when attached, unlike setData and appendData.
     */
    public void addItem(T item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it are not notified to the RecyclerView.
     */
    public List<T> getData() {
        return data;
    }

    @Override
    public void onClick(View v) {
        // The footer's error subview retries load more; any other clicked view is an item row
        // whose tag holds its item.
        if (v.getId() == R.id.view_load_more_error) {
            loadMore();
            return;
        }
        if (onItemClickListener != null) {
            notifyItemClick(v);
        }
    }

    /**
     * Records the clicked view's bounds in window coordinates into clickRect before calling the
     * listener, so getClickRect can be read inside the callback. The position passed is the data
     * index from indexOf, not shifted by a header.
     */
    protected void notifyItemClick(View v) {
        @SuppressWarnings("unchecked")
        T item = (T) v.getTag();
        if (clickRect == null) {
            clickRect = new Rect();
        }
        v.getDrawingRect(clickRect);
        int[] vLoc = new int[2];
        v.getLocationInWindow(vLoc);
        clickRect.offsetTo(vLoc[0], vLoc[1]);

        onItemClickListener.onItemClick2(item, indexOf(item));
    }

    public Rect getClickRect() {
        return clickRect;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * How many rows before the last one binding starts to call loadMore; with 0 only the last row
     * does.
     */
    public void setPreloadOffset(int offset) {
        preloadOffset = offset;
    }

    public void removeItem(T item) {
        if (data == null || item == null) {
            return;
        }

        int index = data.indexOf(item);
        if (headerView != null) {
            index -= 1;
        }
        // Removes the first element equal to the item, then rebinds every row.
        data.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Adds one when the header is counted as a row. Gives -1 for null or for an
     * item not in the list.
     */
    public int getPosition(T item) {
        if (data == null || item == null) {
            return -1;
        }
        int index = data.indexOf(item);
        if (hasHeader()) {
            index += 1;
        }
        return index;
    }

    public View.OnLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onItemLongClickListener) {
        // Rebinds every row because the long-click listener is attached to item views only during
        // binding.
        this.onItemLongClickListener = onItemLongClickListener;
        notifyDataSetChanged();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getMinItemsForLoadMore() {
        return minItemsForLoadMore;
    }

    public void setMinItemsForLoadMore(int minItemsForLoadMore) {
        this.minItemsForLoadMore = minItemsForLoadMore;
    }


    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<T> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    /**
     * Returns false for an item already selected or once maxSelect is reached. With maxSelect left
     * at 0, no item can be selected.
     */
    public boolean selectItem(T item) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        if (selectedItems.contains(item)) {
            return false;
        }
        if (selectedItems.size() >= maxSelect) {
            return false;
        }
        selectedItems.add(item);
        notifyDataSetChanged();
        return true;
    }

    public void deselectItem(T item) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        // Rebinds every row even when the item was not selected.
        selectedItems.remove(item);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    public boolean isSelected(T item) {
        return selectedItems == null || selectedItems.size() == 0 ? false : selectedItems.contains(item);
    }

    /**
     * detail: 没有更多数据了
     */
    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * detail: 设置没有更多数据了
     */
    public void setNoMoreData(boolean b) {
        // Inflates the footer if enabled and sets loadingMore to the opposite of b, which posts a
        // footer refresh when the flag changes while attached. It then shows or hides the footer
        // per footerEnabled and switches its subviews.
        noMoreData = b;
        if (footerEnabled) {
            createFooterView();
        }
        setLoadingMore(!noMoreData);
        if (footerView!= null) {
            footerView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);
            updateFooterState(b);
        }
    }

    protected void updateFooterState(boolean b) {
        // Reads footerView without a null check, so callers make sure it exists first.
        View dataView = footerView.findViewById(R.id.view_loading_more);
        View momoreView = footerView.findViewById(R.id.view_no_more_data);
        View errorView = footerView.findViewById(R.id.view_load_more_error);
        if (dataView == null || momoreView == null) {
            return;
        }
        errorView.setVisibility(View.GONE);
        // Shows the no-more subview when b is true and the loading subview otherwise; the error
        // subview is hidden in both cases.
        if (b) {
            dataView.setVisibility(View.GONE);
            momoreView.setVisibility(View.VISIBLE);
        } else {
            dataView.setVisibility(View.VISIBLE);
            momoreView.setVisibility(View.GONE);
        }
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(int maxSelect) {
        // Checked only when adding in selectItem; lowering it leaves already selected items in
        // place.
        this.maxSelect = maxSelect;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public void setFooterEnabled(boolean footerEnabled) {
        // Enabling inflates the footer if needed, syncs its subviews with noMoreData and makes it
        // visible, posted when attached. Disabling hides it through hideFooter.
        this.footerEnabled = footerEnabled;
        if (!this.footerEnabled) {
            hideFooter();
        } else {
            createFooterView();
            updateFooterState(noMoreData);
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        footerView.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                });
            } else {
                footerView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the list object and the header's current visibility; unlike setData with an empty
     * list, it neither shows the header nor hides the footer.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelected() {
        if (selectedItems != null) {
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing while the list has not been created; otherwise removes every element equal to
     * one in the collection.
     */
    public void removeData(Collection<T> collection) {
        if (data != null) {
            data.removeAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Called from loadMore with this adapter, on the RecyclerView's queue when attached.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(BaseRecyclerAdapter adapter);
    }

    /**
     * Receives the clicked item and its data index, not its adapter position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick2(T item, int position);
    }

    /**
     * Holder around the shared header or footer view; its type is how onBindViewHolder and
     * onViewAttachedToWindow tell those rows apart.
     */
    static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Fetched from the factory with this adapter's context on first use and cached until detach or
     * setImageLoader.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoaderFactory.get(getContext());
        }
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}

/*
 * Wraps another RecyclerView adapter and places header views before its items and footer views
 * after them. Positions 0 to h-1 are headers, the next n are inner items and the rest are footers.
 * Each header and footer view is stored under its own view type key: headers from 100000 upward,
 * footers from 200000 upward, and one loading view at 300000. This lets onCreateViewHolder find
 * the view from the type alone. Adding views does not notify the RecyclerView, so callers refresh
 * it themselves.
 */
package com.obdedex.com.artist.ui.recyclerview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.utils.WrapperUtils;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE_BASE = 100000;
    private static final int FOOTER_TYPE_BASE = 200000;
    private static final int LOADING_TYPE     = 300000;
    /**
     * SparseArrayCompat keeps keys sorted, so keyAt follows insertion order within each base, and
     * the loading key sorts after the numbered footers.
     */
    private SparseArrayCompat<View> mHeaderViews=new SparseArrayCompat();
    private SparseArrayCompat<View> mFootViews=new SparseArrayCompat();
    private RecyclerView.Adapter mInnerAdapter;



    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter)
    {
        this.mInnerAdapter = innerAdapter;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (mHeaderViews.get(viewType) != null)
        {
            System.out.println("####mHeaderViews return");
            holder = ViewHolder.createViewHolder(parent.getContext(), mHeaderViews.get(viewType));

        } else if (mFootViews.get(viewType) != null)
        {
            System.out.println("####mFootViews return");
            holder = ViewHolder.createViewHolder(parent.getContext(), mFootViews.get(viewType));

        }else {
            System.out.println("####mInnerAdapter return");
            holder = mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isHeaderPosition(position))
        {
            // With 2 headers, 5 inner items and one footer plus a loading view, position 1 gives
            // key 100001. Position 7 gives footer index 0 and key 200000, and position 8 gives
            // index 1 and the loading key 300000.
            return mHeaderViews.keyAt(position);
        }
        if(isFooterPosition(position))
        {
            return mFootViews.keyAt(position- getHeaderCount() -getInnerCount());
        }
        return mInnerAdapter.getItemViewType(position-getHeaderCount());
    }

    public int getInnerCount()
    {
        return mInnerAdapter.getItemCount();

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer holders wrap fixed views and are not bound. Inner positions are
        // shifted down by the header count, so with 2 headers position 4 binds inner item 2.
        if (isHeaderPosition(position))
        {
            return;
        }
        if (isFooterPosition(position))
        {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position- getHeaderCount());
    }


    @Override
    public int getItemCount()
    {
        return getHeaderCount()+getFooterCount()+ getInnerCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // In a grid, header and footer types take a whole row, while inner items keep the span of
        // any previous lookup, else 1.
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup old, int position)
            {
                int viewType = getItemViewType(position);
                if(mHeaderViews.get(viewType) != null)
                {
                    return gridLayoutManager.getSpanCount();
                } else if (mFootViews.get(viewType) != null)
                {
                    return gridLayoutManager.getSpanCount();
                }
                if (old != null)
                {
                    return old.getSpanSize(position);
                }
                return 1;
            }
        });

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        mInnerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Header and footer holders are marked full span so they cover the whole width in a
        // staggered layout.
        if (isHeaderPosition(position)||isFooterPosition(position))
        {
            WrapperUtils.setFullSpan(holder);
        }

    }

    private boolean isHeaderPosition(int pos) {
        return pos < getHeaderCount();
    }

    private boolean isFooterPosition(int pos) {
        return pos >= getHeaderCount() + getInnerCount();
    }

    public void addHeaderView(View view) {
        // Keys come from the current size, so the first header gets 100000 and the second 100001.
        mHeaderViews.put(mHeaderViews.size() + HEADER_TYPE_BASE, view);
    }

    public void addFooterView(View view) {
        mFootViews.put(mFootViews.size() + FOOTER_TYPE_BASE, view);
        moveFooterToEnd();

    }

    public void addLoadingView(View view){
        // The fixed key means a second call replaces the earlier loading view instead of adding
        // another.
        mFootViews.put(LOADING_TYPE,view);
    }
    private void moveFooterToEnd() {
        View footerView = mFootViews.get(FOOTER_TYPE_BASE);
        if (footerView != null) {
            mFootViews.remove(FOOTER_TYPE_BASE);
            mFootViews.put(FOOTER_TYPE_BASE, footerView);
        }
    }


    public int getHeaderCount()
    {
        return mHeaderViews.size();
    }

    public int getFooterCount()
    {
        return mFootViews.size();
    }
}

/*
 * RecyclerView that wraps whatever adapter it is given in a HeaderFooterAdapter and re-adds
 * headers and footers added before any adapter was set. When a load-more listener is present, it
 * adds a LoadMoreFooterView as the wrapper's loading view. When scrolling stops near the end of
 * the inner items, it sets the loading flag and calls the listener. The caller then ends the load
 * with stopLoading or setNoMoreData. No new trigger fires while loading is true, or after
 * setNoMoreData until setLoading is called again.
 */
package com.obdedex.com.artist.ui.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class LoadRecyclerView extends RecyclerView {
    private static final String TAG = "LoadRecyclerView";
    private static final int HEADER_TYPE_BASE = 100000;
    private static final int FOOTER_TYPE_BASE = 200000;
    private HeaderFooterAdapter wrapAdapter;
    private OnLoadMoreListener loadMoreListener;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * Set true before the listener is called and cleared by setLoading(false), which prevents
     * repeated triggers during one load.
     */
    private boolean loading = false;
    /**
     * Cleared by setNoMoreData and set again by any setLoading call.
     */
    private boolean loadEnabled = true;
    /**
     * Hold views added before setAdapter; they are filled only while no wrapper exists.
     */
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();

    public LoadRecyclerView(Context context) {
        super(context);
        initView();
    }

    public LoadRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    public interface OnLoadMoreListener {
        void showLoading();
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a fresh wrapper around the given adapter and attaches the buffered
        // views and, with a listener, a new footer view before handing it to the RecyclerView.
        wrapAdapter = new HeaderFooterAdapter(adapter);
        for (View view : headerViews) {
            wrapAdapter.addHeaderView(view);
        }
        for (View view : footerViews) {
            wrapAdapter.addFooterView(view);
        }
        if (loadMoreListener != null) {
            loadMoreFooter = new LoadMoreFooterView(getContext());
            wrapAdapter.addLoadingView(loadMoreFooter);
        }
        super.setAdapter(wrapAdapter);

    }

    /**
     * set recyclerview loading state
     *
     * @param isLoading true to show progressbar,otherwise false
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
        // Any loading update re-enables triggering, including after setNoMoreData.
        loadEnabled = true;
        loadMoreFooter.setLoadingView(isLoading);
    }

    /**
     * set recyclerview no more data state
     */
    public void setNoMoreData() {
        loadEnabled = false;
        loadMoreFooter.showNoMore();
    }

    /**
     * is recyclerview at loading state
     *
     * @return true if this is loading
     */
    public boolean isLoading() {
        return this.loading;
    }

    public void addHeaderView(View view) {
        if (wrapAdapter == null) {
            headerViews.add(view);
            return;
        }

        wrapAdapter.addHeaderView(view);
        // Once a wrapper exists, views go straight into it and the list is refreshed, because the
        // wrapper does not notify on its own.
        refreshAdapter();
    }

    public void addFooterView(View view) {
        if (wrapAdapter == null) {
            footerViews.add(view);
            return;
        }

        wrapAdapter.addFooterView(view);
        refreshAdapter();
    }

    /**
     * With an adapter already set, a new footer is added at once; otherwise setAdapter adds it
     * later.
     */
    public void setmLoadingListener(OnLoadMoreListener loadingListener) {
        this.loadMoreListener = loadingListener;
        if (wrapAdapter != null) {
            loadMoreFooter = new LoadMoreFooterView(getContext());
            wrapAdapter.addLoadingView(loadMoreFooter);
        }
    }

    public void stopLoading() {
        setLoading(false);
    }

    public void setRetryListener(LoadMoreFooterView.OnRetryListener listener) {
        if (loadMoreFooter != null) {
            loadMoreFooter.setRetryListener(listener);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && loadMoreListener != null && !loading && loadEnabled) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggered = ((StaggeredGridLayoutManager) layoutManager);
                int[] into = new int[staggered.getSpanCount()];
                staggered.findLastCompletelyVisibleItemPositions(into);
                lastVisibleItemPosition = findMaxPosition(into);
            }
            // The threshold is inner count plus header count minus one, so 1 header and 20 inner
            // items need last visible position 20, the last inner item. Loading also needs more
            // inner items than laid-out children, so a list that fits on screen does not trigger
            // it.
            int adapterCount = wrapAdapter.getInnerCount();
            int layoutChildCount = layoutManager.getChildCount();
            int footerCount = wrapAdapter.getHeaderCount();
            if (layoutChildCount > 0 && lastVisibleItemPosition >= adapterCount + footerCount - 1) {
                if (adapterCount > layoutChildCount) {
                    LogHelper.Logger.log(TAG, "recyclerView load more");
                    setLoading(true);
                    loadMoreListener.showLoading();
                }

            }

        }
    }

    /**
     * Returns the largest of the per-span positions; the array holds one entry per span.
     */
    private int findMaxPosition(int[] positions) {
        int ret = positions[0];
        for (int pos : positions) {
            if (pos > ret) {
                ret = pos;
            }
        }
        return ret;
    }

    public HeaderFooterAdapter getWrapAdapter() {
        return wrapAdapter;
    }

    public void refreshAdapter() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }


}

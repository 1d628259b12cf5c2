package com.obdedex.com.common.utils;

import e.a.b.a_2;
import e.g_2;
import e.i.c_2;
import e.n;
import e.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:加载分页数据
 */
public abstract class PageLoader<T> {

    /**
     * Static and single-threaded, so this one executor is shared by every PageLoader instance.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String query;
    private Object[] queryArgs;
    private int pageSize = 20;
    private int currentPage;
    private o subscription;
    private Listener<T> listener;

    public interface Listener<T> {

        void onResult(PageResult<T> result);
    }

    public static class PageResult<T> {

        public final int page;
        public final int pageSize;
        public final List<T> items;
        public final boolean hasMore;

        public PageResult(int page, int pageSize, List<T> items, boolean hasMore) {
            this.page = page;
            this.pageSize = pageSize;
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    public PageLoader<T> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public PageLoader<T> setQuery(String query, Object[] queryArgs) {
        this.query = query;
        this.queryArgs = queryArgs;
        return this;
    }

    /**
     * Restarts at page 0. currentPage is reset before the request is made, not when its result
     * arrives.
     */
    public void reload() {
        currentPage = 0;
        loadPage(this.currentPage);
    }

    /**
     * Does nothing while no listener is set, and the request is not queued for later.
     */
    protected void loadPage(int page) {

        if (listener == null) {
            return;
        }

        if(subscription != null) {
            subscription.Q_();
        }
        subscription = g_2.a(new g_2.a_2<PageResult<T>>() {
            public void call(n<? super PageResult<T>> tt) {

                // The offset is page times pageSize, so page 2 with size 20 starts at row 40.
                List<T> list = queryPage(query, queryArgs, page * pageSize, pageSize);

                // A null from queryPage is treated as an empty page.
                if(list == null) {
                    list = new ArrayList<>();
                }

                try {
                    tt.a(new PageResult<>(page, pageSize, list, list.size() < pageSize));
                } catch(Exception e) {
                    e.printStackTrace();
                    tt.a(e);
                }

                //发出onComplete
                tt.P_();
            }

        })
        .d(c_2.a(executor))
        .a(a_2.a())
        .b(new n<PageResult<T>>() {
            @Override
            public void P_() {
                subscription = null;
            }

            @Override
            public void a(Throwable e) {

            }

            @Override
            public void a(PageResult<T> result) {
                // currentPage advances only when a result arrives. Calling loadNextPage twice
                // before then asks for the same page twice.
                currentPage = result.page;
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });

    }

    public void loadNextPage() {
        loadPage(currentPage + 1);
    }

    protected abstract List<T> queryPage(String query, Object[] queryArgs, int offset, int count);

    public Listener<T> getListener() {
        return listener;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }
}

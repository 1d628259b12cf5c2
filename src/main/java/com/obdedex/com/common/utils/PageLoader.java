/*
 * Loads query results one page at a time on a background thread and hands each page to a listener
 * on the Android main thread. Subclasses supply queryPage, which receives the stored query and
 * arguments plus an offset and a count. reload starts again at page 0, and loadNextPage asks for
 * the page after the last one delivered. A listener must be set before loading. Each new load
 * unsubscribes the previous one, so only the latest request reports back.
 */
package com.obdedex.com.common.utils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:加载分页数据
 */
public abstract class PageLoader<T> {

    /**
     * Static and single-threaded, so queries from every PageLoader instance run one after another
     * on the same background thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String query;
    private Object[] queryArgs;
    private int pageSize = 20;
    /**
     * Updated only when a page arrives in onNext. Calling loadNextPage twice before a result
     * therefore requests the same page twice, and the second request replaces the first.
     */
    private int currentPage;
    private Subscription subscription;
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

    public void reload() {
        currentPage = 0;
        loadPage(this.currentPage);
    }

    protected void loadPage(int page) {

        // Without a listener, no query runs at all.
        if (listener == null) {
            return;
        }

        if(subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<PageResult<T>>() {
            public void call(Subscriber<? super PageResult<T>> tt) {

                // The offset is page times page size: page 2 with the default size of 20 starts at
                // row 40. A null result is replaced with an empty list.
                List<T> list = queryPage(query, queryArgs, page * pageSize, pageSize);

                if(list == null) {
                    list = new ArrayList<>();
                }

                try {
                    tt.onNext(new PageResult<>(page, pageSize, list, list.size() < pageSize));
                } catch(Exception e) {
                    e.printStackTrace();
                    tt.onError(e);
                }

                //发出onComplete
                tt.onCompleted();
            }

        })
        .subscribeOn(Schedulers.from(executor))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<PageResult<T>>() {
            @Override
            public void onCompleted() {
                subscription = null;
            }

            @Override
            public void onError(Throwable e) {
                // Cleared as in onCompleted. The listener gets an empty last page, so the caller
                // stops waiting.
                subscription = null;
                if(listener != null) {
                    listener.onResult(new PageResult<T>(page, pageSize, new ArrayList<T>(), true));
                }
            }

            @Override
            public void onNext(PageResult<T> result) {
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

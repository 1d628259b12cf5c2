/*
 * Runs paged queries, supplied by a subclass through query, on a background thread and hands each
 * page to a listener on the Android main thread. Callers set pageSize and where, set a listener,
 * then call search() to restart at page 0, and nextPage() to ask for the page after the last
 * delivered one. Each instance has at most one request in flight, because a new queryPage
 * unsubscribes the pending one. A page shorter than the page size is flagged as the end.
 */
package com.obdedex.com.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class DBPagingSearch<T> {

    /**
     * Static and single-threaded, so the queries of every instance run one after another in the
     * order they were submitted.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private String mWhere;
    private Object[] mArgs;
    private int mPageSize = 20;
    /**
     * Updated only when a page is delivered in onNext. After a failed or replaced request,
     * nextPage asks again for the page after the last one that actually arrived.
     */
    private int mCurrentPage;
    private Subscription mSubscribe;
    private OnSearchResultListener<T> mSearchResultListener;

    public DBPagingSearch<T> pageSize(int pageSize) {
        this.mPageSize = pageSize;
        return this;
    }

    public DBPagingSearch<T> where(String where, Object[] args) {
        this.mWhere = where;
        this.mArgs = args;
        return this;
    }

    public void search() {
        mCurrentPage = 0;
        queryPage(mCurrentPage);
    }

    protected void queryPage(final int page) {
        // With no listener, nothing runs at all, so the listener must be set before search() or
        // nextPage().
        if (mSearchResultListener == null) {
            return;
        }

        // Dropping the earlier subscription means only the newest request's page reaches the
        // listener.
        if (mSubscribe != null) {
            mSubscribe.unsubscribe();
        }

        mSubscribe = Observable.create(new Observable.OnSubscribe<SearchResult<T>>() {
            @Override
            public void call(Subscriber<? super SearchResult<T>> subscriber) {

                // The row offset is page times page size. For example, page 2 with size 20 queries
                // start 40 and count 20. A null result is treated as an empty page.
                List<T> list = query(mWhere, mArgs, page * mPageSize, mPageSize);
                if (list == null) {
                    list = new ArrayList<>();
                }

                try {
                    // With size 20, a page of 7 rows is marked as the end and a page of 20 is not.
                    // When the total row count is an exact multiple of the size, the end shows up
                    // only on the following, empty page.
                    SearchResult<T> result = new SearchResult<>(page, mPageSize, list, list.size() < mPageSize);
                    subscriber.onNext(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();

            }
        })
                .subscribeOn(Schedulers.from(mExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchResult<T>>() {
                    @Override
                    public void onCompleted() {
                        mSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared as in onCompleted, so the next queryPage starts afresh. The
                        // listener gets an empty last page, so the caller stops waiting.
                        e.printStackTrace();
                        mSubscribe = null;
                        if (mSearchResultListener != null) {
                            mSearchResultListener.onSearchResult(new SearchResult<T>(page, mPageSize, new ArrayList<T>(), true));
                        }
                    }

                    @Override
                    public void onNext(SearchResult<T> tSearchResult) {
                        // The page number is taken from the delivered result, not from the
                        // request, and becomes the base for the next nextPage call.
                        mCurrentPage = tSearchResult.currentPage;
                        if (mSearchResultListener != null) {
                            mSearchResultListener.onSearchResult(tSearchResult);
                        }
                    }

                });
    }

    public void nextPage() {
        queryPage(mCurrentPage + 1);
    }

    /**
     * Called on the executor thread. start is a row offset and count is the largest number of rows
     * to return, which is also the threshold for the end flag.
     */
    protected abstract List<T> query(String where, Object[] args, int start, int count);

    public OnSearchResultListener<T> getSearchResultListener() {
        return mSearchResultListener;
    }

    public void setSearchResultListener(OnSearchResultListener<T> searchResultListener) {
        this.mSearchResultListener = searchResultListener;
    }

    public interface OnSearchResultListener<T> {
        void onSearchResult(SearchResult<T> result);
    }

    /**
     * Holds one delivered page: its number, the page size used, the rows, and whether the end was
     * reached.
     */
    public static class SearchResult<T> {
        public final int currentPage;
        public final int pageSize;
        public final List<T> list;
        public final boolean end;

        public SearchResult(int currentPage, int pageSize, List<T> list, boolean end) {
            this.currentPage = currentPage;
            this.pageSize = pageSize;
            this.list = list;
            this.end = end;
        }

    }
}

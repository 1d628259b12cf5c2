/*
 * Pages through fonts either for one store category or for the user's bought list, chosen by mode.
 * The URL is rebuilt before each request, so a bought-mode loader follows the current session's
 * user id. Bought-mode load-more pages are reordered against the locally cached purchase list on a
 * background thread and delivered on the main thread. Refresh pages are passed through unchanged.
 * The page size comes from setPage and is 0 until it is set.
 */
package com.obdedex.com.store.loader;

import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.PrefsUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FontListRequest extends PagedListLoader<ResourceData> {

    /**
     * Stays null when the mode is neither "store" nor "buyed", or when a bought-mode loader starts
     * with user id 0.
     */
    public String url;
    private String category;
    private final String mode;
    private int page;
    private boolean bought;

    public FontListRequest(String category,String mode) {
        this.category = category;
        this.mode= mode;
        if (TextUtils.equals("store", this.mode)) {
            this.url = "store/font/cates/" + category;
        } else if(TextUtils.equals("buyed", this.mode)) {
            int uid = ApiManager.getUserSession().getUserId();
            if(uid == 0){
                // Returning here leaves both url and bought unset, so a loader created before
                // sign-in never merges with the cache.
                return;
            }
            this.url = String.format("users/%d/buyed/font", uid);//"users/:uid/buyed/font"
            this.bought = true;
        }
    }

    /**
     * Recomputed on each call. In bought mode with user id 0, the previously stored url is
     * returned unchanged, which may be null.
     */
    public String buildUrl() {
        if (TextUtils.equals("store", mode)) {
            url = "store/font/cates/" + category;
        } else if(TextUtils.equals("buyed", mode)) {
            int uid = ApiManager.getUserSession().getUserId();
            if(uid == 0){
                return url;
            }

            url = String.format("users/%d/buyed/font", uid);//"users/:uid/buyed/font"
        }
        return url;
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // A null URL cancels the refresh. The URL is then rebuilt a second time for the actual
        // request.
        if(buildUrl() == null){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(FontListResult.class
                , ApiUrls.getApiUrl(this.buildUrl()), getParams(), null, new HttpService.ResponseCallback<ListResultModel<ResourceData>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<ResourceData> result) {
                onRefreshResult(result);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int statusCode) {
                onRefreshError(message, statusCode);
                return null;
            }
        });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        if(buildUrl() == null){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(FontListResult.class
                , ApiUrls.getApiUrl(this.buildUrl()), getParams(), null, new HttpService.ResponseCallback<ListResultModel<ResourceData>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<ResourceData> result) {
                // Only bought-mode pages with a non-null data list are merged; every other page
                // goes straight to the load-more hook.
                if(bought && result!=null && result.getData()!=null && result.getData().getDataList()!=null){
                    mergeWithCache(result);
                }else{
                    onLoadMoreResult(result);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int statusCode) {
                onLoadMoreError(message, statusCode);
                return null;
            }
        });
    }

    /**
     * Runs on a new thread and delivers on the main thread. The page's list is reordered in place
     * and the same result object is then handed to onLoadMoreResult. An exception inside the merge
     * reaches the empty onError, so neither load-more hook runs for that page.
     */
    private void mergeWithCache(final ListResultModel<ResourceData> result){
        Observable.create(new Observable.OnSubscribe<ListResultModel<ResourceData>>() {
            @Override
            public void call(Subscriber<? super ListResultModel<ResourceData>> subscriber) {
                // A null category reads purchase-font-null<uid>.json, or falls back to the
                // preference list stored under "null" plus the user id.
                LinkedHashSet<ResourceData> cacheSet = PurchaseCache.loadFonts(null);
                //如果text文件不存在，尝试读取以前的cache
                if(cacheSet == null){
                    List<ResourceData> cacheList = PrefsUtil.getSerializable(AppState.getAppContext(), "null" + ApiManager.getUserSession().getUserId(), null);
                    if(cacheList != null){
                        cacheSet = new LinkedHashSet<>(cacheList);
                    }
                }
                List<ResourceData> resultList = result.getData().getDataList();
                //如果没有 Cache，直接返回结果
                if(cacheSet == null || cacheSet.size()==0){
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                    return;
                }

                // Membership uses ResourceData's equals and hashCode. Cached items that are also
                // in the page keep cache order, and page items not in the cache follow in page
                // order. Cache [A,B,C] with page [C,D,A] gives [A,B,C,D]; the cache-only item B is
                // then dropped, leaving [A,C,D].
                Set<ResourceData> resultSet = new LinkedHashSet<>(cacheSet);
                resultSet.addAll(resultList);           //重复的会被系 Set 自动过滤掉
                cacheSet.removeAll(resultList);
                resultSet.removeAll(cacheSet);

                // Mutates the list inside result, so the emitted object carries the reordered
                // items.
                resultList.clear();
                resultList.addAll(resultSet);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ListResultModel<ResourceData>>() {
            @Override
            public void onCompleted() {}

            // Errors are swallowed here, so nothing is reported for a failed merge.
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(ListResultModel<ResourceData> listResultModel) {
                onLoadMoreResult(listResultModel);
            }
        });
    }

    /**
     * Reports whatever setPage stored; until it is called, this is 0.
     */
    @Override
    public int getPageSize() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * After the base cancel, the inherited page callbacks are cleared so this loader holds no
     * reference to them.
     */
    @Override
    public void cancel() {
        super.cancel();
        this.pageCallback = null;
        this.nextPageCallback = null;
    }

    public static class FontListResult extends ListResultModel<ResourceData> {}
}

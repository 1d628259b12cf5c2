/*
 * Loads store template lists for the paged list loader, choosing the endpoint from the request
 * type: a store category, the current user's purchases, or the editor's template set. The URL is
 * worked out on first use and cached in url. For purchased and editor lists, a successful refresh
 * is first merged with PurchaseCache on a new thread, then handed back on the Android main thread.
 * Every other response goes straight to onRefreshResult. Load-more requests reuse the same URL and
 * parameters, and they are only built after a positive page index has been set.
 */
package com.obdedex.com.store.loader;

import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class TemplateListRequest extends PagedListLoader<StoreDetailModel> {
    public static final String TYPE_PAGING = "paging";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_STORE = "store";
    public static final String TYPE_BUYED = "buyed";//已购买
    public static final String TYPE_EDITOR = "EDITOR";//从编辑器来的

    private String categoryId;
    private String subType;
    /**
     * Stays null until getUrl finds an endpoint, and while it is null neither refresh nor
     * load-more builds a request.
     */
    private String url = null;
    private String type;
    /**
     * Returned by getPageSize, so load-more stays off while this is zero or less.
     */
    private int pageIndex;
    private boolean buyedOrEditor;


    /**
     * Sets the URL directly and leaves type null, so buyedOrEditor stays false and results are
     * never merged.
     */
    public TemplateListRequest(int categoryId) {
        this.url = "store/template/cates/" + categoryId;
    }

    public TemplateListRequest(String categoryId, String type, String subType) {
        super();
        this.categoryId = categoryId;
        this.type = type;
        this.subType = subType;
        if (subType != null) {
            putParam("sub_type", subType);
        }

        // Worked out once from type and case-sensitive. "buyed" or "EDITOR" gives true, while
        // "store", "editor" or null gives false.
        buyedOrEditor = TextUtils.equals(TYPE_BUYED, this.type) || TYPE_EDITOR.equals(this.type);
    }

    public String getUrl() {
        // Computes only when nothing is cached. An unknown or null type leaves url null, and null
        // is returned.
        if (url == null) {
            if (TextUtils.equals(TYPE_STORE, type)) {
                url = "store/template/cates/" + categoryId;
            } else if (TextUtils.equals(TYPE_BUYED, type)) {
                int userId = ApiManager.getUserSession().getUserId();
                // With no signed-in user id (zero or less) nothing is cached, so the next call
                // checks the session again. A user id of 42 gives "users/42/buyed/template".
                if (userId > 0) {
                    url = String.format("users/%d/buyed/template", userId);
                }
            } else if (TYPE_EDITOR.equals(type)) {
                url = "new_editor/res/template/0";
            }
        }
        return url;
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        if (getUrl() == null) {
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(TemplateListResponse.class,
                ApiUrls.getApiUrl(getUrl()),
                getParams(),
                null, new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
                        // A null result, null data or null list skips the merge and goes to
                        // onRefreshResult unchanged.
                        if (buyedOrEditor && result != null && result.getData() != null && result.getData().getDataList() != null) {
                            preprocessList(result);
                        } else {
                            onRefreshResult(result);
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        onRefreshError(msg, code);
                        return null;
                    }
                });
    }

    // 在后台线程处理列表，再回到主线程交付结果
    private void preprocessList(final ListResultModel<StoreDetailModel> result) {
        Observable.create(new Observable.OnSubscribe<ListResultModel<StoreDetailModel>>() {

            @Override
            public void call(Subscriber<? super ListResultModel<StoreDetailModel>> subscriber) {
                // The merged list replaces the list inside the same result object, which is then
                // emitted once and completed.
                List<StoreDetailModel> merged = PurchaseCache.mergeWithPurchased(result.getData().getDataList());
                result.getData().setDataList(merged);

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ListResultModel<StoreDetailModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(ListResultModel<StoreDetailModel> result) {
                onRefreshResult(result);
            }
        });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        if (getUrl() == null) {
            return null;
        }
        // Because getPageSize returns pageIndex, setPageIndex must be called with a value above
        // zero before any further page is requested.
        if (getPageSize() <= 0) {
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(TemplateListResponse.class,
                ApiUrls.getApiUrl(getUrl()),
                getParams(),
                null, new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
                        onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        onLoadMoreError(msg, code);
                        return null;
                    }
                });
    }

    @Override
    public int getPageSize() {
        return pageIndex;
    }

    /**
     * Asks the server for its featured selection only (the template centre's list).
     */
    public void setFeatured(boolean featured) {
        putParam("featured", featured ? 1 : 0);
    }

    public void setPageIndex(int i){
        pageIndex = i;
    }

    public static class TemplateListResponse extends ListResultModel<StoreDetailModel> {
    }

    @Override
    public void cancel() {
        super.cancel();
        // After the base cancel, also drops the two inherited page callback references.
        pageCallback = null;
        nextPageCallback = null;
    }
}

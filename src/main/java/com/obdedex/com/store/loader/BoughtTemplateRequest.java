/*
 * Fetches the current user's purchased templates in pages from users/<uid>/buyed/template. Both
 * the refresh and the load-more builder issue the same list request with the current getParams().
 * Refresh replies go to onRefreshResult or onRefreshError, and load-more replies go to their
 * load-more counterparts. Without a signed-in user (id 0) the builders return null instead of a
 * handle.
 */
package com.obdedex.com.store.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

public class BoughtTemplateRequest extends PagedListLoader<StoreDetailModel> {

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        int uid = ApiManager.getUserSession().getUserId();
        // An id of 0 means no session, so the loader gets a null handle and no network call
        // happens.
        if(uid == 0){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(BoughtTemplateResult.class
                , ApiUrls.getApiUrl("users/%d/buyed/template", uid), getParams(), null, new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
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

    /**
     * Identical request to refresh; whatever paging getParams() carries is what separates pages.
     */
    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        int uid = ApiManager.getUserSession().getUserId();
        if(uid == 0){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(BoughtTemplateResult.class
                , ApiUrls.getApiUrl("users/%d/buyed/template", uid), getParams(), null, new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
                onLoadMoreResult(result);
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
     * A concrete result type so the HTTP layer can parse ListResultModel<StoreDetailModel> without
     * generic type loss.
     */
    public static class BoughtTemplateResult extends ListResultModel<StoreDetailModel> {}
}

/*
 * Loads the signed-in user's bought fonts page by page from users/<uid>/buyed/font. Refresh and
 * load-more send the same request with the current getParams(); only the base-class hook the
 * result is handed to differs. A user id of 0 makes both builders return null, so no request is
 * sent. BoughtFontResult gives the HTTP layer a concrete class to parse the list into.
 */
package com.obdedex.com.store.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.editor.resource.model.ResourceData;

public class BoughtFontRequest extends PagedListLoader<ResourceData> {

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        int uid = ApiManager.getUserSession().getUserId();
        // A user id of 0 stands for no signed-in user, so a null handle is returned and no request
        // is made.
        if(uid == 0){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(BoughtFontResult.class
                , ApiUrls.getApiUrl("users/%d/buyed/font", uid), getParams(), null, new HttpService.ResponseCallback<ListResultModel<ResourceData>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<ResourceData> result) {
                // Refresh results go to the refresh hook, and the callback returns null, so no
                // follow-up request is chained.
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
        int uid = ApiManager.getUserSession().getUserId();
        if(uid == 0){
            return null;
        }
        return ApiManager.getDefaultRequest().requestList(BoughtFontResult.class
                , ApiUrls.getApiUrl("users/%d/buyed/font", uid), getParams(), null, new HttpService.ResponseCallback<ListResultModel<ResourceData>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<ResourceData> result) {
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
     * A non-generic subclass, so the parser receives a concrete type for
     * ListResultModel<ResourceData>.
     */
    public static class BoughtFontResult extends ListResultModel<ResourceData> {}
}

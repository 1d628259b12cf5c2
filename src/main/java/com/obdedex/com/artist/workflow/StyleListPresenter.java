/*
 * Fetches the list of artist styles from artist_style in a single refresh request, using
 * PagedListLoader. Paging is not used: load-more builds no request and both paging key names are
 * null.
 */
package com.obdedex.com.artist.workflow;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.artist.model.TypeModel;

public class StyleListPresenter extends PagedListLoader<TypeModel> {

    /**
     * Path passed to ApiUrls.getApiUrl for the style list.
     */
    public static final String STYLE_PATH = "artist_style";

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        return ApiManager.getDefaultRequest().requestList(StyleListResult.class, ApiUrls.getApiUrl(STYLE_PATH),getParams(),null,new HttpService.ResponseCallback<ListResultModel<TypeModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<TypeModel> result) {

                // Hands the whole style list to the base class's refresh handler.
                onRefreshResult(result);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                onRefreshError(error, errorCode);
                return null;
            }
        });
    }

    /**
     * Always returns null, so styles never get a load-more request.
     */
    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        return null;
    }

    @Override
    protected String getPerPageKey() {
        return null;
    }

    @Override
    public String getPageKey() {
        return null;
    }

    public static class StyleListResult extends ListResultModel<TypeModel> {}


}

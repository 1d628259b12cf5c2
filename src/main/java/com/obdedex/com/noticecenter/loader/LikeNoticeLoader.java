/*
 * Pages like notices, parsed as TrendLikeNoticeModel items, from the newnotify/liked endpoint.
 * Refresh and load-more build the same request: same resolved URL, same getParams() query and same
 * LikeNoticeResult class. They differ only in routing the response to the refresh or the load-more
 * hooks of PagedListLoader. TrendLikeLoader reads the same model from a different path.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;

public class LikeNoticeLoader extends PagedListLoader<TrendLikeNoticeModel> {

    /**
     * Resolved through ApiUrls.getApiUrl on every request, as in CommentNoticeLoader, rather than
     * through buildFormattedUrl.
     */
    public static final String LIKE_LIST_PATH = "newnotify/liked";

    /**
     * Concrete result class whose generic superclass names TrendLikeNoticeModel. This lets the
     * parser see the element type that a raw ListResultModel would lose to erasure.
     */
    public static class LikeNoticeResult extends ListResultModel<TrendLikeNoticeModel> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // First-page request: results go to onRefreshResult and errors to onRefreshError.
        return ApiManager.getDefaultRequest().requestList(
                LikeNoticeResult.class,
                ApiUrls.getApiUrl(LIKE_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TrendLikeNoticeModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TrendLikeNoticeModel> result) {
                        onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        onRefreshError(errorMessage, errorCode);
                        return null;
                    }
                });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        // Built exactly like the refresh request, so only what getParams() returns at this moment
        // can make it ask for a later page.
        return ApiManager.getDefaultRequest().requestList(
                LikeNoticeResult.class,
                ApiUrls.getApiUrl(LIKE_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TrendLikeNoticeModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TrendLikeNoticeModel> result) {
                        onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        onLoadMoreError(errorMessage, errorCode);
                        return null;
                    }
                });
    }

    @Override
    public int getPageSize() {
        // Delegates to the base page size without change.
        return super.getPageSize();
    }
}

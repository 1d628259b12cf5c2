/*
 * Pages comment messages (TrendCommentModel) from the api/v1/message/comment endpoint. The URL
 * comes from ApiUrls.buildFormattedUrl with a null first argument and is rebuilt on each request.
 * This differs from the getApiUrl lookup that the newnotify loaders use. Both builders send the
 * same getParams() query and parse into TrendCommentResult; only the base-class hooks they call
 * differ.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.noticecenter.model.TrendCommentModel;

public class TrendCommentLoader extends PagedListLoader<TrendCommentModel> {

    /**
     * Versioned path, passed whole to buildFormattedUrl rather than resolved by getApiUrl.
     */
    public static final String TREND_COMMENT_PATH = "api/v1/message/comment";

    private int pageIndex = 0;

    /**
     * Result class typed by element, so the parser knows to build TrendCommentModel items even
     * though generics are erased.
     */
    public static class TrendCommentResult extends ListResultModel<TrendCommentModel> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // Refresh: the outcome goes to onRefreshResult or onRefreshError.
        return ApiManager.getDefaultRequest().requestList(
                TrendCommentResult.class,
                ApiUrls.buildFormattedUrl(null ,TREND_COMMENT_PATH), getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TrendCommentModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TrendCommentModel> result) {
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
        // Same URL, result class and getParams() call as refresh. Success and failure go to the
        // load-more hooks instead.
        return ApiManager.getDefaultRequest().requestList(
                TrendCommentResult.class,
                ApiUrls.buildFormattedUrl(null ,TREND_COMMENT_PATH), getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TrendCommentModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TrendCommentModel> result) {
                        onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        onLoadMoreError(errorMessage, errorCode);
                        return null;
                    }
                }
        );
    }

    @Override
    public int getPageSize() {
        // Base page size, passed through unchanged.
        return super.getPageSize();
    }

}

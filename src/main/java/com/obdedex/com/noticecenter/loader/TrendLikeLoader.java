/*
 * Pages like messages for the notice center from api/v1/message/liked, parsing each item as
 * TrendLikeNoticeModel, the same model LikeNoticeLoader reads from newnotify/liked. Each request
 * formats the URL through ApiUrls.buildFormattedUrl with a null first argument. Refresh and
 * load-more send identical requests built from getParams() and TrendLikeResult. The only
 * difference is whether the response feeds the refresh or the load-more hooks of PagedListLoader.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;

public class TrendLikeLoader extends PagedListLoader<TrendLikeNoticeModel> {

    /**
     * Versioned message path, formatted again in both request builders.
     */
    public static final String TREND_LIKE_PATH = "api/v1/message/liked";

    /**
     * Fixes TrendLikeNoticeModel as the element type in the superclass, where the parser can still
     * read it after erasure.
     */
    public static class TrendLikeResult extends ListResultModel<TrendLikeNoticeModel> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // First page: the response goes to onRefreshResult, and failures go to onRefreshError.
        return ApiManager.getDefaultRequest().requestList(
                TrendLikeResult.class,
                ApiUrls.buildFormattedUrl(null ,TREND_LIKE_PATH),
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
        // Mirrors the refresh request; only the callbacks differ, feeding onLoadMoreResult and
        // onLoadMoreError.
        return ApiManager.getDefaultRequest().requestList(
                TrendLikeResult.class,
                ApiUrls.buildFormattedUrl(null ,TREND_LIKE_PATH) ,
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
        // Returns the inherited page size as is.
        return super.getPageSize();
    }
}

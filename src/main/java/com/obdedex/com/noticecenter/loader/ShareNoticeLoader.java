/*
 * Pages share-log messages (ShareMessageModel) for the notice center. The endpoint URL is
 * formatted once, when the class loads, and both requests reuse it. Refresh and load-more parse
 * into the same ShareNoticeResult class but route to different PagedListLoader hooks. The
 * load-more error path also moves the inherited pageNumber back by one.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;

/**
 * Pages through the share log. Refresh uses requestObject() with the subclass type, while load-more uses
 * requestList().
 */
public class ShareNoticeLoader extends PagedListLoader<ShareMessageModel> {

    /**
     * Static, so buildFormattedUrl runs once per class load. Unlike the other notice loaders, this
     * path is not resolved again for each request.
     */
    private static final String SHARE_LOG_PATH = ApiUrls.buildFormattedUrl(null, "api/user/share_book/syslog");

    /**
     * Fixes ShareMessageModel as the element type. Because refresh asks for this exact class as an
     * object, its callback receives ShareNoticeResult rather than the list base type.
     */
    public static class ShareNoticeResult extends ListResultModel<ShareMessageModel> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // A ShareNoticeResult is still a ListResultModel, so onRefreshResult can take it as it is.
        return ApiManager.getDefaultRequest().requestObject(
                ShareNoticeResult.class,
                SHARE_LOG_PATH,
                getParams(), null,
                new HttpService.ResponseCallback<ShareNoticeResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ShareNoticeResult result) {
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
        return ApiManager.getDefaultRequest().requestList(
                ShareNoticeResult.class,
                SHARE_LOG_PATH,
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<ShareMessageModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ShareMessageModel> result) {
                        onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                        // The base error hook runs first, so it still sees the page number of the
                        // failed attempt before that number is moved back.
                        onLoadMoreError(errorMessage, errorCode);
                        // step back so the failed page is requested again next time
                        if (pageNumber > 0) {
                            setPageNumber(pageNumber - 1);
                        }
                        return null;
                    }
                });
    }
}

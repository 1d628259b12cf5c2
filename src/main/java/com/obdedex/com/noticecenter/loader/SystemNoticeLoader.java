/*
 * Pages system notices (NoticeModel) from the newnotify/system endpoint. Both request builders
 * resolve the path through ApiUrls.getApiUrl, send getParams() and parse into SystemNoticeResult.
 * Refresh hands the outcome to onRefreshResult or onRefreshError, and load-more hands it to
 * onLoadMoreResult or onLoadMoreError. Unlike the comment, like and trend loaders, it has no
 * getPageSize override.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.NoticeModel;

public class SystemNoticeLoader extends PagedListLoader<NoticeModel> {

    /**
     * Relative path, turned into a full URL each time a request is built.
     */
    public static final String SYSTEM_LIST_PATH = "newnotify/system";

    /**
     * Concrete class carrying NoticeModel as its element type, which lets the parser build typed
     * items despite erasure.
     */
    public static class SystemNoticeResult extends ListResultModel<NoticeModel> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // Refresh request; its result reaches the base refresh hook.
        return ApiManager.getDefaultRequest().requestList(
                SystemNoticeResult.class,
                ApiUrls.getApiUrl(SYSTEM_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<NoticeModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<NoticeModel> result) {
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
        // Same as the refresh request apart from the callbacks, so the page asked for depends on
        // getParams() alone.
        return ApiManager.getDefaultRequest().requestList(
                SystemNoticeResult.class,
                ApiUrls.getApiUrl(SYSTEM_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<NoticeModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<NoticeModel> result) {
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
}

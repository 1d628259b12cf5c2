/*
 * Pages through a shared book's log messages for one book, with the "read" parameter chosen at
 * construction. Refresh and load-more send the same URL and parameter map, including any paging
 * values the base loader keeps there. Their results and errors go to the matching base-class
 * handlers.
 */
package com.obdedex.com.myevents.sharebook.request;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;

public class ShareMessageListRequest extends PagedListLoader<ShareMessageModel> {

    /**
     * Built once in the constructor and reused by both request builders.
     */
    private String url ;

    public ShareMessageListRequest(int bookId, int isRead) {

        url = ApiUrls.getRawUrl("api/user/share_book/log/%d",bookId);

        // Stored in the base loader's parameters, so every request returned by getParams includes
        // it.
        putParam("read", isRead);
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        HttpService api = ApiManager.getDefaultRequest();

        return api.requestList(ShareMessageListResult.class, url,
                getParams(), null, new HttpService.ResponseCallback<ListResultModel<ShareMessageModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ShareMessageModel> data) {
                        onRefreshResult(data);
                        // Returning null means no follow-up request is chained after the callback.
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
        HttpService api = ApiManager.getDefaultRequest();

        return api.requestList(ShareMessageListResult.class, url,
                getParams(), null, new HttpService.ResponseCallback<ListResultModel<ShareMessageModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ShareMessageModel> data) {
                        onLoadMoreResult(data);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int statusCode) {
                        onLoadMoreError(message, statusCode);
                        // After a failed load-more, the page number steps back by one but never
                        // below zero. For example, 3 becomes 2, and 0 stays 0.
                        if (pageNumber > 0) {
                            setPageNumber(pageNumber - 1);
                        }
                        return null;
                    }
                });
    }

    /**
     * A concrete class for requestList, so the list item type survives for parsing.
     */
    public static class ShareMessageListResult extends ListResultModel<ShareMessageModel>{

    }
}

/*
 * Fetches the topic list in pages. Refresh builds its URL from "square/activity/topics" through
 * getApiUrl, and load-more uses SquareUrls.getTopicsUrl(). Both pass each result or error
 * unchanged to the matching PagedListLoader handler, and cancel also clears the inherited page
 * callbacks.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.TopicModel;

public class TopicListLoader extends PagedListLoader<TopicModel> {
    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        return ApiManager.getDefaultRequest().requestList(TopicListResult.class,
                ApiUrls.getApiUrl("square/activity/topics"), getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TopicModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TopicModel> result) {
                        TopicListLoader.this.onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                        TopicListLoader.this.onRefreshError(errMsg, statusCode);
                        return null;
                    }
                });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        // Load-more takes its URL from a different builder than refresh, so the two only hit the
        // same endpoint if those builders agree.
        return ApiManager.getDefaultRequest().requestList(TopicListResult.class,
                ApiUrls.SquareUrls.getTopicsUrl(), getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<TopicModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TopicModel> result) {
                        TopicListLoader.this.onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                        TopicListLoader.this.onLoadMoreError(errMsg, statusCode);
                        return null;
                    }
                });
    }

    @Override
    public void cancel() {
        // The base cancel runs first, then both inherited page callbacks are set to null.
        super.cancel();
        pageCallback = null;
        nextPageCallback = null;
    }

    /**
     * A concrete subclass gives Gson a real class to parse, with TopicModel as the item type.
     */
    public static class TopicListResult extends ListResultModel<TopicModel> {
    }
}

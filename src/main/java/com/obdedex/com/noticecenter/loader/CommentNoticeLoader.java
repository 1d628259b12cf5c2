/*
 * Pages comment notices (Comment items) for the notice center by filling in the two request
 * builders of PagedListLoader. The refresh and load-more requests both call the newnotify/comments
 * endpoint with the same getParams() query and parse into CommentNoticeResult. They differ only in
 * which base-class hook the callback feeds. The URL and result class are identical, so only what
 * getParams() returns can make the two calls ask for different pages.
 */
package com.obdedex.com.noticecenter.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.comment.reply.Comment;

public class CommentNoticeLoader extends PagedListLoader<Comment> {

    /**
     * Relative path; ApiUrls.getApiUrl turns it into a full URL each time a request is built.
     */
    public static final String COMMENT_LIST_PATH = "newnotify/comments";

    private int pageIndex = 0;

    /**
     * Empty subclass passed as the result class. Unlike ListResultModel.class, its generic
     * superclass fixes Comment as the element type, and that type survives erasure for the
     * response parser.
     */
    public static class CommentNoticeResult extends ListResultModel<Comment> {

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // Success goes to onRefreshResult and failure to onRefreshError, so the base loader
        // handles the first-page result and its error state.
        return ApiManager.getDefaultRequest().requestList(
                CommentNoticeResult.class,
                ApiUrls.getApiUrl(COMMENT_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<Comment>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<Comment> result) {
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

        // Built the same way as the refresh request. Only the callbacks change, routing into
        // onLoadMoreResult and onLoadMoreError.
        return ApiManager.getDefaultRequest().requestList(
                CommentNoticeResult.class,
                ApiUrls.getApiUrl(COMMENT_LIST_PATH),
                getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<Comment>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<Comment> result) {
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
        // Only re-exposes the base value. Changing it here would alter the page size for this list
        // alone.
        return super.getPageSize();
    }

}

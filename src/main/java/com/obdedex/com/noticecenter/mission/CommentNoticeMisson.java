/*
 * Loads pages of comment notifications from the newnotify/comments endpoint as CommentModel items
 * for a ListMission. doLoadData and doLoadMore send the same request, built from URL_PATH and
 * getParams(). They differ only in which base-class hook receives the outcome:
 * notifyLoadDataComplete or notifyError for a fresh load, and notifyLoadMoreComplete or
 * notifyLoadMoreError for an appended page. Anything that tells one page from the next therefore
 * has to travel in getParams().
 */
package com.obdedex.com.noticecenter.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.comment.model.CommentModel;

public class CommentNoticeMisson extends ListMission<CommentModel> {
    public static final String URL_PATH = "newnotify/comments";
    
    private int mTestLoadMoreCounter = 0;
    
    @Override
    protected HttpClient.Task doLoadData() {
        return Api.getHttpClient().getListModel(CommentNoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<CommentModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<CommentModel> data) {
                        notifyLoadDataComplete(data);
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int errCode) {
                        notifyError(error, errCode);
                        return null;
                    }
                });
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        return Api.getHttpClient().getListModel(CommentNoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<CommentModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<CommentModel> data) {
                        notifyLoadMoreComplete(data);
                        return null;
                    }
                    
                    @Override
                    public HttpClient.Task onError(String error, int errCode) {
                        notifyLoadMoreError(error, errCode);
                        return null;
                    }
                });
    }
    
    /**
     * The empty subclass gives the HTTP client a concrete class whose supertype fixes the element
     * type to CommentModel, which a generic class literal cannot express.
     */
    public static class CommentNoticeResultModel extends ListResultModel<CommentModel> {
        
    }
    
    /**
     * Returns the base page size unchanged.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

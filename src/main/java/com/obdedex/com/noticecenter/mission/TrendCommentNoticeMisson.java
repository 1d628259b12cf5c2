/*
 * Loads pages of comment notifications from the versioned api/v1/message/comment endpoint as
 * TrendCommentModel items. The URL comes from ApiUrl.buildUrlWithVersion with a null first
 * argument rather than buildUrl. Both loaders send that URL with getParams() and differ only in
 * the base-class hooks they notify.
 */
package com.obdedex.com.noticecenter.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.noticecenter.model.TrendCommentModel;

public class TrendCommentNoticeMisson extends ListMission<TrendCommentModel> {
    public static final String URL_PATH = "api/v1/message/comment";
    
    private int mTestLoadMoreCounter = 0;
    
    @Override
    protected HttpClient.Task doLoadData() {
        // The result class here is this file's own nested CommentNoticeResultModel, which is not
        // the same-named class in CommentNoticeMisson.
        return Api.getHttpClient().getListModel(CommentNoticeResultModel.class,
                ApiUrl.buildUrlWithVersion(null, URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<TrendCommentModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<TrendCommentModel> data) {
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
        // The request is the same as the first load; results go to the load-more hooks instead.
        return Api.getHttpClient().getListModel(CommentNoticeResultModel.class,
                ApiUrl.buildUrlWithVersion(null, URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<TrendCommentModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<TrendCommentModel> data) {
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
     * This shares its simple name with CommentNoticeMisson.CommentNoticeResultModel but holds
     * TrendCommentModel items, so a qualified reference is needed when both are imported.
     */
    public static class CommentNoticeResultModel extends ListResultModel<TrendCommentModel> {
        
    }
    
    /**
     * Returns the inherited page size unchanged.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

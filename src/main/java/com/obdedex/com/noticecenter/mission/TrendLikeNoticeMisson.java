/*
 * Loads pages of like notifications from the versioned api/v1/message/liked endpoint as
 * TrendLikeNoticeModel items. The URL is built with buildUrlWithVersion(null, URL_PATH). The first
 * load and load-more send the same request and report to different ListMission hooks.
 */
package com.obdedex.com.noticecenter.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;

public class TrendLikeNoticeMisson extends ListMission<TrendLikeNoticeModel> {
    public static final String URL_PATH = "api/v1/message/liked";

    /**
     * This uses the same simple name and element type as LikeNoticeMisson.LikeNoticeResultModel
     * but is a distinct class.
     */
    public static class LikeNoticeResultModel extends ListResultModel<TrendLikeNoticeModel> {
    
    }
    
    @Override
    protected HttpClient.Task doLoadData() {
        return Api.getHttpClient().getListModel(LikeNoticeResultModel.class,
                ApiUrl.buildUrlWithVersion(null, URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<TrendLikeNoticeModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<TrendLikeNoticeModel> data) {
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
        // Only the success and failure hooks differ from doLoadData.
        return Api.getHttpClient().getListModel(LikeNoticeResultModel.class,
                ApiUrl.buildUrlWithVersion(null, URL_PATH),getParams(),null,
                new HttpClient.Callback<ListResultModel<TrendLikeNoticeModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<TrendLikeNoticeModel> data) {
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
    
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

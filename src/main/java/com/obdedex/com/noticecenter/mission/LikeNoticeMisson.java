/*
 * Loads pages of like notifications from newnotify/liked as TrendLikeNoticeModel items for a
 * ListMission. Both loaders build the same URL and parameters and parse the response through
 * LikeNoticeResultModel. The first load reports through notifyLoadDataComplete and notifyError,
 * while later pages use notifyLoadMoreComplete and notifyLoadMoreError. This separation lets the
 * base class decide whether results replace or extend the list.
 */
package com.obdedex.com.noticecenter.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;

public class LikeNoticeMisson extends ListMission<TrendLikeNoticeModel> {
    public static final String URL_PATH = "newnotify/liked";

    
    /**
     * The concrete subclass lets the response be parsed with TrendLikeNoticeModel as the element
     * type.
     */
    public static class LikeNoticeResultModel extends ListResultModel<TrendLikeNoticeModel> {
    
    }
    
    @Override
    protected HttpClient.Task doLoadData() {
        return Api.getHttpClient().getListModel(LikeNoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH),getParams(),null,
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
        // The request is the same as in doLoadData; only the load-more hooks receive the result.
        return Api.getHttpClient().getListModel(LikeNoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH),getParams(),null,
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
    
    /**
     * Delegates unchanged to ListMission's page size.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

/*
 * Loads pages of system notices from newnotify/system as NoticeModel items for a ListMission.
 * doLoadData and doLoadMore share the same URL, parameters and result class and differ only in the
 * completion and error hooks they call. There is no getPageSize override here, so the page size
 * comes from the base class.
 */
package com.obdedex.com.noticecenter.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.api.network.HttpClient;

public class NoticeListMission extends ListMission<NoticeModel> {
    public static final String URL_PATH = "newnotify/system";

    @Override
    protected HttpClient.Task doLoadData() {
        // NoticeResultModel is passed so the list is parsed with NoticeModel elements.
        return Api.getHttpClient().getListModel(NoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH), getParams(), null,
                new HttpClient.Callback<ListResultModel<NoticeModel>>() {

                    @Override
                    public HttpClient.Task onResponse(ListResultModel<NoticeModel> data) {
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
        // Identical to the first-page request apart from routing results to the load-more hooks.
        return Api.getHttpClient().getListModel(NoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH), getParams(), null,
                new HttpClient.Callback<ListResultModel<NoticeModel>>() {

                    @Override
                    public HttpClient.Task onResponse(ListResultModel<NoticeModel> data) {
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
     * This is a concrete class that pins the generic element type for parsing.
     */
    public static class NoticeResultModel extends ListResultModel<NoticeModel> {

    }
}

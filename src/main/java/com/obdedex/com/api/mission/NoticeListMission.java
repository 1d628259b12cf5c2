/*
 * Fetches notices from the notify endpoint for ListMission, with one method for the first page and
 * one for later pages. Both send the same request built from the base class's getParams(), so
 * which page comes back rests on those params. On success the base class's notify...Complete
 * helper gets the caller's callback and the data. On failure the caller's error method is called
 * directly, then notifyError.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.api.network.HttpClient;

public class NoticeListMission extends ListMission<NoticeModel> {
    public static final String URL_PATH = "notify";
    @Override
    protected HttpClient.Task doLoadData(final ListLoadCallback<NoticeModel> callback) {
        return Api.getHttpClient().getListModel(NoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH), getParams(), null, new HttpClient.Callback<ListResultModel<NoticeModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<NoticeModel> data) {
                        notifyLoadDataComplete(callback, data);
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int code) {
                        // The caller hears about the error before the base class is told through
                        // notifyError.
                        callback.onLoadError(msg, code);
                        notifyError();
                        return null;
                    }
                });
    }

    @Override
    protected HttpClient.Task doLoadMore(final LoadMoreCallback<NoticeModel> callback) {
        return Api.getHttpClient().getListModel(NoticeResultModel.class,
                ApiUrl.buildUrl(URL_PATH), getParams(), null, new HttpClient.Callback<ListResultModel<NoticeModel>>() {
                    @Override
                    public HttpClient.Task onResponse(ListResultModel<NoticeModel> data) {
                        notifyLoadMoreComplete(callback, data);
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int code) {
                        callback.onLoadMoreError(msg, code);
                        notifyError();
                        return null;
                    }
                });
    }

    /**
     * Empty subclass that gives getListModel a concrete, non-generic class to parse into, since a
     * class literal cannot carry the NoticeModel type argument.
     */
    public static class NoticeResultModel extends ListResultModel<NoticeModel>{

    }
}

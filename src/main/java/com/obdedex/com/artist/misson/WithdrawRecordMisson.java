/*
 * Pages through the logged-in user's withdrawal records at the artists withdraw path using
 * ListMission. The first load and load-more send identical requests built from the base class's
 * params. Results go to the first-page or load-more notify methods respectively.
 */
package com.obdedex.com.artist.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.model.RecordModel;

public class WithdrawRecordMisson extends ListMission<RecordModel>{
    /**
     * The %d slot is filled with mUid.
     */
    public static final String URL_PATH = "artists/%d/withdraw";
    private int mUid;

    /**
     * The uid is read once here; later requests keep this value even if the logged-in user
     * changes.
     */
    public WithdrawRecordMisson() {
        mUid =  Api.getUserService().getUid();
    }

    /**
     * Only delegates, so the page size is whatever ListMission defines.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }

    @Override
    protected HttpClient.Task doLoadData() {
        HttpClient httpClient = Api.getHttpClient();
        String url = ApiUrl.buildUrl(URL_PATH,mUid);

        return httpClient.getListModel(RecordResultModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<RecordModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<RecordModel> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int statusCode) {
                notifyError(message,statusCode);
                return null;
            }
        });
    }

    /**
     * A concrete subclass keeps RecordModel as the element type for list parsing.
     */
    public static class RecordResultModel extends ListResultModel<RecordModel>{}

    /**
     * Same URL and params as doLoadData; only the notify methods differ.
     */
    @Override
    protected HttpClient.Task doLoadMore() {
        HttpClient httpClient = Api.getHttpClient();
        String url = ApiUrl.buildUrl(URL_PATH,mUid);

        return httpClient.getListModel(RecordResultModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<RecordModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<RecordModel> data) {
                notifyLoadMoreComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int statusCode) {
                notifyLoadMoreError(message,statusCode);
                return null;
            }
        });
    }
}

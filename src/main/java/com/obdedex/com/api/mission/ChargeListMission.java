/*
 * Fetches the recharge amount options in one request, with no caching or paging. It passes either
 * the list or the error message and code to a ListMission.ListLoadCallback.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.List;

public class ChargeListMission {
    private HttpClient.Task mTask;

    private String getUrl(){
        return ApiUrl.buildUrl("recharge/setting");
    }

    /**
     * Each call starts a new request and overwrites mTask, so cancel reaches only the latest one.
     */
    public void loadData(final ListMission.ListLoadCallback<ChargeModel> callback) {
        mTask = Api.getHttpClient().getModel(ChargeListModel.class, getUrl(), null, null, new HttpClient.Callback<ChargeListModel>() {
            @Override
            public HttpClient.Task onResponse(ChargeListModel data) {
                // The callback receives the data held by the response model as it is.
                callback.onDataLoaded(data.getData());
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                callback.onLoadError(msg,errorCode);
                return null;
            }
        });
    }

    public void cancel(){
        if(mTask != null){
             mTask.cancel();
        }
        // Nulling mTask makes a repeated cancel call do nothing.
        mTask = null;
    }

    /**
     * 充值金额列表数据类型
     */
    public static class ChargeListModel extends ResultModel<List<ChargeModel>>{

    }
}

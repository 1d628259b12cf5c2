/*
 * Pages through the fonts the current user has bought, requesting "users/<uid>/buyed/font" for
 * both the first load and load-more with the same getParams(). Responses go to
 * notifyLoadDataComplete or notifyLoadMoreComplete, and failures from either path go to
 * notifyError.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.model.ResourceData;

/**
 *  已购买的字体
 */
public class PurchaseFontMisson extends ListMission<ResourceData>{
    public static class PurchasedFontResultModel extends ListResultModel<ResourceData>{

    }

    @Override
    protected HttpClient.Task doLoadData() {
        // The uid is read on each call rather than stored, so the path follows whoever is logged
        // in at request time; for example, uid 15 yields "users/15/buyed/font". A uid of 0 means
        // no request is made and the returned task is null.
        int uid = Api.getUserService().getUid();
        return uid!=0?
        Api.getHttpClient().getListModel(PurchasedFontResultModel.class, ApiUrl.buildUrl("users/%d/buyed/font", uid), getParams(), null, new HttpClient.Callback<ListResultModel<ResourceData>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<ResourceData> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                notifyError(msg, code);
                return null;
            }
        }):null;
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        // Uses the same uid rule and path as doLoadData; only the completion hook differs.
        int uid = Api.getUserService().getUid();
        return uid!=0?
        Api.getHttpClient().getListModel(PurchasedFontResultModel.class, ApiUrl.buildUrl("users/%d/buyed/font", uid), getParams(), null, new HttpClient.Callback<ListResultModel<ResourceData>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<ResourceData> data) {
                notifyLoadMoreComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                notifyError(msg, code);
                return null;
            }
        }):null;
    }
}

/*
 * Pages through the templates the current user has bought from "users/<uid>/buyed/template",
 * building the path from the uid read at each request. A uid of 0 skips the request and returns a
 * null task. First-load results go to notifyLoadDataComplete, with errors to notifyError.
 * Load-more results go to notifyLoadMoreComplete, with errors to notifyLoadMoreError, so the two
 * kinds of failure reach different base-class hooks.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreDetailModel;

/**
 * 已购买模板
 */
public class PurchaseTemplateMisson extends ListMission<StoreDetailModel> {
    /**
     * Concrete type the HTTP client parses each page of templates into.
     */
    public static class PurchaseTemplateResultModel extends ListResultModel<StoreDetailModel> {
    }

    @Override
    protected HttpClient.Task doLoadData() {
        int uid = Api.getUserService().getUid();
        // For example, uid 9 gives "users/9/buyed/template"; with uid 0 nothing is sent.
        return uid!=0?
        Api.getHttpClient().getListModel(PurchaseTemplateResultModel.class
                , ApiUrl.buildUrl("users/%d/buyed/template", uid)
                , getParams()
                , null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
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
        int uid = Api.getUserService().getUid();
        return uid!=0?
        Api.getHttpClient().getListModel(PurchaseTemplateResultModel.class
                , ApiUrl.buildUrl("users/%d/buyed/template", uid)
                , getParams()
                , null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
                notifyLoadMoreComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                // Unlike the first load, a failure here is reported through the load-more error
                // hook.
                notifyLoadMoreError(msg, code);
                return null;
            }
        }):null;
    }


}

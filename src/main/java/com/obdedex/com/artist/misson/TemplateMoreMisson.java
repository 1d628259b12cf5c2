/*
 * Pages through a user's resources at the artists res path using ListMission. The constructor
 * fixes the user id and the query params type, sub_type and status. doLoadData and doLoadMore send
 * the same URL with the base class's current params. They differ only in which notify methods
 * receive the result.
 */
package com.obdedex.com.artist.misson;

import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreDetailModel;

public class TemplateMoreMisson extends ListMission<StoreDetailModel>{

    /**
     * User id fixed at construction; every request in this instance uses it.
     */
    private int mUid;

    /**
     * A uid of 0 falls back to the logged-in user. A null subType omits sub_type, and a null or
     * empty type becomes "template". Example: ("", 1, 0, null) queries the current user's
     * resources with type=template and status=1, without sub_type.
     */
    public TemplateMoreMisson(String type,int status,int uid,String subType) {
        if(uid == 0){
            mUid = Api.getUserService().getUid();
        }else {
            mUid = uid;
        }
        if (subType!=null){
            setParam("sub_type",subType);
        }
        if(TextUtils.isEmpty(type)){
            setParam("type","template");
        }else {
            setParam("type",type);
        }
        // Status is always set, including 0.
        setParam("status",status);
    }

    @Override
    protected HttpClient.Task doLoadData() {
        HttpClient httpClient = Api.getHttpClient();
        String url = ApiUrl.buildUrl("artists/%d/res",mUid);
        return httpClient.getListModel(TemplateMoreResultModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int statusCode) {
                notifyError(message, statusCode);
                return null;
            }
        });
    }

    /**
     * A concrete subclass keeps StoreDetailModel as the list's element type for parsing.
     */
    public static class TemplateMoreResultModel extends ListResultModel<StoreDetailModel>{}

    /**
     * Builds the same request as doLoadData, so whatever tells pages apart must come from
     * getParams(). Results go to the load-more notifiers.
     */
    @Override
    protected HttpClient.Task doLoadMore() {
        HttpClient httpClient = Api.getHttpClient();
        String url = ApiUrl.buildUrl("artists/%d/res",mUid);
        return httpClient.getListModel(TemplateMoreResultModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
                notifyLoadMoreComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String message, int statusCode) {
                notifyLoadMoreError(message, statusCode);
                return null;
            }
        });
    }
}

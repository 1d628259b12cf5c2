/*
 * Loads, in a single request, the category list for one store section; the section name fills
 * "store/%s/cates", so for example "font" gives "store/font/cates". doLoadMore returns null, so
 * this list has no further pages.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreHomeTypeModel;

/**
 * 商店左边列表
 */
public class StoreTypeMisson extends ListMission<StoreHomeTypeModel> {
    private String type;
    public static final String URL_PATH = "store/%s/cates";
    public static class StoreTypeResultModel extends ListResultModel<StoreHomeTypeModel>{

    }

    private String mSubType;

    /**
     * A non-null subType is written into the shared parameter map as res_sub_type, so every
     * request from this mission carries it.
     */
    public StoreTypeMisson(String type, String subType) {
        this.type = type;
        this.mSubType=subType;
        if (mSubType!=null) {
            getParams().put("res_sub_type",subType);
        }
    }

    @Override
    protected HttpClient.Task doLoadData() {
        return Api.getHttpClient().getListModel(StoreTypeResultModel.class, ApiUrl.buildUrl(URL_PATH, type), getParams(), null, new HttpClient.Callback<ListResultModel<StoreHomeTypeModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreHomeTypeModel> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                notifyError(msg, code);
                return null;
            }
        });
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        return null;
    }

    /**
     * Only delegates to the base value.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

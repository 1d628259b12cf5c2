/*
 * Fetches the list of artist styles in a single request, with the ListMission base class supplying
 * the query params and receiving results through notifyLoadDataComplete or notifyError. doLoadMore
 * starts no request, and both page-key getters return null.
 */
package com.obdedex.com.artist.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.model.TypeModel;

/**
 * 获取分类列表
 */

public class StylesListMission extends ListMission<TypeModel>{

    /**
     * Endpoint name passed to ApiUrl.buildUrl.
     */
    public static final String PATH = "artist_style";

    @Override
    protected HttpClient.Task doLoadData() {
        HttpClient httpClient = Api.getHttpClient();
        String url = ApiUrl.buildUrl(PATH);
        return httpClient.getListModel(TypeListResultModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<TypeModel>>() {

            @Override
            public HttpClient.Task onResponse(ListResultModel<TypeModel> data) {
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
     * A concrete subclass keeps TypeModel in its superclass type, so the list parser gets the
     * element type from the class.
     */
    public static class TypeListResultModel extends ListResultModel<TypeModel>{}


    @Override
    protected String getPageSizeKey() {
        return null;
    }

    /**
     * Returns no task, so asking for another page sends nothing.
     */
    @Override
    protected HttpClient.Task doLoadMore() {
        return null;
    }

    @Override
    public String getPageNumberKey() {
        return null;
    }
}

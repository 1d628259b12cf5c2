/*
 * Loads the list of store categories for one resource type as a single refresh. The type fills the
 * path template, and the optional sub-type is sent as a request parameter. Results and errors go
 * to the PagedListLoader's refresh handlers. buildLoadMoreRequest returns null, so this class
 * builds no request for further pages.
 */
package com.obdedex.com.store.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.store.model.StoreHomeTypeModel;

public class StoreCategoryRequest extends PagedListLoader<StoreHomeTypeModel> {

    private String type;
    private String subType;
    /**
     * The type replaces %s, so a type of "font" gives "store/font/cates".
     */
    public static final String CATES_URL_FORMAT = "store/%s/cates";

    public StoreCategoryRequest(String type, String subType) {
        this.type = type;
        this.subType = subType;
        // A null sub-type leaves the parameter out of the request.
        if (subType != null) {
            getParams().put("res_sub_type", subType);
        }

    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // getParams() is sent with the request, so anything put into it before a refresh reaches
        // the server, including res_sub_type.
        return ApiManager.getDefaultRequest().requestList(StoreCategoryResponse.class,
                ApiUrls.getApiUrl(CATES_URL_FORMAT, type),
                getParams(),
                null, new HttpService.ResponseCallback<ListResultModel<StoreHomeTypeModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<StoreHomeTypeModel> result) {
                        onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        onRefreshError(msg, code);
                        return null;
                    }
                });
    }

    @Override
    public int getPageSize() {
        return super.getPageSize();
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        return null;
    }

    public static class StoreCategoryResponse extends ListResultModel<StoreHomeTypeModel> {
    }
}

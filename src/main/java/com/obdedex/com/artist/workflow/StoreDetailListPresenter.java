/*
 * Loads an artist's store resources page by page from artists/{id}/res, using the PagedListLoader
 * base class. The constructor fixes the query parameters and the artist id once. Refresh and
 * load-more then send the same URL with the base class's current parameters. They differ only in
 * which base-class handler receives the response.
 */
package com.obdedex.com.artist.workflow;

import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

public class StoreDetailListPresenter extends PagedListLoader<StoreDetailModel> {

    /**
     * Resolved in the constructor: an argument of 0 means the logged-in user.
     */
    private int artistId;

    /**
     *
     * StoreDetailListPresenter is use to present Artist template or work under store
     *
     * @param type if type is empty, would request templates;
     * @param status the status to request
     * @param artistId if artistId == 0,artistId = current user login's id;
     * @param subType if subType == null, mean not use this param
     */
    public StoreDetailListPresenter(String type, int status,int artistId,String subType){

        // Example: new StoreDetailListPresenter(null, 1, 0, null) uses the session user's id,
        // sends type=template and status=1, and sends no sub_type.
        if(artistId == 0){
            this.artistId = ApiManager.getUserSession().getUserId();
        }else{
            this.artistId = artistId;
        }

        // Only a non-null subType is added, so an empty string is still sent.
        if(subType != null)
            putParam("sub_type",subType);

        if(TextUtils.isEmpty(type)){
            putParam("type","template");
        }else {
            putParam("type",type);
        }

        // Status is always sent, including 0.
        putParam("status",status);
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        return ApiManager.getDefaultRequest().requestList(StoreDetailListResult.class, ApiUrls.getApiUrl("artists/%d/res",artistId),getParams(),null,new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
                // Hands the first page to the base class, which holds the list state.
                onRefreshResult(result);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                onRefreshError(error, errorCode);
                return null;
            }
        });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        return ApiManager.getDefaultRequest().requestList(StoreDetailListResult.class, ApiUrls.getApiUrl("artists/%d/res",artistId),getParams(),null,new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> result) {
                // Same request as refresh; the result goes to the base class's load-more handler
                // instead.
                onLoadMoreResult(result);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                onLoadMoreError(error, errorCode);
                return null;
            }
        });
    }

    public static class StoreDetailListResult extends ListResultModel<StoreDetailModel>{}

}

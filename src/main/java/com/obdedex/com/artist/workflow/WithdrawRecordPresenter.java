/*
 * Pages through the logged-in artist's withdrawal records at artists/{id}/withdraw, using the
 * PagedListLoader base class. The artist id is read from the session once, at construction, so a
 * presenter built before login keeps id 0. Refresh and load-more send the same URL and base-class
 * parameters. Each hands its result to the matching base-class handler.
 */
package com.obdedex.com.artist.workflow;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.artist.model.RecordModel;

public class WithdrawRecordPresenter extends PagedListLoader<RecordModel> {

    /**
     * Format string; %d is filled with artistId.
     */
    public static final String WITHDRAW_PATH = "artists/%d/withdraw";
    private int artistId;

    public WithdrawRecordPresenter(){
        // Read once here; a later change of session user is not picked up.
        artistId = ApiManager.getUserSession().getUserId();
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        return ApiManager.getDefaultRequest().requestList(RecordListResult.class,ApiUrls.getApiUrl(WITHDRAW_PATH,artistId),getParams(),null, new HttpService.ResponseCallback<ListResultModel<RecordModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<RecordModel> map) {
                // Passes the first page to the base class.
                onRefreshResult(map);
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
        return ApiManager.getDefaultRequest().requestList(RecordListResult.class,ApiUrls.getApiUrl(WITHDRAW_PATH,artistId),getParams(),null, new HttpService.ResponseCallback<ListResultModel<RecordModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<RecordModel> map) {
                // Passes the next page to the base class.
                onLoadMoreResult(map);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                onLoadMoreError(error, errorCode);
                return null;
            }
        });
    }

    public static class RecordListResult extends ListResultModel<RecordModel>{}

    /**
     * Returns the base class's page size unchanged.
     */
    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
}

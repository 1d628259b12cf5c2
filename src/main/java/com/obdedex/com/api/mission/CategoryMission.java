/*
 * Loads the category list in one request with no paging. doLoadData fetches a CategoryListModel
 * from a fixed URL with getParams. It passes the response to notifyLoadDataComplete and any error
 * to notifyError, both inherited from ListMission.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.CategoryListModel;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.util.List;

public class CategoryMission extends ListMission<CategoryModel> {
    private static final String URL = "http://www.shop.example/api/lite/tags";
    @Override
    protected HttpClient.Task doLoadData() {
        // The task returned by the HTTP client is what this method returns to its caller.
        return Api.getHttpClient().getListModel(CategoryListModel.class, URL, getParams(), null, new HttpClient.Callback<ListResultModel<CategoryModel>>() {

            @Override
            public HttpClient.Task onResponse(ListResultModel<CategoryModel> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                CategoryMission.this.notifyError(msg, errorCode);
                return null;
            }
        });
    }

    /**
     * Hands the whole list to mLoadCallback through onDataLoaded; with no callback set, the list
     * is dropped.
     */
    protected void processComplete(List<CategoryModel> dataList) {
        if (mLoadCallback != null) {
            mLoadCallback.onDataLoaded(dataList);
        }
    }

    /**
     * There is no paging here: canLoadMore is always false, so loadMore does nothing and this is
     * never called. The page keys are null and the page size is 0 to match.
     */
    @Override
    protected HttpClient.Task doLoadMore() {
        return null;
    }

    @Override
    protected String getPageSizeKey() {
        return null;
    }

    @Override
    public String getPageNumberKey() {
        return null;
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }
}

/*
 * Loads the category tag list in a single request through PagedListLoader's refresh path. The null
 * page keys stop refresh from adding paging parameters, although it still adds "ts". Results pass
 * through onRefreshResult like any other page.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.CategoryListModel;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ListResultModel;

import java.util.List;

/**
 * 分类的标签
 * 结构：ListResultModel<CategoryModel>
 */
public class CategoryListLoader extends PagedListLoader<CategoryModel> {

    private static final String TAGS_URL = "http://www.app.example/api/lite/tags";

    @Override
    protected RequestHandle buildRefreshRequest() {
        // The response is parsed as CategoryListModel and sent to the base class's refresh
        // handlers, which update state before calling the caller's PageCallback.
        return ApiManager.getDefaultRequest().requestList(
                CategoryListModel.class,
                TAGS_URL, getParams(), null, new ResponseCallback<ListResultModel<CategoryModel>>() {
                    @Override
                    public RequestHandle onSuccess(ListResultModel<CategoryModel> result) {
                            onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String errorMsg, int errorCode) {
                        onRefreshError(errorMsg, errorCode);
                        return null;
                    }
                });
    }

    /**
     * Hands a list straight to the current refresh callback, skipping onRefreshResult, so state,
     * pageNumber and hasMore are left as they were. It does nothing after cancel, because cancel
     * clears pageCallback.
     */
    protected void deliverList(List<CategoryModel> dataList) {
        if (pageCallback != null) {
            pageCallback.onRefresh2(dataList);
        }
    }

    @Override
    protected RequestHandle buildLoadMoreRequest() {
        // No load-more request is built; the category list comes as one page.
        return null;
    }

    /**
     * Returning null here makes the base class leave out the page-size parameter.
     */
    @Override
    protected String getPerPageKey() {
        return null;
    }

    @Override
    public String getPageKey() {
        return null;
    }

    @Override
    public int getPageSize() {
        // This value is never sent, because getPerPageKey returns null.
        return 0;
    }
}

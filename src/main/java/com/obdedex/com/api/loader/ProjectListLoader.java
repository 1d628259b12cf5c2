/*
 * Pages through project entries from the user events URL. Refresh and load-more both call that URL
 * with the shared params map, where the base class has already written the page number. Responses
 * are parsed as TemplateListModel into ListResultModel<ProjectModel>, and the default keys
 * "per_page" and "page_number" with a size of 20 apply.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;

public class ProjectListLoader extends PagedListLoader<ProjectModel> {

    @Override
    protected RequestHandle buildRefreshRequest() {
        // Refresh results go to onRefreshResult, which takes the page number from the server and
        // sets hasMore from whether the page was empty.
        return ApiManager.getDefaultRequest().requestList(TemplateListModel.class, ApiUrls.UserUrls.getEventsUrl(),
                getParams(), null, new ResponseCallback<ListResultModel<ProjectModel>>() {
                    @Override
                    public RequestHandle onSuccess(ListResultModel<ProjectModel> result) {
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

    @Override
    protected RequestHandle buildLoadMoreRequest() {
        // By the time this runs, loadNextPage has already put pageNumber + 1 into the params, so
        // the same URL returns the following page. The result then goes to onLoadMoreResult.
        return ApiManager.getDefaultRequest().requestList(TemplateListModel.class, ApiUrls.UserUrls.getEventsUrl(),
                getParams(), null, new ResponseCallback<ListResultModel<ProjectModel>>() {
                    @Override
                    public RequestHandle onSuccess(ListResultModel<ProjectModel> result) {
                        onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String errorMsg, int errorCode) {
                        onLoadMoreError(errorMsg, errorCode);
                        return null;
                    }
                });
    }

}

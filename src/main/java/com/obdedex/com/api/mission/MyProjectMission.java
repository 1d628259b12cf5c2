/*
 * Loads the current user's project list, page by page, from the user events endpoint. Both load
 * paths send the same request with the shared ListMission parameters. They differ only in which
 * notify method receives the reply, so the base class handles paging state and callbacks.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

public class MyProjectMission extends ListMission<ProjectModel> {


    @Override
    protected Task doLoadData() {
        // The reply is parsed as TemplateListModel, and the parameters carry the default paging
        // keys, per_page 20 and page_number, set by ListMission before this call.
        Task task = Api.getHttpClient().getListModel(TemplateListModel.class, ApiUrl.UserUrl.events(), getParams(), null, new Callback<ListResultModel<ProjectModel>>() {
            @Override
            public Task onResponse(ListResultModel<ProjectModel> response) {
                notifyLoadDataComplete(response);
                return null;
            }

            @Override
            public Task onError(String message, int error) {
                notifyError(message, error);
                return null;
            }
        });

        return task;
    }

    @Override
    protected Task doLoadMore() {
        // loadMore has already advanced page_number in the parameter map, so this identical
        // request fetches the next page.
        Task task = Api.getHttpClient().getListModel(TemplateListModel.class, ApiUrl.UserUrl.events(), getParams(), null, new Callback<ListResultModel<ProjectModel>>() {
            @Override
            public Task onResponse(ListResultModel<ProjectModel> response) {
                notifyLoadMoreComplete(response);
                return null;
            }

            @Override
            public Task onError(String message, int error) {
                notifyLoadMoreError(message, error);
                return null;
            }
        });
        return task;
    }
}

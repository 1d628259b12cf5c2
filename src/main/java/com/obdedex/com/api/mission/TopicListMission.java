/*
 * Loads the topic list through ListMission paging with the default page keys. Full loads call the
 * square activity topics path built by ApiUrl.buildUrl, while load-more calls
 * ApiUrl.SquareUrl.topics(). Both parse into TopicListModel and report through the matching notify
 * method.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

//话题列表
public class TopicListMission extends ListMission<TopicModel> {

    /**
     * Concrete subclass so the HTTP client has a non-generic class to parse topic lists into.
     */
    public static class TopicListModel extends ListResultModel<TopicModel>{}

    @Override
    protected Task doLoadData() {
        Task task = Api.getHttpClient().getListModel(TopicListModel.class, ApiUrl.buildUrl("square/activity/topics"), getParams(), null, new Callback<ListResultModel<TopicModel>>() {
            @Override
            public Task onResponse(ListResultModel<TopicModel> response) {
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
        // By this point loadMore has already put the next page number into getParams.
        Task task = Api.getHttpClient().getListModel(TopicListModel.class, ApiUrl.SquareUrl.topics(), getParams(), null, new Callback<ListResultModel<TopicModel>>() {
            @Override
            public Task onResponse(ListResultModel<TopicModel> response) {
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

    @Override
    public void cancel() {
        super.cancel();
        mLoadCallback = null;
        mLoadMoreCallback = null;
    }
}

/*
 * Loads a single, unpaged list of tags from a configurable URL that defaults to the event tags
 * path. Each returned tag is stamped with a type taken from the URL's last path segment. The list
 * is saved to the database before the ListMission callbacks run. Both paging keys are null, so no
 * page parameters are sent, and doLoadMore starts no request.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

import java.util.List;

public class TagListMission extends ListMission<TagModel> {
    public static final String PATH = "tags/event";

    private String mUrl;

    public static class TagListResult extends ListResultModel<TagModel> {

    }

    @Override
    protected Task doLoadData() {
        Task task = null;
        final String url = getUrl();
        // Shorter URLs start no request, so the returned task is null and no callback ever fires.
        if (url != null && url.length() >= 2) {

            // The type keeps the leading slash; e.g. a URL ending in "tags/event" gives "/event".
            // The URL must contain a '/', since lastIndexOf returns -1 otherwise and substring
            // throws.
            final String type = url.substring(url.lastIndexOf('/'));
            task = Api.getHttpClient().getListModel(TagListResult.class, url, getParams(), null, new Callback<ListResultModel<TagModel>>() {
                @Override
                public Task onResponse(ListResultModel<TagModel> response) {
                    List<TagModel> list = response.getData() != null ? response.getData().getDataList() : null;
                    if (list != null) {
                        for (TagModel m : list) {
                            m.setType(type);
                        }

                        // Stored only when the reply carries a list, and always before listeners
                        // are notified.
                        Api.getDatabase().save(list);
                    }
                    notifyLoadDataComplete(response);
                    return null;
                }

                @Override
                public Task onError(String message, int error) {
                    notifyError(message, error);
                    return null;
                }
            });
        }
        return task;
    }

    @Override
    protected Task doLoadMore() {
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

    public String getUrl() {
        return mUrl == null ? ApiUrl.buildUrl(PATH) : mUrl;
    }


    public void setUrl(String url) {
        mUrl = url;
    }
}

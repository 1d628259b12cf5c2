/*
 * Fetches a single unpaged list of tags from a path URL. Each tag in a refresh result is stamped
 * with a type taken from the path's last segment and saved to the database before PagedListLoader
 * receives the result. Load-more and the page keys return null, so only refresh does anything.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.TagModel;

import java.util.List;

public class TagListLoader extends PagedListLoader<TagModel> {
    public static final String EVENT_PATH = "tags/event";

    private String path;

    public TagListLoader() {
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        final String path = getPath();
        // A null path, or one shorter than two characters, sends no request and returns no handle.
        if (path == null || path.length() < 2) {
            return null;
        }

        // The type keeps the leading slash: "tags/event" gives "/event". The path must contain a
        // '/', or substring(-1) throws.
        final String type = path.substring(path.lastIndexOf('/'));
        return ApiManager.getDefaultRequest().requestList(TagListResult.class,
                path, getParams(), null, new HttpService.ResponseCallback<ListResultModel<TagModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<TagModel> result) {
                        // When the result has no data, nothing is saved, but the refresh result is
                        // still passed on below.
                        List<TagModel> tagList = result.getData() != null ? result.getData().getDataList() : null;
                        if (tagList != null) {
                            for (TagModel tag : tagList) {
                                tag.setType(type);
                            }
                            ApiManager.getDatabase().save(tagList);
                        }
                        onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                        onRefreshError(errMsg, statusCode);
                        return null;
                    }
                });
    }

    @Override
    protected String getPerPageKey() {
        return null;
    }

    @Override
    public String getPageKey() {
        return null;
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        return null;
    }

    public String getPath() {
        if (path == null) {
            // The default URL is rebuilt on each call while no path has been set.
            return ApiUrls.getApiUrl(EVENT_PATH);
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static class TagListResult extends ListResultModel<TagModel> {
    }
}

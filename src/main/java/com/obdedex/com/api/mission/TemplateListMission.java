/*
 * Loads project lists from a configurable URL, by default the hot square list, with a page size
 * set by the caller. For the hot list, each successful full load replaces the database rows tagged
 * "hots", and loadCache reads those rows back as projects. For the user's templates URL, the user
 * service's myTemplates list is refilled on a full load and extended on each load-more. All other
 * URLs only pass replies through to the ListMission notify methods.
 */
package com.obdedex.com.api.mission;

import android.database.sqlite.SQLiteFullException;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.model.TemplateModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateListMission extends ListMission<ProjectModel> {
    private static final String DEFAULT_URL = ApiUrl.SquareUrl.hots();

    private String mUrl;

    /**
     * Stays 0 until setPageSize is called, and ListMission sends this value as the page-size
     * parameter.
     */
    private int mPageSize;

    @Override
    public List<ProjectModel> loadCache() {
        String url = getUrl();
        // Only an exact string match with the default URL reads the cache; any other URL falls
        // through to the base class, which returns null.
        final boolean isHots = url.equals(DEFAULT_URL);
        if (isHots) {
            List<TemplateModel> temps = Api.getDatabase().query(new QueryBuilder(TemplateModel.class).whereEquals("_from", "hots"));

            if (temps != null && temps.size() > 0) {
                List<ProjectModel> list = new ArrayList<>();
                for (TemplateModel temp : temps) {
                    list.add(temp.toProjectModel());
                }
                return list;
            }
        }

        return super.loadCache();
    }

    @Override
    protected Task doLoadData() {
        final String url = getUrl();
        final boolean isHots = url.equals(DEFAULT_URL);

        Task task = Api.getHttpClient().getListModel(TemplateListModel.class, url, getParams(), null, new Callback<ListResultModel<ProjectModel>>() {
            @Override
            public Task onResponse(ListResultModel<ProjectModel> response) {
                // The list owned by the user service is cleared and refilled in place, so every
                // holder of that list sees the new first page.
                if (ApiUrl.UserUrl.templates().equals(url) && response.getData() != null && response.getError() == 0) {
                    List<ProjectModel> temps = Api.getUserService().myTemplates();
                    temps.clear();
                    temps.addAll(response.getData().getDataList());
                }else if (isHots && response.getData() != null && response.getError() == 0) {
                    ArrayList<TemplateModel> saves = new ArrayList<>();
                    List<ProjectModel> list = response.getData().getDataList();
                    for (int i = 0; i < list.size(); i++) {
                        ProjectModel temp = list.get(i);
                        TemplateModel save = new TemplateModel(temp);
                        // An id of 0 is replaced by the item's position; e.g. the third item with
                        // id 0 gets id 2, while the first keeps 0.
                        if (save.getId() == 0) {
                            save.setId(i);
                        }
                        save.getLocalId();
                        save.setFrom("hots");
                        saves.add(save);
                    }
                    // Old hot rows are deleted before saving, so the cache holds only the latest
                    // response. If the save then fails for lack of space, a toast is shown and the
                    // callbacks still run.
                    Api.getDatabase().delete(new WhereBuilder(TemplateModel.class).where("_from=?", "hots"));
                    try {
                        Api.getDatabase().save(saves);
                    }catch (SQLiteFullException e){
                        ToastUtil.toast(null, R.string.msg_low_storage);
                    }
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
        return task;
    }

    @Override
    protected Task doLoadMore() {
        Task task = Api.getHttpClient().getListModel(TemplateListModel.class, getUrl(), getParams(), null, new Callback<ListResultModel<ProjectModel>>() {
            @Override
            public Task onResponse(ListResultModel<ProjectModel> response) {
                // getUrl is read when the reply arrives, not captured at request time as in
                // doLoadData; each successful page is appended to the shared templates list.
                if (ApiUrl.UserUrl.templates().equals(getUrl()) && response.getData() != null && response.getError()==0) {
                    List<ProjectModel> temps = Api.getUserService().myTemplates();
                    temps.addAll(response.getData().getDataList());
                }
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
    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        // A null URL falls back to the hot list, which is also the case that enables caching.
        return mUrl == null ? DEFAULT_URL : mUrl;
    }

    @Override
    public void cancel() {
        super.cancel();
        mLoadCallback = null;
        mLoadMoreCallback = null;
    }


}

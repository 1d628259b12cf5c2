/*
 * Loads paged project lists for a category URL, which defaults to the hot list. A successful hot
 * refresh is written to the database as TemplateModel rows tagged "hots", and getItems reads those
 * rows back ahead of the in-memory items. For the user's templates URL, a refresh replaces the
 * session's project list and a load-more appends to it. Every response is then passed to the
 * PagedListLoader result or error handlers.
 */
package com.obdedex.com.api.loader;

import android.database.sqlite.SQLiteFullException;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.model.TemplateModel;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateListLoader extends PagedListLoader<ProjectModel> {
    /**
     * Evaluated once, when the class is initialised.
     */
    private static final String HOTS_KEY = ApiUrls.SquareUrls.getHotUrl();

    private String category;
    private int page;

    public TemplateListLoader() {
    }

    @Override
    public List<ProjectModel> getItems() {
        String category = getCategory();
        // A non-empty hot cache is returned in place of the base class items, even after a
        // load-more. An empty cache falls back to super.
        if (category.equals(HOTS_KEY)) {
            ArrayList<TemplateModel> cached = ApiManager.getDatabase().query(new QueryBuilder(TemplateModel.class)
                    .whereEquals("_from", "hots"));
            if (cached != null && cached.size() > 0) {
                ArrayList<ProjectModel> result = new ArrayList<>();
                for (TemplateModel template : cached) {
                    result.add(template.toProjectModel());
                }
                return result;
            }
        }
        return super.getItems();
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        final String category = getCategory();
        // Category and isHots are fixed when the request is built, so a setCategory call before
        // the response arrives does not change which branch runs.
        final boolean isHots = category.equals(HOTS_KEY);
        return ApiManager.getDefaultRequest().requestList(TemplateListModel.class, category, getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<ProjectModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ProjectModel> result) {
                        if (ApiUrls.UserUrls.getTemplatesUrl().equals(category)
                                && result.getData() != null && result.getError() == 0) {
                            //我的模板
                            List<ProjectModel> myTemplates = ApiManager.getUserSession().getProjects();
                            // Clearing before adding makes a refresh replace the session list,
                            // where load-more only appends.
                            myTemplates.clear();
                            myTemplates.addAll(result.getData().getDataList());

                        } else if (isHots && result.getData() != null && result.getError() == 0) {
                            ArrayList<TemplateModel> savedList = new ArrayList<>();
                            //缓存至数据库
                            List<ProjectModel> list = result.getData().getDataList();
                            for (int i = 0; i < list.size(); i++) {
                                ProjectModel project = list.get(i);
                                TemplateModel template = new TemplateModel(project);
                                //为每个模板添加唯一性索引
                                if (template.getId() == 0) {
                                    template.setId(i);//使用列表中的索引号为唯一键
                                }
                                template.getLocalId();
                                template.setFrom("hots");
                                savedList.add(template);
                            }
                            // The old hot rows are deleted before the save, so the cache holds
                            // only the latest refresh. If the save then fails for lack of storage,
                            // the cache is left empty and getItems falls back to super.
                            ApiManager.getDatabase().delete(new WhereBuilder(TemplateModel.class).where("_from=?", "hots"));
                            try{
                                ApiManager.getDatabase().save(savedList);
                            }catch (SQLiteFullException e){
                                ToastUtil.showToast(null, R.string.msg_low_storage);
                            }
                        }
                        // Called whatever the error code, so the base class sees failed envelopes
                        // too.
                        TemplateListLoader.this.onRefreshResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                        TemplateListLoader.this.onRefreshError(errMsg, statusCode);
                        return null;
                    }
                });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        return ApiManager.getDefaultRequest().requestList(TemplateListModel.class, getCategory(), getParams(), null,
                new HttpService.ResponseCallback<ListResultModel<ProjectModel>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ListResultModel<ProjectModel> result) {
                        // Unlike refresh, the category is read at response time rather than when
                        // the request was built.
                        if (ApiUrls.UserUrls.getTemplatesUrl().equals(getCategory())) {
                            //我的模板
                            if (result.getData() != null && result.getError() == 0) {
                                List<ProjectModel> myTemplates = ApiManager.getUserSession().getProjects();
                                myTemplates.addAll(result.getData().getDataList());
                            }
                        }
                        TemplateListLoader.this.onLoadMoreResult(result);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                        TemplateListLoader.this.onLoadMoreError(errMsg, statusCode);
                        return null;
                    }
                });
    }

    @Override
    public int getPageSize() {
        // Returns the value set by setPage, which is 0 until it is set.
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category == null ? HOTS_KEY : category;
    }

    @Override
    public void cancel() {
        // After the base cancel, the inherited page callbacks are also set to null.
        super.cancel();
        pageCallback = null;
        nextPageCallback = null;
    }
}

/*
 * Fetches the templates of one sub type, fixed at construction, in a single list request with
 * per_page set to "-1". The result list is delivered to a PageCallback through its refresh
 * methods.
 */
package com.obdedex.com.chargeTemplate.page;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.HashMap;
import java.util.Map;

public class TemplateLoader {
    /**
     * Concrete subclass so the list type, including its StoreDetailModel argument, can be passed
     * as a Class object for parsing.
     */
    public static class TemplateListResult extends ListResultModel<StoreDetailModel>{};
    private String templateType;

    public TemplateLoader(String templateType) {
        this.templateType = templateType;
    }

    public void loadTemplates(final PagedListLoader.PageCallback<StoreDetailModel> listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("per_page", "-1");
        param.put("sub_type", templateType);
        // Sent through the request named "editor" to the v1 new_editor/res/template/0 path.
        ApiManager.getRequest("editor").requestList(TemplateListResult.class, ApiUrls.buildFormattedUrl("v1", "new_editor/res/template/0"), param, null, new HttpService.ResponseCallback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<StoreDetailModel> data) {
                // Only onRefresh2 and onRefreshError of the callback are used; the list is read
                // from data.getData().
                listener.onRefresh2(data.getData().getDataList());
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMessage, int errorCode) {
                listener.onRefreshError(errorMessage, errorCode);
                return null;
            }
        });
    }
}

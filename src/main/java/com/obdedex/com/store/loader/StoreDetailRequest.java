/*
 * Loads one store resource from res/<resourceId>, with the request itself handled by the base
 * loader. This class supplies only the result class to parse and the URL. getUrl reads the field
 * on each call, so setResourceId affects the next load.
 */
package com.obdedex.com.store.loader;

import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.loader.ParamResultLoader;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

public class StoreDetailRequest extends ParamResultLoader<StoreDetailModel> {

    private String resourceId;

    public StoreDetailRequest(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    protected Class<? extends ResultModel<StoreDetailModel>> getResultClass() {
        return StoreDetailResult.class;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getApiUrl("res/%s", resourceId);
    }

    public static class StoreDetailResult extends ResultModel<StoreDetailModel> {}
}

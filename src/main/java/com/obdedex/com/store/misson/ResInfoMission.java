/*
 * Fetches the detail of one resource by id. The base SimpleBaseDataMission asks getUrl for
 * "res/<id>" and getDataType for the class to parse the single-result response into.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.SimpleBaseDataMission;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

/**
 * 素材详情
 */
public class ResInfoMission extends SimpleBaseDataMission<StoreDetailModel> {
    public static class StoreDetaiResultModel extends ResultModel<StoreDetailModel>{

    }
    private String mResId;

    public ResInfoMission(String resId) {
        mResId = resId;
    }
    /**
     * Changes the id that getUrl uses the next time it is called.
     */
    public void setResId(String resId){
        mResId = resId;
    }

    @Override
    protected Class<? extends ResultModel<StoreDetailModel>> getDataType() {
        return StoreDetaiResultModel.class;
    }

    @Override
    protected String getUrl() {
        return ApiUrl.buildUrl("res/%s", mResId);
    }
}

/*
 * Fetches one template's detail record from "res/<id>" and hands the unwrapped StoreDetailModel,
 * or the error message and code, to a caller-supplied Callbacks. There is no paging and no base
 * mission; the only state is the callbacks reference, which cancel clears.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreDetailModel;

/**
 * 热门模板
 */
public class HotTemplateMisson {
    public static class HotTemplateModel extends ResultModel<StoreDetailModel> {

    }

    public interface Callbacks{
        void onDataLoaded(StoreDetailModel data);
        void onLoadError(String msg, int code);
    }
    private Callbacks mCallbacks;
    public HotTemplateMisson(Callbacks callbacks){
          this.mCallbacks= callbacks;
    }


    /**
     * The task returned by getModel is not kept, so a request that has already been sent still
     * completes. After cancel, only the null checks on mCallbacks keep the result from reaching
     * the caller.
     */
    public void getTemplateData(String templateId){
        Api.getHttpClient().getModel(HotTemplateModel.class, ApiUrl.buildUrl("res/%s", templateId), null,
                null, new HttpClient.Callback<HotTemplateModel>() {
                    @Override
                    public HttpClient.Task onResponse(HotTemplateModel data) {
                        if (mCallbacks!=null) {
                            mCallbacks.onDataLoaded(data.getData());
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int code) {
                        if (mCallbacks!=null) {
                            mCallbacks.onLoadError(msg,code);
                        }
                        return null;
                    }
                });
    }

    public void cancel(){
        mCallbacks=null;
    }
}

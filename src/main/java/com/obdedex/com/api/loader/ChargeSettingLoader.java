/*
 * Fetches the recharge settings as one list and reports them through a
 * PagedListLoader.PageCallback, although it does no paging. The request handle is kept so that
 * cancel can stop it.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.api.model.ResultModel;

import java.util.List;

public class ChargeSettingLoader {

    private RequestHandle request;

    private String getUrl() {
        return ApiUrls.getApiUrl("recharge/setting");
    }

    public void load(final PagedListLoader.PageCallback<ChargeModel> callback) {

        request = ApiManager.getDefaultRequest().requestObject(ChargeResultModel.class,
                getUrl(), null, null, new ResponseCallback<ChargeResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ChargeResultModel result) {
                        // Whatever the result's data holds is passed to the callback as it is.
                        callback.onRefresh2(result.getData());
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String errorMsg, int errorCode) {
                        callback.onRefreshError(errorMsg, errorCode);
                        return null;
                    }
                });
    }

    /**
     * The handle is dropped after cancelling, so a second call does nothing.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    /**
     * This concrete subclass fixes the full generic type, List<ChargeModel>, in a class literal
     * that requestObject can use to build the parsed result.
     */
    public static class ChargeResultModel extends ResultModel<List<ChargeModel>> {

    }
}

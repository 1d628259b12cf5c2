package com.obdedex.com.store.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.store.model.StoreDetailModel;

/**
 * Fetches one template by id from res/<id> and forwards either its data or the error to the
 * callback given at construction. load does not keep the request handle. cancel only drops the
 * callback, so a reply that arrives later is ignored, not stopped.
 */
public class TemplateDetailRequest {
    private TemplateDetailCallback callback;

    public TemplateDetailRequest(TemplateDetailCallback callback) {
        this.callback = callback;
    }

    public void load(String id) {
        String url = ApiUrls.getApiUrl("res/%s", id);
        ApiManager.getDefaultRequest().requestObject(TemplateDetailResult.class, url, null, null, new HttpService.ResponseCallback<TemplateDetailResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(TemplateDetailResult result) {
                // A callback cleared by cancel makes the reply a no-op, with no chained request.
                if(callback == null){
                    return null;
                }
                callback.onSuccess(result.getData());
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int statusCode) {
                if(callback == null){
                    return null;
                }
                callback.onError(message, statusCode);
                return null;
            }
        });
    }

    /**
     * Only detaches the callback; any request already sent still completes in the HTTP layer.
     */
    public void cancel() {
        this.callback = null;
    }


    public interface TemplateDetailCallback {
        void onSuccess(StoreDetailModel result);

        void onError(String message, int statusCode);
    }

    public static class TemplateDetailResult extends ResultModel<StoreDetailModel> {}
}

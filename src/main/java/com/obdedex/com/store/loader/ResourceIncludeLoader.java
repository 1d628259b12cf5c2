/*
 * Fetches the resources included by one item and passes only their font list to a callback
 * supplied by the caller. load sends a request to the res/<id>/include endpoint and parses the
 * reply into ResourceIncludeResponse, whose data part is ResourceIncludeData. Both the success
 * handler and the error handler check the shared cancelled flag first, so once cancel() has been
 * called neither callback method runs.
 */
package com.obdedex.com.store.loader;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

public class ResourceIncludeLoader {

    /**
     * Receives every result and is never null-checked, so it must be set before load is called.
     */
    private ResourceIncludeCallback callback;

    public ResourceIncludeLoader(ResourceIncludeCallback callback) {
        super();
        this.callback = callback;
    }

    public void load(String id) {
        // The id fills the %s of the path. The handle returned by requestObject is not kept, so
        // cancel cannot stop the network call and only silences the callbacks.
        ApiManager.getDefaultRequest().requestObject(ResourceIncludeResponse.class,
                ApiUrls.getApiUrl("res/%s/include",id),
                null,
                null, new HttpService.ResponseCallback<ResourceIncludeResponse>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResourceIncludeResponse result) {
                        if(cancelled){
                            return null;
                        }
                        callback.onFontsLoaded(result.getData().getFonts());
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int code) {
                        if(cancelled){
                            return null;
                        }
                        callback.onError(msg,code);
                        return null;
                    }
                });
    }

    /**
     * The anonymous handlers inside load read this flag, so they see its value at the moment the
     * response arrives.
     */
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public static interface ResourceIncludeCallback {
        void onFontsLoaded(List<ResourceData> list);

        void onError(String msg, int code);
    }

    public static class ResourceIncludeResponse extends ResultModel<ResourceIncludeData> {
    }

    public static class ResourceIncludeData {

        /**
         * Gson fills this list from the JSON key "font".
         */
        @SerializedName("font")
        private List<ResourceData> fonts;

        public void setFonts(List<ResourceData> fonts) {
            this.fonts = fonts;
        }

        public List<ResourceData> getFonts() {
            return fonts;
        }
    }
}

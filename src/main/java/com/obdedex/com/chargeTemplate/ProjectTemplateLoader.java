/*
 * Fetches one project resource by resId as a ProjectModel and forwards either the data or the
 * failing URL and code to the LoadCallback given at construction; the latest request's handle is
 * kept so cancel can stop it.
 */
package com.obdedex.com.chargeTemplate;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;

public class ProjectTemplateLoader {

    private LoadCallback callback;
    private HttpService.RequestHandle request;

    public ProjectTemplateLoader(LoadCallback callback) {
        this.callback = callback;
    }

    public void load(String resId) {
        // Each call overwrites request, so cancel only reaches the most recent load.
        request = ApiManager.getDefaultRequest().requestObject(ProjectModel.class, ApiUrls.getApiUrl("/v1/res/{res_id}", resId), null, null, new HttpService.ResponseCallback<ProjectModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ProjectModel data) {
                callback.onLoaded(data);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String url, int code) {
                callback.onError(url, code);
                return null;
            }
        });
    }

    public void cancel() {
        // Before any load there is nothing to cancel.
        if (request != null) {
            request.cancel();
        }
    }

    public interface LoadCallback {
        void onLoaded(ProjectModel data);

        void onError(String url, int e);
    }
}

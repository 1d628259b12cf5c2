/*
 * Fetches a project model for one resource id and passes the result or the error to the Callbacks
 * given at construction.
 */
package com.obdedex.com.chargeTemplate;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;

/**
 * 通过ResID获取模板
 */

public class GetTemplateFromIdMission {
    private Callbacks mCallbacks;
    /**
     * Holds the task of the latest request only; a second getTemplate call replaces it, so cancel
     * reaches just that newest one.
     */
    private HttpClient.Task mTask;
    public GetTemplateFromIdMission(Callbacks call){
        this.mCallbacks = call;
    }

    public void getTemplate(String ResID){
        // The id fills the {res_id} placeholder of the path, and the response is parsed into a
        // ProjectModel.
        mTask = Api.getHttpClient().getModel(ProjectModel.class, ApiUrl.buildUrl("/v1/res/{res_id}",ResID), null, null, new HttpClient.Callback<ProjectModel>() {
            @Override
            public HttpClient.Task onResponse(ProjectModel data) {
                mCallbacks.onSuccess(data);
                // Returning null hands no follow-up task back to the client.
                return null;
            }

            @Override
            public HttpClient.Task onError(String error, int statusCode) {
                mCallbacks.onLoadError(error,statusCode);
                return null;
            }
        });
    }

    /**
     * Does nothing when getTemplate has not been called yet.
     */
    public void cancel(){
        if (mTask != null){
            mTask.cancel();
        }
    }



    public interface Callbacks {
        void onSuccess(ProjectModel projectModel);
        void onLoadError(String msg, int statusCode);
    }
}

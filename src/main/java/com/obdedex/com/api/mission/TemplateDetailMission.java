/*
 * Fetches one project's details by id and unwraps the result wrapper for the caller's callback,
 * and separately fetches the raw JSON text at a project's JSON URL. cancel sets a flag that
 * nothing resets. After that, getDetail replies on this instance reach no callback, though
 * requests are still sent.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

public class TemplateDetailMission {
    private static final String URL = "http://www.sample-host.example/api/lite/event/data/";

    private boolean mCancelled;

    //TODO:缓存重复请求
    public Task getDetail(String id, final Callback<ProjectModel> callback) {
        return Api.getHttpClient().getModel(TemplateDataModel.class, ApiUrl.buildUrl("event/" + id), null, null, new Callback<TemplateDataModel>() {
            @Override
            public Task onResponse(TemplateDataModel response) {
                if (mCancelled) return null;

                Task task;
                // A non-zero server error is reported through onError with the server's message;
                // otherwise the data, which may be null, goes to onResponse.
                if (response.getError() != 0) {
                    task = callback.onError(response.getMessage(), response.getError());
                } else {
                    task = callback.onResponse(response.getData());
                }
                // Whatever Task the caller's callback returns is handed back to the HTTP client.
                return task;
            }

            @Override
            public Task onError(String message, int error) {
                return mCancelled ? null : callback.onError(message, error);
            }
        });
    }

    public Task getJSONString(ProjectModel model, Callback<String> callback) {
        // The cancelled flag is not consulted here, so the caller's callback runs regardless of
        // cancel.
        return Api.getHttpClient().getString(model.getJsonUrl(), null, null, callback);
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Gives getModel a concrete class to parse into, since the generic ResultModel type alone is
     * erased at run time.
     */
    private static class TemplateDataModel extends ResultModel<ProjectModel> {

    }
}

/*
 * Loads a single event's project by id, and strips off the result envelope the server wraps it in.
 * A nonzero error code in the envelope goes to the caller's onError with the envelope's message
 * and code, and otherwise the caller's onSuccess gets the data. cancel only sets a flag that
 * silences later callbacks; it does not stop the request in progress.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;

public class EventDataLoader {

    private static final String BASE_URL = "http://www.service.example/api/lite/event/data/";

    private boolean cancelled;

    public HttpService.RequestHandle loadEvent(String eventId, final HttpService.ResponseCallback<ProjectModel> callback) {
        HttpService httpClient = ApiManager.getDefaultRequest();
        String url = ApiUrls.getApiUrl("event/" + eventId);
        return httpClient.requestObject(EventResult.class, url, null, null, new HttpService.ResponseCallback<EventResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(EventResult eventResult) {
                if (cancelled) {
                    return null;
                }
                if (eventResult.getError() != 0) {
                    // The application error code is passed in the statusCode slot.
                    return callback.onError(eventResult.getMessage(), eventResult.getError());
                }
                return callback.onSuccess(eventResult.getData());
            }

            @Override
            public HttpService.RequestHandle onError(String errMsg, int statusCode) {
                if (cancelled) {
                    return null;
                }
                return callback.onError(errMsg, statusCode);
            }
        });
    }

    /**
     * This fetch ignores the cancelled flag and hands the callback straight to the client.
     */
    public HttpService.RequestHandle loadProjectJson(ProjectModel project, HttpService.ResponseCallback<String> callback) {
        return ApiManager.getDefaultRequest().requestString(project.getJsonUrl(), null, null, callback);
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * A concrete subclass gives Gson a real class to parse, with ProjectModel as the data type.
     */
    private static class EventResult extends ResultModel<ProjectModel> {
    }
}

/*
 * Fetches the list of complaint options as plain strings from a fixed path, with no parameters.
 * The list, or the error message and code, goes to the listener passed to the call. Nothing is
 * cached; each call makes a new request.
 */
package com.obdedex.com.sharepreview.api;

import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;

import java.util.List;

/**
 * 举报相关的api
 */
public class ComplainApi {

    /**
     * Has no placeholders, so the URL is built with no extra arguments.
     */
    private static final String COMPLAIN_PATH = "api/complain";

    public void loadComplainOptions(final ComplainListener listener){
        // Logs the built URL under the tag "devlog" at error level.
        Log.e("devlog", ApiUrls.buildFormattedUrl(null, COMPLAIN_PATH));
        ApiManager.getDefaultRequest()
                .requestObject(ComplainListResult.class,
                ApiUrls.buildFormattedUrl(null, COMPLAIN_PATH),
                null,
                null,
                new HttpService.ResponseCallback<ComplainListResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ComplainListResult result) {
                        if (listener != null) {
                            // Success is delivered through onRefresh2 with the body's data list.
                            listener.onRefresh2(result.getData());
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if (listener != null) {
                            // Errors pass on the HTTP layer's message and code unchanged.
                            listener.onRefreshError(errorMsg, code);
                        }
                        return null;
                    }
                });
    }

    /**
     * The body's data is a list of option strings.
     */
    public static class ComplainListResult extends ResultModel<List<String>> { }

    public interface ComplainListener {
        void onRefresh2(List<String> result);
        void onRefreshError(String errorMsg, int code);
    }


}

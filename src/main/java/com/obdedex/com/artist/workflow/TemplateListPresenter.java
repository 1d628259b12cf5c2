/*
 * Fetches the current user's templates (type template, sub_type all) from artists/{userId}/res as
 * one object, not a paged list. It reports success or failure to a TemplateListView. The pending
 * request handle is kept so that cancel can stop it. loadTemplates does nothing when no user is
 * logged in.
 */
package com.obdedex.com.artist.workflow;

import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.artist.model.ArtistTemplateModel;

import java.util.HashMap;
import java.util.Map;

public class TemplateListPresenter {

    /**
     * Handle of the latest load; cancel stops it and clears it.
     */
    private HttpService.RequestHandle request;

    private TemplateListView view;

    public TemplateListPresenter(TemplateListView view){
        this.view = view;
    }
    public void loadTemplates() {
        Log.d("onResume", "loadData: ");

        int userId = ApiManager.getUserSession().getUserId();
        if(userId == 0)
            return;

        Map<String,Object> params = new HashMap<>();
        params.put("type", "template");
        params.put("sub_type", "all");
        params.put("", System.currentTimeMillis());

        // Uses ApiManager.getRequest(null) rather than the default request, and parses the whole
        // body into one ArtistTemplateModel.
        request = ApiManager.getRequest(null).requestObject(TemplateListResult.class, ApiUrls.getApiUrl("artists/%d/res", userId),params,null, new HttpService.ResponseCallback<TemplateListResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(TemplateListResult result) {
                // Passes the result's data straight to the view.
                view.onTemplatesLoaded(result.getData());
                Log.d("onResume", "onResponse: ");
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                view.onLoadFailed(msg,code);
                Log.d("onResume", "onError: ");
                return null;
            }
        });

    }

    /**
     * Can be called when nothing is pending; the handle is cleared either way.
     */
    public void cancel() {
        if(request != null)
            request.cancel();

        request = null;
    }

    public class TemplateListResult extends ResultModel<ArtistTemplateModel>{}

    public interface TemplateListView {

        void onTemplatesLoaded(ArtistTemplateModel templates);

        void onLoadFailed(String msg,int code);
    }
}

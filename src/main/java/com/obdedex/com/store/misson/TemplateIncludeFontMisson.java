/*
 * Fetches the fonts a template includes from "res/<id>/include" and hands the unwrapped list, or
 * the error message and code, to the Callbacks given at construction. The response body is parsed
 * into FontListModel, whose font field holds the list. cancel only raises a flag that both
 * handlers check, so a response arriving later is dropped without reaching the callbacks.
 */
package com.obdedex.com.store.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

/**
 *  模板对应的字体任务
 */
public class TemplateIncludeFontMisson {
    public static class FontResultModel extends ResultModel<FontListModel>{

    }

    /**
     * Shape of the data part of the response; the getter returns the stored list itself, and that
     * same list is passed to onDataLoaded.
     */
    public static class FontListModel{
        private List<ResourceData> font;

        public void setFont(List<ResourceData> font){
            this.font = font;
        }

        public List<ResourceData> getFont(){
            return this.font;
        }
    }

    /**
     * Set only by cancel and never cleared, so after cancel this instance stays silent, even for
     * later getFontListData calls.
     */
    private boolean mCancelled;
    private Callbacks mCallbacks;
    public TemplateIncludeFontMisson(Callbacks callbacks){
          this.mCallbacks = callbacks;
    }

    public void getFontListData(String templateId){
        Api.getHttpClient().getModel(FontResultModel.class, ApiUrl.buildUrl("res/%s/include", templateId)
                , null, null, new HttpClient.Callback<FontResultModel>() {
            @Override
            public HttpClient.Task onResponse(FontResultModel data) {
                if(!mCancelled){
                    mCallbacks.onDataLoaded(data.getData().getFont());
                }

                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                if(!mCancelled){
                    mCallbacks.onLoadError(msg,code);
                }

                return null;
            }
        });
    }

    public void cancel(){
        mCancelled = true;
    }



    public interface Callbacks {
        void onDataLoaded(List<ResourceData> data);

        void onLoadError(String msg, int code);
    }
}

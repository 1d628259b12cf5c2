/*
 * Serves templates from one shared point: a request first looks the key up in the local database
 * and answers through the callback at once, and only falls back to the network path when nothing
 * is stored locally.
 */
package com.obdedex.com.chargeTemplate;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateModel;

public class TemplateSaveManager {

    private static TemplateSaveManager instance = null;

    private TemplateSaveManager() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the class lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static TemplateSaveManager getInstance() {
        if (instance == null) {
            synchronized (TemplateSaveManager.class) {
                if (instance == null) {
                    instance = new TemplateSaveManager();
                }
            }
        }
        return instance;
    }
    public void getTemplate(String type, final GetTemplateCallBack mCallBack) {
        TemplateModel templateModel = Api.getDatabase().queryById(type,TemplateModel.class);
        if (templateModel != null) {
            mCallBack.getTemplate(templateModel);
            //本地存在 直接返回
        } else {
            getTemplateFromNet(type,mCallBack);
        }
    }
    public void getTemplateFromNet(String type, final GetTemplateCallBack mCallBack) {
    }
    interface GetTemplateCallBack {
        void getTemplate(ProjectModel projectModel);
    }
}

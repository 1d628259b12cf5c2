package com.obdedex.com.api;

import com.litesuits.orm.db.DataBase;
import com.obdedex.com.AppState;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UserService;

/**
 * The name the api/network callers use for {@link ApiManager}: the same session, database and
 * local service, plus the {@link HttpClient} of the network layer.
 */
public class Api {

    public static UserService getUserService() {
        return ApiManager.getUserSession();
    }

    public static ProjectService getProjectService() {
        return ApiManager.getLocalService();
    }

    public static DataBase getDatabase() {
        return ApiManager.getDatabase();
    }

    public static boolean needLogin(int code) {
        return ApiManager.needsLogin(code);
    }

    public static HttpClient getHttpClient() {
        return getHttpClient(null);
    }

    public static HttpClient getHttpClient(String tag) {
        return HttpClientManager.getInstance().setup(AppState.getAppContext()).getHttpClient(tag);
    }
}

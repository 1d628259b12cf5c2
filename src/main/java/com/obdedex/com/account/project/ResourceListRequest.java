/*
 * Describes a paged console resource query for ParamResultLoader, which turns the response into
 * AuthConsoleWhole. It supplies the URL built from status, page and perPage, plus the concrete
 * result class used for parsing. It also holds consoleUrl, the host choice that LoginHelper
 * reuses.
 */
package com.obdedex.com.account.project;

import android.util.Log;

import com.obdedex.com.account.model.AuthConsoleWhole;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.loader.ParamResultLoader;
import com.obdedex.com.api.model.ResultModel;

public class ResourceListRequest extends ParamResultLoader<AuthConsoleWhole> {

    /**
     * A concrete subclass gives the loader a plain class to deserialize into, since Java cannot
     * write ResultModel<AuthConsoleWhole>.class.
     */
    public static class ResourceResult extends ResultModel<AuthConsoleWhole> {
    }

    int page;
    int perPage;
    int status;

    public  ResourceListRequest(int status, int page, int perPage) {
        this.status = status;
        this.page = page;
        this.perPage = perPage;
    }

    /**
     * Lets one request object move to another page; the new value is used the next time getUrl
     * builds the query.
     */
    public void setPage(int i) {
        page = i;

    }

    @Override
    protected Class<? extends ResultModel<AuthConsoleWhole>> getResultClass() {
        return ResourceResult.class;
    }

    @Override
    protected String getUrl() {
        Log.i("url", "getUrl: " + consoleUrl("http://console.service.example/") + "v1/resource/?per_page="+perPage+"&page="+page+"&status="+status);
        return consoleUrl("http://console.service.example/") + "v1/resource/?per_page="+perPage+"&page="+page+"&status="+status;
    }

    /** The console's host; while the app is switched to another host (the debug menu's ApiUrls.baseUrl), that host. */
    static String consoleUrl(String host) {
        // Builds the base URL without a user and compares it with ApiUrls.getImgUrl; only when
        // they are equal is that base returned, otherwise the given host.
        String switched = ApiUrls.buildBaseUrl(null, false);
        return ApiUrls.getImgUrl().equals(switched) ? switched : host;
    }

}

/*
 * Configures a paged, status-filtered request for console resources whose response is typed as
 * AuthConsoleWhole through a ResultModel subclass.
 */
package com.obdedex.com.account.misson;

import android.util.Log;

import com.obdedex.com.account.model.AuthConsoleWhole;
import com.obdedex.com.api.mission.SimpleBaseDataMission;
import com.obdedex.com.api.model.ResultModel;

public class AuthConsoleMssion extends SimpleBaseDataMission<AuthConsoleWhole> {

    int status;
    int page;
    int per_page;
    public AuthConsoleMssion(int status, int page, int per_page) {
        this.status = status;
        this.page = page;
        this.per_page = per_page;
    }
    /**
     * Only the page can change after construction, so paging reuses one instance, and getUrl reads
     * the current value each time.
     */
    public void setPage(int page) {
        this.page = page;
    }


    @Override
    protected Class<? extends ResultModel<AuthConsoleWhole>> getDataType() {
        return AuthConsoleResultModel.class;
    }

    @Override
    protected String getUrl() {
        Log.i("url", "getUrl: "+"http://console.app.example/v1/resource/?per_page=" + per_page +"&page="+page+"&status="+status);
        return "http://console.app.example/v1/resource/?per_page=" + per_page +"&page="+page+"&status="+status;
    }

    /**
     * This concrete subclass gives getDataType a non-generic class that still carries the
     * AuthConsoleWhole type argument.
     */
    public static class AuthConsoleResultModel extends ResultModel<AuthConsoleWhole> {}

}

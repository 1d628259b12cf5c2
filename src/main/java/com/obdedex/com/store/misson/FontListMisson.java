/*
 * Loads pages of font resources, either for a store category or for the current user's bought
 * fonts, depending on the origin string passed to the constructor. getUrlPath turns the origin and
 * category into a relative path. doLoadData and doLoadMore both send that path through
 * ApiUrl.buildUrl to the shared HTTP client together with getParams(). Results go to the base
 * class through notifyLoadDataComplete or notifyLoadMoreComplete, and failures through
 * notifyError. When no path can be formed, no request is sent and both load methods return null
 * instead of a task.
 */
package com.obdedex.com.store.misson;

import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.model.ResourceData;

/**
 * 字体列表获取类
 */
public class FontListMisson extends ListMission<ResourceData> {

    /**
     * Concrete subclass that gives the HTTP client a non-generic class to parse each page of fonts
     * into.
     */
    public static class FontResultModel extends ListResultModel<ResourceData>{

    }
    private String mCateId;
    /**
     * Page size reported to the base class; it stays 0 until setPageSize is called.
     */
    private int mPageSize;
    private final String mForm;
    public  String mUrlPath;

    /**
     * Sets an initial path here; for the bought origin with a uid of 0, or an origin matching
     * neither constant, the path stays null.
     */
    public FontListMisson(String cateId,String from) {
        this.mCateId = cateId;
        this.mForm = from;
        if (TextUtils.equals(StoreDetailMisson.FROM_STORE,mForm)) {
            mUrlPath = "store/font/cates/" + mCateId;
        }else if(TextUtils.equals(StoreDetailMisson.FROM_BOUGHT,mForm)){//已购买字体列表
            int uid = Api.getUserService().getUid();
            if (uid!=0) {
                mUrlPath = String.format("users/%d/buyed/font", uid);
            }
        }
    }

    /**
     * Rebuilds the path on every call, so a bought list uses the uid current at request time. For
     * example, FROM_BOUGHT with uid 42 gives "users/42/buyed/font", and FROM_STORE with category
     * "7" gives "store/font/cates/7". If the uid is 0 or the origin matches neither constant, the
     * previous value is kept.
     */
    public String getUrlPath(){

        if (TextUtils.equals(StoreDetailMisson.FROM_STORE,mForm)) {
            mUrlPath = "store/font/cates/" + mCateId;
        }else if(TextUtils.equals(StoreDetailMisson.FROM_BOUGHT,mForm)){//已购买字体列表
            int uid = Api.getUserService().getUid();
            if (uid!=0) {
                mUrlPath = String.format("users/%d/buyed/font", uid);
            }
        }
        return mUrlPath;
    }

    @Override
    protected HttpClient.Task doLoadData() {
        // A null path means no request is made and the returned task is null.
        return getUrlPath()!=null? Api.getHttpClient().getListModel(FontResultModel.class, ApiUrl.buildUrl(getUrlPath()),
                getParams(), null, new HttpClient.Callback<ListResultModel<ResourceData>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<ResourceData> data) {
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                notifyError(msg, code);
                return null;
            }
        }):null;
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        return getUrlPath()!=null?Api.getHttpClient().getListModel(FontResultModel.class, ApiUrl.buildUrl(getUrlPath()), getParams(),
                null, new HttpClient.Callback<ListResultModel<ResourceData>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<ResourceData> data) {
                notifyLoadMoreComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                notifyError(msg, code);
                return null;
            }
        }):null;
    }

    @Override
    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    /**
     * After the base cancel, drops both load callback references held by the base class.
     */
    @Override
    public void cancel() {
        super.cancel();
        mLoadCallback = null;
        mLoadMoreCallback = null;

    }
}

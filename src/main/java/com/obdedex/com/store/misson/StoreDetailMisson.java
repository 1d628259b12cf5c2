/*
 * Pages through template lists for one of three origins: a store category, the user's bought
 * templates, or the editor's template list. The path is worked out lazily in getUrlPath and cached
 * in mUrlPath. doLoadData and doLoadMore both send it with getParams(), which may carry the
 * sub_type set at construction. Results and errors go to the base class notify methods; when there
 * is no path, the load methods return null without sending a request. FontListMisson also reads
 * the FROM_ constants to choose its own path.
 */
package com.obdedex.com.store.misson;

import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreDetailModel;

/**
 * 素材详情 列表
 */
public class StoreDetailMisson extends ListMission<StoreDetailModel> {
    /**
     * Values a caller can pass as subType; whatever is passed is sent as the sub_type parameter.
     */
    public static final String SUB_TYPE_LONG = "long";
    public static final String SUB_TYPE_PAGING = "paging";
    public static final String FROM_BOUGHT = "buyed";
    public static final String FROM_STORE = "store";
    /**
     * Page size reported to the base class; it stays 0 until setPageSize is called.
     */
    private int mPageSize;
    private String mSubType;
    public static final String FROM_EDITOR = "EDITOR";
    public static class StoreHomeDetailResultModel extends ListResultModel<StoreDetailModel>{

    }
    private String mCateId;
    private String mForm;
    private String mUrlPath = null;

    /**
     * Fixes the path up front, so getUrlPath returns it without consulting the origin. For
     * example, cateId 3 gives "store/template/cates/3".
     */
    public StoreDetailMisson(int cateId) {
        super();
        this.mUrlPath = "store/template/cates/"+cateId;
    }
    public StoreDetailMisson(String cateId, String from, String subType){
        this.mCateId = cateId;
        this.mForm = from;
        this.mSubType = subType;
        // A null subType means no sub_type parameter is sent at all.
        if (mSubType!=null) {
            setParam("sub_type",mSubType);
        }
    }

    public String getUrlPath(){
        // Once a path is set, it is reused, so a bought list keeps the uid from the first
        // successful build. Only a uid above 0 is accepted; if none is available, the path stays
        // null and the next call tries again.
        if (mUrlPath==null) {
            if(TextUtils.equals(FROM_STORE,mForm)){//商店
                mUrlPath = "store/template/cates/"+mCateId;
            }else
            if (TextUtils.equals(FROM_BOUGHT,mForm)) {//已购买列表
                int uid = Api.getUserService().getUid();
                if (uid>0) {
                    mUrlPath = String.format("users/%d/buyed/template", uid);
                }
            }else if (FROM_EDITOR.equals(mForm)) {
                // The editor origin ignores the category id and always uses this fixed path.
                mUrlPath = "new_editor/res/template/0";
            }
        }
        return mUrlPath;
    }

    @Override
    protected HttpClient.Task doLoadData() {
        return getUrlPath()!=null?
        Api.getHttpClient().getListModel(StoreHomeDetailResultModel.class
                , ApiUrl.buildUrl(getUrlPath())
                , getParams()
                , null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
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
        return getUrlPath()!=null?
        Api.getHttpClient().getListModel(StoreHomeDetailResultModel.class
                , ApiUrl.buildUrl(getUrlPath())
                , getParams()
                , null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
            @Override
            public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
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

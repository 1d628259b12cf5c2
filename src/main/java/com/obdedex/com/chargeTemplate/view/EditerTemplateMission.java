/*
 * Fetches the editor templates of one sub-type over HTTP and passes the resulting list, or the
 * failure, to a caller's callback. The constructor fixes the sub-type, and each loadData call
 * sends it with a page-size parameter to the "editor" client. The response is parsed as
 * PurchaseTemplateResultModel, and only its inner data list reaches the callback.
 */
package com.obdedex.com.chargeTemplate.view;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.HashMap;
import java.util.Map;

public class EditerTemplateMission {

    private String mSubType;

    public EditerTemplateMission(String subType) {
        mSubType = subType;
    }

    public void loadData(final ListMission.ListLoadCallback<StoreDetailModel> callBack) {
                Map<String, Object> params = new HashMap<>();
                params.put("per_page", "-1");
                params.put("sub_type", mSubType);
                // The request goes through the client named "editor" to a versioned "v1" URL, so
                // every call with the same sub-type sends the same query.
                Api.getHttpClient("editor")
                        .getListModel(PurchaseTemplateResultModel.class,
                                ApiUrl.buildUrlWithVersion("v1", "new_editor/res/template/0"),
                                params, null, new HttpClient.Callback<ListResultModel<StoreDetailModel>>() {
                                    @Override
                                    public HttpClient.Task onResponse(ListResultModel<StoreDetailModel> data) {
                                        // The response nests the items, so the list is taken from
                                        // data.getData() and not from the response itself.
                                        callBack.onDataLoaded(data.getData().getDataList());
                                        return null;
                                    }

                                    @Override
                                    public HttpClient.Task onError(String message, int code) {
                                        // Failures are passed on unchanged, keeping the message
                                        // and code the client reported.
                                        callBack.onLoadError(message, code);
                                        return null;
                                    }
                                });
    }

    /**
     * A concrete subclass fixes the generic argument, because a Class object cannot express
     * ListResultModel<StoreDetailModel>.
     */
    public static class PurchaseTemplateResultModel extends ListResultModel<StoreDetailModel> {
    }
}

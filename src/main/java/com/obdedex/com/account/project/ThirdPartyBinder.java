/*
 * Links and unlinks a third-party account for the current user through ApiManager posts and
 * reports the results to a Callback. bindThirdParty sends the provider type, the account id, a
 * union id keyed by provider type and a violence value. A server error code of 1010 goes to
 * onAccountConflict together with the original arguments; other errors go to showError.
 * unbindThirdParty takes the user id from the current session instead of a parameter.
 */
package com.obdedex.com.account.project;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;

import java.util.HashMap;

public class ThirdPartyBinder {
    public ThirdPartyBinder(Callback callback) {
        this.callback = callback;
    }
    Callback callback;

    public void bindThirdParty(final String type, final String id, int userId, final String unionId, int violence) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        // The key is built from the type, so type "abc" sends its union id under "abc_unionid".
        params.put(type + "_unionid", unionId);
        params.put("violence", violence);
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/" + userId + "/third_binding"),
                params, null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel model) {
                        // Any response that reaches onSuccess is reported as bound; the model's
                        // contents are not read.
                        callback.onBindSuccess();
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int errorCode) {
                        // error code 1010 reports a binding conflict
                        if(errorCode==1010){
                            // Hands type, id and unionId back unchanged; they are final so the
                            // anonymous callback can capture them.
                            callback.onAccountConflict(type,id,unionId);
                        }else {
                            callback.showError(message);
                        }
                        return null;
                    }
                });
    }

    public void unbindThirdParty(String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The user id comes from ApiManager.getUserSession(), so a session with a user must exist
        // when this is called.
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("/user/" + ApiManager.getUserSession().getUserId() + "/third_unbinding"),
                params, null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel model) {
                        callback.onUnbindSuccess();
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int errorCode) {
                        // The server message and error code are dropped, so the callback learns
                        // only that unbinding failed.
                        callback.onUnbindFailed();
                        return null;
                    }
                });
    }

    public interface Callback{
        void showError(String message);
        void onAccountConflict(String type,String id,String unionId);
        void onBindSuccess();
        void onUnbindFailed();
        void onUnbindSuccess();
    }
}

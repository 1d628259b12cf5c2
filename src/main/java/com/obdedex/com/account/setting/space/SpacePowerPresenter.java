/*
 * Saves the space visibility choice for the signed-in user before the server answers, and rolls it
 * back if the server rejects it. setSpacePower must be called before submitSpacePower: it records
 * the old value in savedPower and writes the new one on the user. submitSpacePower then saves the
 * user locally and sends the value as zone_permission.
 */
package com.obdedex.com.account.setting.space;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class SpacePowerPresenter {

    private SpacePowerCallback callback;

    private boolean cancelled;

    private HttpService.RequestHandle request;

    /**
     * Value to restore on failure; it starts at 0 and only setSpacePower changes it.
     */
    private int savedPower;

    public SpacePowerPresenter(SpacePowerCallback callback) {
        this.callback = callback;
    }

    public void setSpacePower(int power){
        UserModel user = ApiManager.getUserSession().getUser();
        if(user==null){
            return;
        }
        savedPower = user.getSpacePower();
        user.setSpacePower(power);
    }

    public void submitSpacePower() {
        // Reset here so that a presenter cancelled earlier can report again.
        cancelled = false;
        final UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return;
        }
        if (callback != null) {
            callback.onSaveStart();
        }
        // Saved before the request, so the new value is already stored locally while the upload
        // runs.
        ApiManager.getUserSession().saveUser(user);
        Map<String, Object> param = new HashMap<>();
        param.put("zone_permission", user.getSpacePower());
        request = ApiManager.getUserSession().updateUserInfo(param, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String response) {
                request = null;
                // A null response counts as success; any non-null string is treated as a failure.
                if (response == null) {
                    if (callback != null && !cancelled) {
                        callback.onSaveSuccess();
                    }
                } else {
                    user.setSpacePower(savedPower);
                    ApiManager.getUserSession().saveUser(user);
                    if (callback != null && !cancelled) {
                        callback.onSaveFailed();
                    }
                }
                return null;
            }
        });
    }

    public void cancel() {
        // Set before the request is cancelled, so a response already on its way is not passed to
        // the callback.
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }

    public interface SpacePowerCallback {
        void onSaveSuccess();

        void onSaveStart();

        void onSaveFailed();

    }

}

package com.obdedex.com.account.setting.space;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 空间状态控制器
 *
 */
public class SpacePowerManager {
    private SpacePowerManagerView mView;
    private HttpClient.Task mUpdateTask;
    private boolean mCancelled;
    private int mSavedState;

    public SpacePowerManager(SpacePowerManagerView view) {
        mView = view;
    }
    /**
     * Stores the status value as given, with no range check.
     */
    public void setSpacePowerState(int status) {
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            mSavedState = userModel.getSpacePower();
            userModel.setSpacePower(status);
        }
    }

    /**
     * Clears any earlier cancel, so a new save can report its result. With no loaded user, neither
     * onSaveStart nor onSaveSuccess is called.
     */
    public void save() {
        mCancelled = false;
        final UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            if (mView != null) {
                mView.onSaveStart();
            }
            Api.getUserService().save(userModel);
            Map<String,Object> map = new HashMap<>();
            map.put("zone_permission", userModel.getSpacePower());
            mUpdateTask = Api.getUserService().update(map, new CompleteAction<String>() {
                @Override
                public HttpClient.Task onComplete(String result) {
                    mUpdateTask = null;
                    // A null result means success. A failure puts the earlier state back and tells
                    // the view.
                    if (result == null) {// success
                        if (mView != null && !mCancelled) {
                            mView.onSaveSuccess();
                        }
                    } else {
                        userModel.setSpacePower(mSavedState);
                        Api.getUserService().save(userModel);
                        if (mView != null && !mCancelled) {
                            mView.onSaveFailed();
                        }
                    }
                    return null;
                }
            });

        }
    }

    /**
     * The flag stops a late answer from reaching the view even if the task has already finished.
     */
    public void cancel() {
        mCancelled = true;
        if (mUpdateTask != null) {
            mUpdateTask.cancel();
        }
    }

    public interface SpacePowerManagerView {
        void onSaveStart();
        void onSaveSuccess();
        void onSaveFailed();
    }
}

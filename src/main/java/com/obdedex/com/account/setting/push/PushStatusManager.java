/*
 * Holds the current user's push-notification switches as 0/1 flags on the UserModel from
 * Api.getUserService().getUser(). The setters change only that in-memory model. save() then
 * persists it through saveUser and sends all five flags to EmptyService.updateUser under the
 * user's uid, so callers set switches first and call save() last. The master switch is also
 * written to preferences under NOTICE_STATUS, which lets isNoticeStatus answer when no one is
 * logged in. getInstance keeps one shared instance holding the application context for both the
 * preferences and the update call.
 */
package com.obdedex.com.account.setting.push;

import android.content.Context;
import android.os.Bundle;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.common.service.EmptyService;
import com.obdedex.com.util.PrefrenceUtil;

public class PushStatusManager {
    private static PushStatusManager sInstance;
    public static final String NOTICE_STATUS = "NOTICE_STATUS";

    public static final String LIKE_NOTICE_STATUS = "LIKE_NOTICE_STATUS";
    public static final String COMMENT_NOTICE_STATUS = "COMMENT_NOTICE_STATUS";

    public static final String SYSTEM_NOTICE_STATUS = "SYSTEM_NOTICE_STATUS";
    private Context mContext;

    /**
     * The instance is made on the first call; later calls return it and ignore their context
     * argument.
     */
    public static PushStatusManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushStatusManager();
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * Writes preferences even when no user is loaded, so the logged-out state is kept. pushLock
     * changes only when a model exists, and it is not persisted until save().
     */
    public void setNoticeStatus(boolean noticeStatus) {
        int act = noticeStatus ? 1 : 0;
        PrefrenceUtil.setValue(mContext, NOTICE_STATUS, act);
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setPushLock(act);
        }
    }

    public boolean isNoticeStatus() {
        boolean noticeStatus = false;
        // With no user service the result is false.
        UserService userService = Api.getUserService();
        if (userService != null) {
            boolean isLogin = userService.isLogined();
            // The default -1 means nothing was ever stored. Any value other than 0 counts as on,
            // so the switch reads as on until setNoticeStatus(false) stores 0.
            int status = PrefrenceUtil.getValue(mContext, NOTICE_STATUS, -1);
            boolean logoutStatus = status != 0;
            if (isLogin) {
                // Either source turning it on is enough: a stored 0 with pushLock 1 still gives
                // true.
                noticeStatus = logoutStatus || userService.getUser().getPushLock() == 1;
            } else {
                noticeStatus = logoutStatus;
            }
        }
        return noticeStatus;
    }

    public void setCommentNoticeStatus(boolean commentNoticeStatus) {
        int act = commentNoticeStatus ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setCommentPushLock(act);
        }
    }

    public void setLikeNoticeStatus(boolean likeNoticeStatus) {
        int act = likeNoticeStatus ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setLikedPushLock(act);
        }
    }

    public void setSystemNoticeStatus(boolean systemNoticeStatus) {
        int act = systemNoticeStatus ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setSystemPushLock(act);
        }
    }

    public void setFriendNoticeStatus(boolean friendNoticeStatus) {
        int act = friendNoticeStatus ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setFriendPushLock(act);
        }
    }

    /**
     * Unlike the like, comment and friend getters, this falls back to the master switch when no
     * user model is loaded, instead of returning false.
     */
    public boolean isSystemNoticeStatus() {
        boolean noticeStatus = false;
        UserService userService = Api.getUserService();
        if (userService != null) {
            UserModel userModel = userService.getUser();
            if (userModel != null) {
                noticeStatus = userModel.getSystemPushLock() == 1;
            } else {
                noticeStatus = isNoticeStatus();
            }
        }
        return noticeStatus;
    }

    /**
     * Only a stored value of exactly 1 counts as on; with no loaded user the result is false.
     */
    public boolean isLikeNoticeStatus() {
        boolean noticeStatus = false;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            noticeStatus = userModel.getLikedPushLock() == 1;
        }
        return noticeStatus;
    }
    public boolean isCommentNoticeStatus() {
        boolean noticeStatus = false;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            noticeStatus = userModel.getCommentPushLock() == 1;
        }
        return noticeStatus;
    }

    public boolean isFriendNoticeStatus() {
        boolean noticeStatus = false;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            noticeStatus = userModel.getFriendPushLock() == 1;
        }
        return noticeStatus;
    }
    /**
     * Does nothing without a loaded user. Each Bundle value is the flag currently on the model, so
     * switches never set in this session are sent with whatever the model already held.
     */
    public void save() {
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            Api.getUserService().saveUser(userModel);
            Bundle data = new Bundle();
            data.putInt("system_push_lock", userModel.getSystemPushLock());
            data.putInt("push_lock", userModel.getPushLock());
            data.putInt("comment_push_lock", userModel.getCommentPushLock());
            data.putInt("liked_push_lock", userModel.getLikedPushLock());
            data.putInt("friend_push_lock",userModel.getFriendPushLock());
            EmptyService.updateUser(mContext, data, String.valueOf(Api.getUserService().getUid()));
        }
    }
}

/*
 * Reads and writes three privacy switches as 0/1 ints on the current UserModel, in the same
 * set-then-save order as the push settings. The setters change only the in-memory model, and
 * save() persists it and sends the three values to EmptyService.updateUser keyed by the user's
 * uid. The getters return false when there is no user service or no loaded user, and only a stored
 * 1 counts as true.
 */
package com.obdedex.com.account.setting.secret;

import android.content.Context;
import android.os.Bundle;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.common.service.EmptyService;

public class PrivateStausManager {
    private static PrivateStausManager sInstance;
    public static final String ADDRESS_BOOK_FIND = "ADDRESS_BOOK_FIND";
    public static final String FRIEND_AUTORES = "FRIEND_AUTORES";
    public static final String SINA_FIND = "SINA_FIND";

    private Context mContext;

    /**
     * Package-private, so code outside this package gets the instance only through getInstance.
     */
    PrivateStausManager() {}

    /**
     * Built on the first call with the application context; later calls return the same object and
     * ignore their argument.
     */
    public static PrivateStausManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrivateStausManager();
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    /**
     * Without a loaded user the call is dropped; nothing is persisted until save().
     */
    public void setSinaFindStatus(boolean status) {
        int act = status ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setSinaFind(act);
        }
    }

    public boolean isSinaFindStatus() {
        boolean status = false;
        UserService userService = Api.getUserService();
        if (userService != null) {
            UserModel userModel = userService.getUser();
            if (userModel != null) {
                status = userModel.getSinaFind() == 1;
            }
        }
        return status;
    }

    public void setAddressBookStatus(boolean status) {
        int act = status ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setAddressBookFind(act);
        }
    }

    public boolean isAddressBookStatus() {
        boolean status = false;
        UserService userService = Api.getUserService();
        if (userService != null) {
            UserModel userModel = userService.getUser();
            if (userModel != null) {
                status = userModel.getAddressBookFind() == 1;
            }
        }
        return status;
    }

    public void setFriendAutoStatus(boolean status) {
        int act = status ? 1 : 0;
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            userModel.setFriendAutores(act);
        }
    }

    public boolean isFriendAutoStatus() {
        boolean status = false;
        UserService userService = Api.getUserService();
        if (userService != null) {
            UserModel userModel = userService.getUser();
            if (userModel != null) {
                status = userModel.getFriendAutores() == 1;
            }
        }
        return status;
    }

    /**
     * Sends only these three fields, under the Bundle keys shown; without a loaded user nothing is
     * saved or sent.
     */
    public void save() {
        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            Api.getUserService().saveUser(userModel);
            Bundle data = new Bundle();
            data.putInt("sina_find", userModel.getSinaFind());
            data.putInt("address_book_find", userModel.getAddressBookFind());
            data.putInt("friend_autores", userModel.getFriendAutores());
            EmptyService.updateUser(mContext, data, String.valueOf(Api.getUserService().getUid()));
        }
    }

}

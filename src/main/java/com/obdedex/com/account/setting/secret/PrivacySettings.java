/*
 * Keeps three privacy switches as 0/1 ints on the signed-in UserModel held by the user session,
 * and sends them to the server. The setters and getters only touch that in-memory user. A caller
 * changes a flag first and then calls syncSettings, which saves the user locally and uploads all
 * three values together. One instance is shared across the process and keeps the application
 * context taken when it was first created.
 */
package com.obdedex.com.account.setting.secret;

import android.content.Context;
import android.os.Bundle;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.common.service.EmptyService;

public class PrivacySettings {

    public static final String SINA_FIND = "SINA_FIND";
    public static final String ADDRESS_BOOK_FIND = "ADDRESS_BOOK_FIND";
    public static final String FRIEND_AUTORES = "FRIEND_AUTORES";
    /**
     * Set only when the single instance is first created; contexts passed to later getInstance
     * calls are ignored. Only syncSettings reads it.
     */
    private Context appContext;

    private static PrivacySettings instance;

    PrivacySettings(){}

    public static PrivacySettings getInstance(Context context) {
        if (instance == null) {
            instance = new PrivacySettings();
            instance.appContext = context.getApplicationContext();
        }
        return instance;
    }

    public void setSinaFind(boolean flag) {
        UserModel user = ApiManager.getUserSession().getUser();
        // With no signed-in user the change is dropped without notice.
        if (user != null) {
            user.setSinaFind(flag ? 1 : 0);
        }
    }

    public boolean isSinaFind() {
        UserService session = ApiManager.getUserSession();
        if (session == null) {
            // No session and no user both read as off, so the screen shows the switch unchecked.
            return false;
        }
        UserModel user = session.getUser();
        if (user != null) {
            // Only a stored 1 reads as true; 0 or any other number reads as false.
            return user.getSinaFind() == 1;
        }
        return false;
    }

    public void setAddressBookFind(boolean flag) {
        UserModel user = ApiManager.getUserSession().getUser();
        if (user != null) {
            user.setAddressBookFind(flag ? 1 : 0);
        }
    }

    public boolean isAddressBookFind() {
        UserService session = ApiManager.getUserSession();
        if (session == null) {
            return false;
        }
        UserModel user = session.getUser();
        if (user != null) {
            return user.getAddressBookFind() == 1;
        }
        return false;
    }

    public void setFriendAutores(boolean flag) {
        UserModel user = ApiManager.getUserSession().getUser();
        if (user != null) {
            user.setFriendAutores(flag ? 1 : 0);
        }
    }

    public boolean isFriendAutores() {
        UserService session = ApiManager.getUserSession();
        if (session == null) {
            return false;
        }
        UserModel user = session.getUser();
        if (user != null) {
            return user.getFriendAutores() == 1;
        }
        return false;
    }

    public void syncSettings() {
        UserModel model = ApiManager.getUserSession().getUser();
        if(model==null){
            return;
        }
        // The local save comes before the upload, so the device keeps the new values even if the
        // request fails.
        ApiManager.getUserSession().saveUser(model);
        Bundle bundle = new Bundle();
        bundle.putInt("sina_find",model.getSinaFind());
        bundle.putInt("address_book_find",model.getAddressBookFind());
        bundle.putInt("friend_autores",model.getFriendAutores());
        // Sends all three flags, not only the one that changed, keyed sina_find, address_book_find
        // and friend_autores, with the user id as a string.
        EmptyService.updateUser(appContext,bundle, String.valueOf(ApiManager.getUserSession().getUserId()));
    }

}

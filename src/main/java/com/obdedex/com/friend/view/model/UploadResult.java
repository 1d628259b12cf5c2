/*
 * Wraps an AddressFriendList in a single ret field, with a getter and setter.
 */
package com.obdedex.com.friend.view.model;

public class UploadResult {
    AddressFriendList ret;

    public AddressFriendList getRet() {
        return ret;
    }

    public void setRet(AddressFriendList ret) {
        this.ret = ret;
    }
}

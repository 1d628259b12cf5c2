/*
 * Wraps one AddressFriendList in the field ret.
 */
package com.obdedex.com.friend.model;

public class UploadResult {
	AddressFriendList ret;

	public AddressFriendList getRet() {
		return ret;
	}

	public void setRet(AddressFriendList ret) {
		this.ret = ret;
	}
}

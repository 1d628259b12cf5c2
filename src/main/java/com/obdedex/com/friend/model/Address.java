package com.obdedex.com.friend.model;

/**
 * One entry of the phone's address book, as uploaded to /api/friends/upload (type 0).
 */
public class Address {
	private String name;
	private String mobile;

	public Address(String name, String mobile) {
		this.name = name;
		this.mobile = mobile;
	}
}

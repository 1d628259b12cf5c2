/*
 * Holds a user as Gson parses it from the friend list or the user search. uid is filled from the
 * "friend_uid" key or the "id" key, so both answers end up in the same field.
 */
package com.obdedex.com.friend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the friend list (friend_uid: the friend) and the user search (id) return it.
 */
public class FriendModel {
	@SerializedName(value = "friend_uid", alternate = "id")
	private int uid;
	private String nickname;
	private String thumb;
	private String gender;
	private String age;
	private String location;
	private int isArtist;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getThumb() {
		return thumb;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getLocation() {
		return location;
	}

	public int getIsArtist() {
		return isArtist;
	}

	@Override
	public String toString() {
		return "FriendModel{uid=" + uid + ", nickname=" + nickname + '}';
	}
}

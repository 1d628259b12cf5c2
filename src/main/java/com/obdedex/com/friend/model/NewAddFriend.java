package com.obdedex.com.friend.model;

import com.google.gson.annotations.SerializedName;

/**
 * A friend request (/api/friends/request_list): uid sent it to touid with a greeting (words);
 * status 0 = waiting, 1 = accepted, 2 = declined. nickname/thumb/isArtist describe the other user.
 */
public class NewAddFriend {
	private int id;
	private int uid;
	@SerializedName(value = "touid", alternate = "to_uid")
	private int touid;
	private String nickname;
	private String thumb;
	private String words;
	private int status;
	private int isArtist;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public int getTouid() {
		return touid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getThumb() {
		return thumb;
	}

	public String getWords() {
		return words;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsArtist() {
		return isArtist;
	}
}

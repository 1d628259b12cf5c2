package com.obdedex.com.friend.model;

import java.util.List;

/**
 * One page of the user search (/api/users): the users found.
 */
public class SearchData {
	private List<FriendModel> data;

	public List<FriendModel> getData() {
		return data;
	}
}

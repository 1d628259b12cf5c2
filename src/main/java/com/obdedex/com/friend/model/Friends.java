/*
 * Holds an int newFriend and a list of FriendModel. No constructor is declared, so list stays null
 * until a setter or a deserializer fills it.
 */
package com.obdedex.com.friend.model;

import java.util.List;

public class Friends {
	private int newFriend;
	private List<FriendModel> list;



	public int getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(int newFriend) {
		this.newFriend = newFriend;
	}

	public List<FriendModel> getList() {
		return list;
	}

	public void setList(List<FriendModel> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "Friends{" +
				"newFriend=" + newFriend +
				", list=" + list +
				'}';
	}
}

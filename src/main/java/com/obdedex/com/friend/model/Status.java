package com.obdedex.com.friend.model;

/**
 * The answer to a friend request or to accepting/declining one ("data" of /api/friends/add and
 * /api/friends/deal): ret 0 = request sent / waiting, 1 = friends (accepted), 2 = declined.
 * Also posted on EventBus so the lists that show the other user refresh.
 */
public class Status {
	private int ret;

	public int getRet() {
		return ret;
	}
}

/*
 * Holds two lists of AddressFriend, joined and invite, and can pass between Android components as
 * a Parcelable. The no-argument constructor starts both lists empty. The Parcel constructor reads
 * the lists back in the order writeToParcel wrote them.
 */
package com.obdedex.com.friend.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AddressFriendList implements Parcelable {
	List<AddressFriend> joined;
	List<AddressFriend> invite;

	protected AddressFriendList(Parcel in) {
		// The order must match writeToParcel, joined first and then invite; swapping one side
		// would put each list in the other's field.
		joined = in.createTypedArrayList(AddressFriend.CREATOR);
		invite = in.createTypedArrayList(AddressFriend.CREATOR);
	}

	public static final Creator<AddressFriendList> CREATOR = new Creator<AddressFriendList>() {
		@Override
		public AddressFriendList createFromParcel(Parcel in) {
			return new AddressFriendList(in);
		}

		@Override
		public AddressFriendList[] newArray(int size) {
			return new AddressFriendList[size];
		}
	};

	public AddressFriendList(){
		joined = new ArrayList<>();
		invite = new ArrayList<>();
	}

	public List<AddressFriend> getJoined() {
		return joined;
	}

	public void setJoined(List<AddressFriend> joined) {
		this.joined = joined;
	}

	public List<AddressFriend> getInvite() {
		return invite;
	}

	public void setInvite(List<AddressFriend> invite) {
		this.invite = invite;
	}

	@Override
	public String toString() {
		return "AddressFriendList{" +
				"joined=" + joined +
				", invite=" + invite +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as a marker and is read back as null, not as an empty list.
		dest.writeTypedList(joined);
		dest.writeTypedList(invite);
	}
}

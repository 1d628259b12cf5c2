package com.obdedex.com.friend.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact (address book or Weibo) as the upload answers it: name is the contact's name, uid the
 * user who has that number or Weibo id (0 = not a user yet, to invite), friendStatus 1 = friends,
 * 2 = waiting for an answer, 3 = can be added.
 */
public class AddressFriend implements Parcelable {
	private String name;
	private String mobile;
	private int uid;
	private String nickname;
	private String thumb;
	private String gender;
	private int friendStatus;

	public AddressFriend() {
	}

	protected AddressFriend(Parcel in) {
		name = in.readString();
		mobile = in.readString();
		uid = in.readInt();
		nickname = in.readString();
		thumb = in.readString();
		gender = in.readString();
		friendStatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeInt(uid);
		dest.writeString(nickname);
		dest.writeString(thumb);
		dest.writeString(gender);
		dest.writeInt(friendStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AddressFriend> CREATOR = new Creator<AddressFriend>() {
		@Override
		public AddressFriend createFromParcel(Parcel in) {
			return new AddressFriend(in);
		}

		@Override
		public AddressFriend[] newArray(int size) {
			return new AddressFriend[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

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

	public int getFriendStatus() {
		return friendStatus;
	}

	@Override
	public String toString() {
		return "AddressFriend{name=" + name + ", uid=" + uid + ", friendStatus=" + friendStatus + '}';
	}
}

/*
 * Holds two lists of AddressFriend entries, joined and invite, and carries them between Android
 * components as a Parcelable. The upload missions also fill it from a JSON reply through Gson. The
 * parcel constructor and writeToParcel handle the lists in the same order, joined first, so each
 * list is read back into the field it came from.
 */
package com.obdedex.com.friend.view.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AddressFriendList implements Parcelable {

    List<AddressFriend> joined;
    List<AddressFriend> invite;


    /**
     * Reads the lists in the order writeToParcel writes them; swapping either side would put
     * invite entries into joined.
     */
    protected AddressFriendList(Parcel in) {
        joined = in.createTypedArrayList(AddressFriend.CREATOR);
        invite = in.createTypedArrayList(AddressFriend.CREATOR);
    }

    /**
     * Starts with empty, non-null lists, so callers can add entries without a null check.
     */
    public AddressFriendList()
    {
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
        // Order here must match the parcel constructor: joined first, then invite.
        dest.writeTypedList(joined);
        dest.writeTypedList(invite);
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
}

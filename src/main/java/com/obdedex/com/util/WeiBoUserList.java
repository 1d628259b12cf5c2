package com.obdedex.com.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeiBoUserList {

    /**
     * 0 means there is no further page. fetchUsers stops paging when it sees it.
     */
    @SerializedName("next_cursor")
    private int nextCursor;
    @SerializedName("previous_cursor")
    private int previousCursor;
    @SerializedName("total_number")
    private int totalNumber;
    @SerializedName("display_total_number")
    private int displayTotalNumber;

    public int getNextCursor() {
        return nextCursor;
    }

    public int getPreviousCursor() {
        return previousCursor;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public int getDisplayTotalNumber() {
        return displayTotalNumber;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setPreviousCursor(int previousCursor) {
        this.previousCursor = previousCursor;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setDisplayTotalNumber(int displayTotalNumber) {
        this.displayTotalNumber = displayTotalNumber;
    }

    public List<WeiBoUser> getUsers() {
        return users;
    }

    public void setUsers(List<WeiBoUser> users) {
        this.users = users;
    }

    @SerializedName("users")
    private List<WeiBoUser> users;


    @Override
    public String toString() {
        return "WeiBoList{" +
                "next_cursor=" + nextCursor +
                ", previous_cursor=" + previousCursor +
                ", total_number=" + totalNumber +
                ", display_total_number=" + displayTotalNumber +
                ", users=" + users +
                '}';
    }

    /**
     * One user entry. Only the "id" and "name" keys are read; other keys in the JSON are ignored.
     */
    public class WeiBoUser {
        @SerializedName("id")
        long userId;
        @SerializedName("name")
        String userName;

        public String getName() {
            return userName;
        }

        public void setName(String name) {
            userName = name;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

    }
}

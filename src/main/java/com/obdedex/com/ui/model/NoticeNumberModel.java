/*
 * Holds a total and four per-category red-dot counts for notices, with getters, setters and a
 * toString for logging. The total is stored on its own: setting a category count does not change
 * it, and nothing here checks that it matches the sum of the four counts.
 */
package com.obdedex.com.ui.model;

public class NoticeNumberModel {
    private int total;
    private int systemRedDotNum;
    private int commentRedDotNum;
    private int likedRedDotNum;
    private int newFriendRedDotNum;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSystemRedDotNum() {
        return systemRedDotNum;
    }

    public void setSystemRedDotNum(int systemRedDotNum) {
        this.systemRedDotNum = systemRedDotNum;
    }

    public int getCommentRedDotNum() {
        return commentRedDotNum;
    }

    public void setCommentRedDotNum(int commentRedDotNum) {
        this.commentRedDotNum = commentRedDotNum;
    }

    public int getLikedRedDotNum() {
        return likedRedDotNum;
    }

    public void setLikedRedDotNum(int likedRedDotNum) {
        this.likedRedDotNum = likedRedDotNum;
    }

    public int getNewFriendRedDotNum() {
        return newFriendRedDotNum;
    }

    public void setNewFriendRedDotNum(int newFriendRedDotNum) {
        this.newFriendRedDotNum = newFriendRedDotNum;
    }

    /**
     * Lists all five counts for log output.
     */
    @Override
    public String toString() {
        return "NoticeNumberModel{" +
                "total=" + total +
                ", systemRedDotNum=" + systemRedDotNum +
                ", commentRedDotNum=" + commentRedDotNum +
                ", likedRedDotNum=" + likedRedDotNum +
                ", newFriendRedDotNum=" + newFriendRedDotNum +
                '}';
    }
}

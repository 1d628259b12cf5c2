/*
 * Wraps a new-friend red-dot count in a ResultModel; the inner NewFriendRedDot holds one int
 * count, read and written through its getter and setter.
 */
package com.obdedex.com.myevents.cover.model;

import com.obdedex.com.api.model.ResultModel;

/**
 * 新朋友数字角标
 */

public class NewFriendNumber extends ResultModel<NewFriendNumber.NewFriendRedDot> {
    public class NewFriendRedDot{
        int newFriendRedDotNum;
        public int getNewFriendRedDotNum() {
            return newFriendRedDotNum;
        }

        public void setNewFriendRedDotNum(int newFriendRedDotNum) {
            this.newFriendRedDotNum = newFriendRedDotNum;
        }
    }
}

/*
 * Result wrapper whose payload is a summary of a user's notification counts, red-dot flags and
 * content totals, which Gson fills from JSON. Fields without @SerializedName are read from keys
 * with the same name. The annotated fields bind to the key given, which for several fields differs
 * from the Java name. The getters and setters only read and write these fields.
 */
package com.obdedex.com.api.model;

import com.google.gson.annotations.SerializedName;

public class SummaryResultModel extends ResultModel<SummaryResultModel.SummaryModel> {

    /**
     * Keys missing from the JSON leave the defaults in place: 0 for the int counts, false for the
     * flags and null for the string totals.
     */
    public static class SummaryModel {


        //消息数量和状态
        private int total;
        private int systemRedDotNum;
        private int commentRedDotNum;
        private int likedRedDotNum;
        private int shareBookRedDotNum;
        private int newFriendRedDotNum;
        private String eventCount; //用户作品总数
        /**
         * The totals from here on are held as strings, so callers have to parse them and allow for
         * null before doing any arithmetic.
         */
        private String usedCount;
        /**
         * Filled from the JSON key "likedCount", not "collectedCount", while the getter and setter
         * keep the Java name.
         */
        @SerializedName("likedCount")
        private String collectedCount;  //被收藏总数
        /**
         * The annotation repeats the field name, so the key is "templateCount" either way.
         */
        @SerializedName("templateCount")
        private String templateCount;

        /**
         * Read from the key "showReadDot" and returned by isHasNotice.
         */
        @SerializedName("showReadDot")
        private boolean hasNotice;

        //赞我的消息红点
        @SerializedName("likedReadDot")
        private boolean likedRedDot;

        //评论我的消息红点
        @SerializedName("commentReadDot")
        private boolean commentRedDot;

        //喜欢了我消息红点
        @SerializedName("trendLikedRedDot")
        private boolean trendLikedRedDot;

        //评论了我消息红点
        @SerializedName("trendCommentRedDot")
        private boolean trendCommentRedDot;


        /**
         * The total is read from the key "total". Nothing here checks that it matches the sum of
         * the per-kind red-dot numbers.
         */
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

        public int getShareBookRedDotNum() {
            return shareBookRedDotNum;
        }

        public void setShareBookRedDotNum(int shareBookRedDotNum) {
            this.shareBookRedDotNum = shareBookRedDotNum;
        }


        public int getNewFriendRedDotNum() {
            return newFriendRedDotNum;
        }

        public void setNewFriendRedDotNum(int newFriendRedDotNum) {
            this.newFriendRedDotNum = newFriendRedDotNum;
        }

        public String getEventCount() {
            return eventCount;
        }

        public void setEventCount(String eventCount) {
            this.eventCount = eventCount;
        }

        public String getUsedCount() {
            return usedCount;
        }

        public void setUsedCount(String usedCount) {
            this.usedCount = usedCount;
        }

        /**
         * Returns the value that came from the "likedCount" key.
         */
        public String getCollectedCount() {
            return collectedCount;
        }

        public void setCollectedCount(String collectedCount) {
            this.collectedCount = collectedCount;
        }

        public String getTemplateCount() {
            return templateCount;
        }

        public void setTemplateCount(String templateCount) {
            this.templateCount = templateCount;
        }

        public boolean isHasNotice() {
            return hasNotice;
        }

        public void setHasNotice(boolean hasNotice) {
            this.hasNotice = hasNotice;
        }

        public boolean isCommentRedDot() {
            return commentRedDot;
        }

        public void setCommentRedDot(boolean commentRedDot) {
            this.commentRedDot = commentRedDot;
        }

        public boolean isLikedRedDot() {
            return likedRedDot;
        }

        public void setLikedRedDot(boolean likedRedDot) {
            this.likedRedDot = likedRedDot;
        }

        public boolean isTrendLikedRedDot() {
            return trendLikedRedDot;
        }

        public void setTrendLikedRedDot(boolean trendLikedRedDot) {
            this.trendLikedRedDot = trendLikedRedDot;
        }

        public boolean isTrendCommentRedDot() {
            return trendCommentRedDot;
        }

        public void setTrendCommentRedDot(boolean trendCommentRedDot) {
            this.trendCommentRedDot = trendCommentRedDot;
        }
    }
}

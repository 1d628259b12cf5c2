/*
 * Holds one comment notice as Gson maps it from snake_case JSON keys: the commenter, the user
 * answered, the trend's text, its images and its page url. getDisplayContent builds the text a row
 * shows from content and targetName.
 */
package com.obdedex.com.noticecenter.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on one of my trends (or a reply to my comment), as listed by TrendCommentLoader.
 */
public class TrendCommentModel {
    @SerializedName("uid")
    private int uid;
    @SerializedName("comment_uid")
    private int commentUid;
    @SerializedName("comment_name")
    private String commentName;
    @SerializedName("comment_thumb")
    private String commentThumb;
    @SerializedName("content")
    private String content;
    @SerializedName("target_uid")
    private int targetUid;
    @SerializedName("target_name")
    private String targetName;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("image")
    private String[] image;
    @SerializedName("trend_content")
    private String trendContent;
    @SerializedName("url")
    private String url;

    /** The trend's owner. */
    public int getUid() {
        return uid;
    }

    public int getCommentUid() {
        return commentUid;
    }

    public String getCommentName() {
        return commentName;
    }

    public String getCommentThumb() {
        return commentThumb;
    }

    public String getContent() {
        return content;
    }

    public int getTargetUid() {
        return targetUid;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String[] getImage() {
        return image;
    }

    public String getImage(int index) {
        // Throws when the image array is null or the index falls outside it, so check getImage()
        // first.
        return image[index];
    }

    public String getTrendContent() {
        return trendContent;
    }

    public String getUrl() {
        return url;
    }

    /** The content, led by "回复 name：" when it answers someone. */
    public CharSequence getDisplayContent() {
        // TextUtils.isEmpty treats both null and "" as no target, and either gives the plain
        // content. For example, targetName "x" with content "hi" gives "回复 x：hi".
        if (TextUtils.isEmpty(targetName)) {
            return content;
        }
        return "回复 " + targetName + "：" + content;
    }
}

/*
 * Flattens a top-level comment or a reply into one shape. Callers get read-only getters, and only
 * code in this package can fill the fields, through set.
 */
package com.obdedex.com.sharepreview.model;

/**
 * The fields a comment row and the comment menu show, shared by a top-level comment and a reply.
 * Made by CommentBeanConverter.
 */
public class SimpleCommentBean {
    private String id;
    private int uid;
    private String content;
    private String nickname;
    private String thumb;
    private String createTime;
    private int likedNum;
    private boolean liked;

    public String getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Package-private, so the converter in this package is the only shown caller. It overwrites
     * every field and returns this, so a new instance can be built and filled in one expression.
     */
    SimpleCommentBean set(String id, int uid, String content, String nickname, String thumb,
                          String createTime, int likedNum, boolean liked) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.nickname = nickname;
        this.thumb = thumb;
        this.createTime = createTime;
        this.likedNum = likedNum;
        this.liked = liked;
        return this;
    }
}

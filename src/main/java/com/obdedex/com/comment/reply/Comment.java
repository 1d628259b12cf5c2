package com.obdedex.com.comment.reply;

import com.obdedex.com.comment.model.CommentModel;

/**
 * A comment on a published work as the comment screens use it: CommentModel, read under the names
 * these screens call (id, author uid, timestamp, display text; the view type is the like status).
 */
public class Comment extends CommentModel {

    public long getCommentId() {
        return getId();
    }

    public long getUserId() {
        return getUid();
    }

    public long getCreateTimeMillis() {
        return getCreateTimestamp();
    }

    public CharSequence getDisplayText() {
        return getDisplayContent();
    }

    public int getViewType() {
        return getLikeStatus();
    }

    public void setViewType(int viewType) {
        setLikeStatus(viewType);
    }
}

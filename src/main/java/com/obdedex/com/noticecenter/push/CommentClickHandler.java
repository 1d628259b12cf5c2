/*
 * Handles a tap on a comment push. The payload is turned into a Comment and the comment screen is
 * opened for it. isVisible shows the notification only while the comment-notice switch is on.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.account.setting.push.PushStatusManager;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.noticecenter.NoticeUtil;

/**
 * 评论推送点击处理
 */
@Deprecated
public class CommentClickHandler implements NoticeClickHandler {

    @Override
    public void handleClick(Context context, String type, String data) {
        // The push payload JSON is parsed straight into a Comment and passed to the comment
        // screen.
        Comment comment = GsonUtil.getDefault().fromJson(data, Comment.class);
        CommentActivity.startFromComment(context, comment);
        // For guests the screen still opens, but readCommentNotice(0) is skipped.
        if(Api.getUserService().isLogined()) {
            NoticeUtil.readCommentNotice(0);
        }
    }

    @Override
    public boolean isVisible(Context context, String type) {
        return PushStatusManager.getInstance(context).isCommentNoticeStatus();
    }
}

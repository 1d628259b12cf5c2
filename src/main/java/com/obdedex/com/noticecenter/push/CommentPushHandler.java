/*
 * Comment pushes: a click parses the payload as a Comment and opens the comment screen for it, and
 * display follows the comment-push setting.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.noticecenter.NoticeUtil;

@Deprecated
public class CommentPushHandler implements PushTypeHandler {

	@Override
	public void handleClick(Context context, String type, String data) {
        Comment comment = GsonProvider.getGson().fromJson(data, Comment.class);
        CommentActivity.startFromComment(context, comment);
        // 清除底部评论红点
        if (ApiManager.getUserSession().isLoggedIn()) {
			NoticeUtil.readCommentNotice(0);
		}
	}
	
	@Override
	public boolean isPushEnabled(Context context, String pushType) {
		return PushSettings.getInstance(context).isCommentPushEnabled();
	}

	@Override
	public void handleReceive(Context context, String type, String data) {

	}
}

package com.obdedex.com.comment.reply;

import com.obdedex.com.api.model.ResultModel;

/** One posted comment in the server's envelope. */
public class CommentResult extends ResultModel<Comment> {
}

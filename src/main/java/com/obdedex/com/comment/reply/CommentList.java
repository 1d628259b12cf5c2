package com.obdedex.com.comment.reply;

import com.obdedex.com.api.model.ListResultModel;

/** A page of comments in the server's envelope. */
public class CommentList extends ListResultModel<Comment> {
}

package com.obdedex.com.comment.adapter;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.comment.reply.Comment;

/**
 * One row of the comment screen's list, built by CommentFragment. type picks the row's holder
 * (0 preview image, 1 author, 2 hot header, 3 hot comment, 4 header, 5 comment, 6 separator,
 * 7 empty, 8 load previous, 9 load next, 10 end).
 */
public class CommentItem {
    public int type;
    /** The section count for headers, the load state for load rows, the index for comments. */
    public int status;
    /** The number of comments in the section; the width of a preview image. */
    public int size;
    public int height;
    public String imageUrl;
    /** The work, whose author the author row and the author badge show. */
    public ProjectModel project;
    /** The author's stats, once loaded. */
    public UserModel user;
    public Comment comment;
}

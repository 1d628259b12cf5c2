package com.obdedex.com.sharepreview.comment;

import com.obdedex.com.sharepreview.model.ArticalDetailModel;

/**
 * One row of a trend's page (title, image slice, bar, header, comment, footer), built by
 * CommentListHelper.buildItems. type picks the row's holder in CommentAdapter.
 */
public class CommentItem {
    public int type;
    public ArticalDetailModel model;
    /** Index of the row just before this one (an image slice holds its own row index). */
    public int position;
    /** Index among rows of the same kind. */
    public int index;
    /** The comment, image URL or count the row shows. */
    public Object data;
    /** Size of an image slice. */
    public int width;
    public int height;
}

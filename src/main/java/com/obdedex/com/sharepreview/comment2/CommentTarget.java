/*
 * Holds a parent comment, an optional child comment and some text as one value with public,
 * mutable fields. The constructor stores all three as given.
 */
package com.obdedex.com.sharepreview.comment2;

import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;

public class CommentTarget {

	public CommentBean comment;
	public ChildCommentBean childComment;
	public String content;

	public CommentTarget(CommentBean comment, ChildCommentBean childComment, String content){
		this.comment = comment;
		this.childComment = childComment;
		this.content = content;
	}
}

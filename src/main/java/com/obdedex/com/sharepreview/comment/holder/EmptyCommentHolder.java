/*
 * Placeholder row for a list with no comments. Its bind does nothing, not even BaseHolder.bind, so
 * item and articalDetail stay null.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;

import com.obdedex.com.sharepreview.comment.CommentItem;

public class EmptyCommentHolder extends BaseHolder {

    public EmptyCommentHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void bind(Context context, int position, CommentItem comment) {
    }
}

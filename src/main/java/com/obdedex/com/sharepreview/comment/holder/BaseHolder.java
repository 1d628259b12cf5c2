/*
 * Base for the comment-list holders. bind stores the row item and its model so that subclasses,
 * which call super.bind first, can read articalDetail. The adapter sets the click listener after
 * it creates the holder.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.comment.CommentAdapter.CommentActionListener;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements CommentBinder {
    protected CommentItem item;
    protected ArticalDetailModel articalDetail;
    protected CommentActionListener listener;

    public BaseHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void bind(Context context, int position,CommentItem item) {
        this.item = item;
        this.articalDetail = item.model;
    }

    public void setActionListener(CommentActionListener actionListener) {
        listener = actionListener;
    }
}

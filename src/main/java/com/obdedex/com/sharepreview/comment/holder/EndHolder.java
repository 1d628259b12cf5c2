/*
 * Static footer marking the end of a list, used by both the comment and liked-user adapters. bind
 * does nothing, and since it is not a BaseHolder it takes no action listener.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.comment.CommentItem;

public class EndHolder extends RecyclerView.ViewHolder implements CommentBinder{


    public EndHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(Context context, int position,CommentItem comment) {
    }
}

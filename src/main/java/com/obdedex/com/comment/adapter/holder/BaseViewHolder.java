/*
 * Keeps a row's root view for child lookups and remembers the last bound item, which click
 * handlers read back through the view tag.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;

import com.obdedex.com.comment.adapter.CommentItem;

/**
 * 首张作品评论界面
 */
public class BaseViewHolder {

    private View itemView;

    public CommentItem item;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * Subclasses call this first, so item is set before they use it.
     */
    public void bind(CommentItem item, Context context){
        this.item = item;
    }

    public View findView(@IdRes int id){
        return itemView.findViewById(id);
    }
}

/*
 * Base for every holder here: it keeps the row's root view, looks child views up inside it, and
 * records the last bound data. Subclasses call super.setupData first so that mData is set.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;

import com.obdedex.com.comment.adapter.CommentItemData;

public class ItemViewHolder {
    private View itemView;

    public CommentItemData mData;

    public ItemViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public void setupData(CommentItemData data, Context context) {
        mData = data;
    }

    public View findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }
}

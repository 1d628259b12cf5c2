/*
 * Lets a view holder fill its views from a list position and an item.
 */
package com.obdedex.com.sharepreview.adapter;

import android.content.Context;

import com.obdedex.com.sharepreview.comment.CommentItem;

public interface CommentBinder {

    void bind(Context context, int position, CommentItem item);

}

/*
 * End-of-list footer used by both the liked list and the detail adapter; bind reads no data, so it
 * works with the null that LikedListAdapter passes.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.preview.item.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;

public class EndViewHolder extends RecyclerView.ViewHolder implements CommentItemBinder {
    public EndViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {

    }
}

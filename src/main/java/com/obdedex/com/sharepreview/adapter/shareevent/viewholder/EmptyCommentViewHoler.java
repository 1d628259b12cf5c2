/*
 * Placeholder row for when there are no comments; bind does nothing and also skips the base bind.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;

public class EmptyCommentViewHoler extends ShareEventItemViewHolder {
    public EmptyCommentViewHoler(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
    }
}

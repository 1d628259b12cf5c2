/*
 * Base holder for the rows of a share-event list. bind copies the article detail model from the
 * row data for subclasses to read. setListener stores the adapter callback, which subclasses check
 * for null before use.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.comment.helper.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.adapter.shareevent.TrendViewerAdapter;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;

public abstract class ShareEventItemViewHolder extends RecyclerView.ViewHolder implements CommentItemBinder {
    protected TrendViewerAdapter.CommentActionListener listener;
    protected ShareEventData item;
    protected ArticalDetailModel detailModel;

    public ShareEventItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, int position, ShareEventData data) {
        // Subclasses call this first, so detailModel is set before they read it.
        this.detailModel = data.detailModel;
    }

    public void setListener(TrendViewerAdapter.CommentActionListener listener) {
        this.listener = listener;
    }
}

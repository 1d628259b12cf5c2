/*
 * Lists the users who liked an article, followed by one footer row that shows a spinner or an end
 * marker depending on endReached. The user list is held by reference and handed to every
 * LikedViewHolder, which reads its user by position, so changes to that list show after a notify
 * call. Binding passes a null item because no holder here reads it.
 */
package com.obdedex.com.sharepreview.liked;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.comment.holder.EndHolder;
import com.obdedex.com.sharepreview.comment.holder.LoadMoreHolder;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.AuthorBean;

import java.util.List;

public class LikedListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArticalDetailModel articalDetail;
    private List<AuthorBean> likedUsers;

    /**
     * View types; the footer uses the shared LoadMoreHolder and EndHolder layouts.
     */
    private static final int TYPE_LIKED = 0;
    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_END = 2;
    /**
     * Chooses the footer type; changing it through setEndReached redraws the list.
     */
    private boolean endReached;

    public LikedListAdapter(Context context, ArticalDetailModel articalDetail, List<AuthorBean> likedUsers) {
        this.context = context;
        this.articalDetail = articalDetail;
        this.likedUsers = likedUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_LIKED:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_liked_item, parent, false);
                // The holder gets the whole list and indexes it with the bound position.
                viewHolder = new LikedViewHolder(view, likedUsers);
                break;
            case TYPE_LOAD_MORE:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_load_more, parent, false);
                viewHolder = new LoadMoreHolder(view);
                break;
            case TYPE_END:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_end, parent, false);
                viewHolder = new EndHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All three holder types implement CommentBinder; the instanceof test guards against any
        // other type.
        if (holder instanceof CommentBinder) {
            ((CommentBinder) holder).bind(context, position, null);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, and a null list shows nothing. For example, three users
        // give four rows: positions 0 to 2 for users and 3 for the footer.
        return likedUsers == null ? 0 : likedUsers.size() + 1;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last user is the footer.
        if (position == likedUsers.size()) {
            return endReached ? TYPE_END : TYPE_LOAD_MORE;
        } else {
            return TYPE_LIKED;
        }
    }
}

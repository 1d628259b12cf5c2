/*
 * Shows the users who liked an item, followed by one footer row that is either a loading spinner
 * or an end marker, depending on the end flag. getItemCount reserves the last position for that
 * footer and getItemViewType picks the footer's type there. onCreateViewHolder inflates a
 * LikedListViewHolder for user rows and a shared footer holder otherwise. onBindViewHolder hands
 * every CommentItemBinder holder its position, and user rows read their user from the same list
 * the adapter gave them at creation.
 */
package com.obdedex.com.sharepreview.adapter.likedlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.preview.item.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.EndViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.LoadMoreViewHolder;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.LikedUser;

import java.util.List;

public class LikedListAdapter extends RecyclerView.Adapter {

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_LOAD_MORE = 1;
    private final static int TYPE_END = 2;

    private Context context;
    private ArticalDetailModel detail;
    private List<LikedUser> likedUsers;

    /**
     * When true, the footer renders as the end marker instead of the load-more spinner.
     */
    private boolean end;

    public LikedListAdapter(Context context, ArticalDetailModel detail, List<LikedUser> likedUsers) {
        this.context = context;
        this.detail = detail;
        this.likedUsers = likedUsers;
    }

    public void setEnd(boolean end) {
        this.end = end;
        // A full refresh is needed because the footer's view type changes, so RecyclerView must
        // create a different holder for the last row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 3 users give 4 rows, where positions 0 to 2 are users and
        // position 3 is the footer. A null list shows nothing, not even a footer.
        return likedUsers == null ? 0 : likedUsers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the footer position reaches this, since positions run from 0 to size.
        if (position == likedUsers.size()) {
            return end ? TYPE_END : TYPE_LOAD_MORE;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // No ShareEventData is passed here: user rows look up their data by position, and both
        // footer holders ignore the argument.
        if (holder instanceof CommentItemBinder) {
            ((CommentItemBinder) holder).bind(context, position, null);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_ITEM:
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                view = LayoutInflater.from(context).inflate(R.layout.view_liked_item, parent, false);
                holder = new LikedListViewHolder(view, likedUsers);
                break;
            case TYPE_LOAD_MORE:
                view = LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
            case TYPE_END:
                view = LayoutInflater.from(context).inflate(R.layout.view_end, parent, false);
                holder = new EndViewHolder(view);
                break;

        }
        return holder;
    }
}

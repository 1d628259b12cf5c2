/*
 * Drives a detail screen of user bar, images, comment header, comments and footer, all built from
 * an ArticalDetailModel. rebuildItems turns the model into a flat list of ShareEventData rows
 * through CommentLocalStore, and each row's type field becomes its view type, which
 * onCreateViewHolder maps to a layout and holder. Paging runs as a loop: binding the load-more row
 * calls the LoadMoreListener, the caller passes the fetched page to appendComments, and
 * appendComments merges it into the model and rebuilds; an empty page sets noMore.
 * setActionListener must run before holders are created, because holders receive the listener only
 * at creation.
 */
package com.obdedex.com.sharepreview.adapter.shareevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.preview.item.CommentItemBinder;
import com.obdedex.com.preview.item.CommentLocalStore;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.CommentHeaderViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.CommentViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.EmptyCommentViewHoler;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.EndViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.EventImageViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.LoadMoreViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.PrevBarViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.UserInfoViewHolder;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.ArrayList;
import java.util.List;

public class TrendViewerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArticalDetailModel detail;

    /**
     * Replaced as a whole by rebuildItems and never edited in place.
     */
    private List<ShareEventData> items = new ArrayList<>();
    private CommentActionListener actionListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Counter behind nextId; it starts at 0, so the first id handed out is 1.
     */
    private int idSeed;

    /**
     * Set when a page comes back empty; only setDetail clears it.
     */
    private boolean noMore;


    public TrendViewerAdapter(Context context, ArticalDetailModel detail) {
        this.context = context;
        this.detail = detail;
        rebuildItems();
    }

    public void setDetail(ArticalDetailModel detail) {
        this.detail = detail;
        // A new model starts paging over, so the footer goes back to load-more.
        noMore = false;
        rebuildItems();
    }

    public int nextId() {
        return ++idSeed;
    }

    public void rebuildItems() {
        // The second argument is 1 once paging has finished and 0 while more pages may come.
        items = CommentLocalStore.loadItems(detail, noMore ? 1 : 0);
        // A full refresh, because the list object is replaced and rows can change at any position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to type 0, the user bar.
        if (position >= 0 && position <= items.size() - 1) {
            return items.get(position).type;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created below must implement CommentItemBinder, or this cast throws.
        CommentItemBinder itemBinder = (CommentItemBinder) holder;

        ShareEventData data = items.get(position);
        itemBinder.bind(context, position, data);
        // type 7 is the load-more footer
        if (data.type == 7) {
            // Fires on each bind of the footer, so a rebind caused by rebuildItems can call it
            // again while a page is still loading.
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Type numbers: 0 user bar, 1 image, 2 prev bar, 3 comment header, 5 empty placeholder, 6
        // comment, 7 load more, 8 end.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.view_avatarbar, parent, false);
                // The listener is captured now; a later setActionListener does not reach holders
                // that already exist.
                holder = new UserInfoViewHolder(view);
                ((UserInfoViewHolder) holder).setListener(actionListener);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.view_event_image_item, parent, false);
                holder = new EventImageViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.view_prevbar, parent, false);
                holder = new PrevBarViewHolder(view);
                ((PrevBarViewHolder) holder).setListener(actionListener);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment_header, parent, false);
                holder = new CommentHeaderViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.view_empty_comment, parent, false);
                holder = new EmptyCommentViewHoler(view);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, false);
                holder = new CommentViewHolder(view);
                ((CommentViewHolder) holder).setListener(actionListener);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(context).inflate(R.layout.view_end, parent, false);
                holder = new EndViewHolder(view);
                break;
        }
        // The tag lets code that holds only the row view get its holder.
        view.setTag(holder);
        return holder;
    }

    public void appendComments(List<CommentBean> comments) {
        if (comments == null || comments.size() == 0) {
            // An empty or null page ends paging.
            noMore = true;
        } else {
            List<CommentBean> displayedComments = detail.getDisplayedComments();
            if (displayedComments != null) {
                // Drops comments already displayed, matched through CommentBean.equals, so an
                // overlapping page adds no duplicates; this changes the caller's list.
                comments.removeAll(displayedComments);
            }
            // Requires detail and its comment list to be non-null.
            detail.getComments().addAll(comments);
        }

        // Rebuilt in both cases: after an empty page the footer changes, and after a full page the
        // new comments appear.
        rebuildItems();
    }


    public boolean isLoadMoreAt(int idx) {
        if (idx >= 0 && idx < items.size()) {
            ShareEventData shareEventData = items.get(idx);
            // Requires both the footer type and noMore being false.
            if (shareEventData.type == 7 && !noMore) {
                return true;
            }
        }
        return false;
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Called when the footer is bound; the adapter is passed so the callee can hand results back
     * through appendComments.
     */
    public interface LoadMoreListener {
        void onLoadMore(TrendViewerAdapter adapter);
    }

    /**
     * Click callbacks given to the user bar, prev bar and comment holders when they are created.
     */
    public interface CommentActionListener {
        void onUserClick(int userId);
        void onCommentClick(CommentBean comment);
        void onLikeClick(CommentBean comment, View likeView, TextView target);
        void onCommentItemClick(CommentBean comment);
        void onRetryClick();
        void onFooterClick();

        void onHeaderClick();

        void onEndClick();
    }
}

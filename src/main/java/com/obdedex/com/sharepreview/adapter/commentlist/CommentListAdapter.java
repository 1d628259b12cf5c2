/*
 * Adapter for a comment thread. Row 0 is the parent comment, row 1 is a reply-count header, then
 * there is one row per loaded reply, and the last row is a footer. The footer is a load-more row
 * while fewer replies are loaded than the parent's reply count, and an end marker otherwise.
 * Parent and reply rows share one view holder class that binds itself by position through
 * CommentItemBinder, and those holders are given the adapter so they can refresh it after edits.
 * The reply list is held by reference and shared with every holder, so changes made to it through
 * a holder appear after a notify call.
 */
package com.obdedex.com.sharepreview.adapter.commentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.comment.common.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.EndViewHolder;
import com.obdedex.com.sharepreview.adapter.shareevent.viewholder.LoadMoreViewHolder;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ChildCommentBean> childComments;
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_LOAD_MORE = 3;
    public static final int TYPE_END = 4;


    private CommentBean commentBean;
    private CommentHolderListener listener;
    private ArticalDetailModel articleDetail;

    public CommentListAdapter(Context context, CommentBean commentBean, ArticalDetailModel articleDetail, List<ChildCommentBean> childComments) {
        this.context = context;
        this.commentBean = commentBean;
        this.childComments = childComments;
        this.articleDetail = articleDetail;
    }

    /**
     * True only for the last row, and only while some replies are not yet loaded.
     */
    public boolean isLoadMoreItem(int position) {
        return getItemViewType(position) == TYPE_LOAD_MORE;
    }

    @Override
    public int getItemCount() {
        // A null reply list shows nothing at all, not even the parent comment.
        if (childComments == null) {
            return 0;
        }
        // Parent, header, replies and footer, so 5 replies give 8 rows.
        return 1 + 1 + childComments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ARTICLE;
        }
        if (position == 1) {
            return TYPE_HEADER;
        }
        // The footer is the last row. With 5 of 12 replies loaded, position 7 is TYPE_LOAD_MORE;
        // with 12 of 12 loaded, it is TYPE_END.
        if (position == getItemCount() - 1) {
            if (childComments.size() >= commentBean.getReplyCount()) {
                return TYPE_END;
            }
            return TYPE_LOAD_MORE;
        }
        return TYPE_COMMENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only holders that implement CommentItemBinder are bound, so load-more and end rows stay
        // as inflated. The holder reads its data from the shared lists by position, and no event
        // data is passed.
        if (holder instanceof CommentItemBinder) {
            CommentItemBinder binder = (CommentItemBinder) holder;
            binder.bind(context, position, null);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TYPE_ARTICLE||viewType==TYPE_COMMENT){
            View view = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, false);
            CommentListViewHolder holder = new CommentListViewHolder(view, commentBean, articleDetail, childComments, viewType);
            // Only parent and reply holders get the adapter, because only they register the row
            // click that opens the option dialog, which later calls notifyDataSetChanged.
            holder.setAdapter(this);
            return holder;
        }else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_comment_header, parent, false);
            return new CommentListViewHolder(view, commentBean, articleDetail, childComments, viewType);
        } else if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        } else if (viewType == TYPE_END) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_end, parent, false);
            return new EndViewHolder(view);
        }
        return null;
    }

    /**
     * Stored for callers to read back through getListener; this adapter does not call it.
     */
    public void setListener(CommentHolderListener listener) {
        this.listener = listener;
    }

    public CommentHolderListener getListener() {
        return listener;
    }



    public interface CommentHolderListener {
        void onHolderCreated(CommentListViewHolder holder);
    }
}

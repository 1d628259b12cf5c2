/*
 * Drives the reply list for one main comment. Row 0 shows the main comment and row 1 a reply count
 * header. Rows 2 through the next-to-last show the loaded child comments, and the last row is a
 * load-more or end footer. CommentViewHolder rows read their data by position from the comment and
 * child list passed to the constructor. Comment rows are also given this adapter so they can
 * refresh the list after a reply or delete.
 */
package com.obdedex.com.sharepreview.adapter.reply;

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
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types returned by getItemViewType and switched on both here and in CommentViewHolder's
     * constructor.
     */
    public static final int TYPE_FIRST_COMMENT = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_LOAD_MORE = 3;
    public static final int TYPE_END = 4;

    private Context context;
    private CommentBean comment;
    private ArticalDetailModel model;
    private List<ChildCommentBean> childComments;

    private OnCommentClickListener commentClickListener;

    public CommentAdapter(Context context,
                          CommentBean comment,
                          ArticalDetailModel model,
                          List<ChildCommentBean> childComments) {
        this.context = context;
        this.comment = comment;
        this.childComments = childComments;
        this.model = model;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_COMMENT:
            case TYPE_FIRST_COMMENT:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, false);
                // Main and child comment rows share one layout, and the holder gets the adapter so
                // its reply and delete callbacks can call notifyDataSetChanged.
                CommentViewHolder holder = new CommentViewHolder(view, comment, model, childComments, viewType);

                holder.setAdapter(this);
                return holder;
            case TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment_header, parent, false);
                // The header holder gets no adapter; its bind only sets the reply count text.
                return new CommentViewHolder(view, comment, model, childComments, viewType);
            case TYPE_LOAD_MORE:
                view = LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);

                return new LoadMoreHolder(view);
            case TYPE_END:
                view = LayoutInflater.from(context).inflate(R.layout.view_end, parent, false);
                return new EndHolder(view);

        }
        // Any other view type yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders that do not implement CommentBinder are left as inflated. Binders get the
        // adapter position and a null item, so they find their data by position.
        if (holder instanceof CommentBinder) {
            ((CommentBinder) holder).bind(context, position, null);
        }
    }

    @Override
    public int getItemCount() {
        // With no child list there are no rows at all, not even the main comment.
        if (childComments == null) {
            return 0;
        }
        // Two fixed rows (main comment and header) plus one footer, so 5 loaded replies give 8
        // rows with the footer at position 7.
        return childComments.size() + 2 + 1;
    }

    public boolean isLoadMore(int position) {
        return getItemViewType(position) == TYPE_LOAD_MORE;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FIRST_COMMENT;
        } else if (position == 1) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {

            // The footer becomes the end row once the loaded replies reach the parent's child
            // count. With 5 loaded of 12 it stays a load-more row.
            if (childComments.size() >= comment.getChildNum()) {
                return TYPE_END;
            }
            return TYPE_LOAD_MORE;
        } else {
            return TYPE_COMMENT;
        }
    }

    /**
     * The listener is only stored here; holders can read it through this getter.
     */
    public OnCommentClickListener getOnCommentClickListener() {
        return commentClickListener;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public interface OnCommentClickListener {
        void onCommentClick(CommentViewHolder holder);
    }
}

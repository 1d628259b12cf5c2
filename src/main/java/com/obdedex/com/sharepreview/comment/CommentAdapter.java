/*
 * Drives a RecyclerView that shows an article detail page as a typed list of rows: author bar,
 * images, view-count bar, comment header, comments, and a load-more or end footer.
 * CommentListHelper rebuilds the rows from the current ArticalDetailModel and the noMore flag.
 * Each row's int type picks the layout and the holder. Binding a load-more row calls the
 * LoadMoreListener. New comments come back through appendComments, which merges them into the
 * model and rebuilds the rows. The action listener must be set before holders are created, because
 * it is handed over only at creation.
 */
package com.obdedex.com.sharepreview.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.adapter.CommentListHelper;
import com.obdedex.com.sharepreview.comment.holder.AuthorViewHolder;
import com.obdedex.com.sharepreview.comment.holder.BaseHolder;
import com.obdedex.com.sharepreview.comment.holder.CommentHeaderHolder;
import com.obdedex.com.sharepreview.comment.holder.CommentViewHolder;
import com.obdedex.com.sharepreview.comment.holder.EmptyCommentHolder;
import com.obdedex.com.sharepreview.comment.holder.EndHolder;
import com.obdedex.com.sharepreview.comment.holder.ImageHolder;
import com.obdedex.com.sharepreview.comment.holder.LoadMoreHolder;
import com.obdedex.com.sharepreview.comment.holder.PrevBarHolder;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows and passed to every holder's bind.
     */
    private Context context;
    // 评论列表
    private List<CommentItem> items = new ArrayList<>();
    /**
     * The rows are built from this model; appendComments adds to its comment list in place.
     */
    private ArticalDetailModel articalDetail;
    /**
     * Given to holders only when they are created, so holders that already exist keep the value
     * that was set at that time.
     */
    private CommentActionListener actionListener;
    /**
     * Page counter, advanced only by nextPage; it starts at 0.
     */
    private int pageIndex;
    /**
     * Set once an empty or null page arrives and cleared by setArticalDetail. While it is true,
     * refreshItems passes 1 to the list builder and isLoadMoreItem returns false.
     */
    private boolean noMore;
    private LoadMoreListener loadMoreListener;


    /**
     * Builds the rows at once, so the adapter has its item count before it is attached.
     */
    public CommentAdapter(Context context, ArticalDetailModel articalDetail) {
        this.context = context;
        this.articalDetail = articalDetail;

        // 刷新数据项
        refreshItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        // Types 0, 2 and 6 get the action listener because their holders forward clicks; the other
        // types only display data.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.view_avatarbar, parent, false);
                viewHolder = new AuthorViewHolder(view);
                ((BaseHolder) viewHolder).setActionListener(actionListener);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.view_event_image_item, parent, false);
                viewHolder = new ImageHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.view_prevbar, parent, false);
                viewHolder = new PrevBarHolder(view);
                ((BaseHolder) viewHolder).setActionListener(actionListener);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment_header, parent, false);
                viewHolder = new CommentHeaderHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.view_empty_comment, parent, false);
                viewHolder = new EmptyCommentHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.view_comment, parent, false);
                viewHolder = new CommentViewHolder(view);
                ((BaseHolder) viewHolder).setActionListener(actionListener);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.view_load_more, parent, false);
                viewHolder = new LoadMoreHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(context).inflate(R.layout.view_end, parent, false);
                viewHolder = new EndHolder(view);
                break;
            default:
                break;
        }
        // Stores the holder on its root view, so code that holds only the view can get its holder
        // back.
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created above implements CommentBinder, so this cast holds for those types.
        CommentBinder viewHolder = (CommentBinder) holder;
        CommentItem item = items.get(position);
        viewHolder.bind(context, position, item);

        // Type 7 is the load-more footer. Each time it is bound, the listener is asked for more,
        // so rebinding the same footer calls the listener again.
        if (item.type == 7) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }

    public void setArticalDetail(ArticalDetailModel articalDetail) {
        this.articalDetail = articalDetail;
        // A new model starts with noMore false, so the next rebuild passes 0 to the list builder.
        noMore = false;
        refreshItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position out of range falls back to type 0 instead of throwing.
        if (position < 0 || position > items.size() - 1)
            return 0;
        return items.get(position).type;
    }

    public void appendComments(List<CommentBean> comments) {
        // An empty or null page marks the end, and the rows are still rebuilt with the new flag.
        if (comments == null || comments.size() == 0) {
            noMore = true;
        } else {
            List<CommentBean> hotComments = articalDetail.getHotComments();
            // 如果是热门评论，不用另外加评论列表中，否则评论会重复
            if (hotComments != null) {
                // Removes from the caller's own list every comment that equals a hot comment by
                // CommentBean.equals, then appends the rest to the model's comment list.
                comments.removeAll(hotComments);
            }
            articalDetail.getCommentList().addAll(comments);
        }
        refreshItems();
    }

    /**
     * True only for an in-range type-7 row while more pages may exist.
     */
    public boolean isLoadMoreItem(int position) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        if (items.get(position).type == 7 && !noMore) {
            return true;
        }
        return false;
    }


    public int nextPage() {
        // Pre-increment, so the first call returns 1, then 2, and so on.
        return ++pageIndex;
    }

    /**
     * 刷新显示的数据项
     */
    public void refreshItems() {
        // Replaces the whole row list and redraws every row; no per-item change notices are sent.
        items = CommentListHelper.buildItems(articalDetail, noMore ? 1 : 0);
        notifyDataSetChanged();
    }

    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called from onBindViewHolder, with this adapter, each time a type-7 row is bound.
     */
    public interface LoadMoreListener {
        void onLoadMore(CommentAdapter commentAdapter);
    }

    /**
     * Click callbacks for the holders of types 0, 2 and 6.
     */
    public interface CommentActionListener {
        void onLikeClick(CommentBean commentBean, View view, TextView likedCountView);

        // 评论者头像或作者标识的点击事件
        void onAvatarClick(int userId);

        // 点赞者名字的点击事件
        void onLikedNameClick();

        void onSubCommentClick(CommentBean commentBean);

        void onMoreClick();

        void onCommentButtonClick();

        void onLikeButtonClick();

        void onCommentClick(CommentBean commentBean);
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

}

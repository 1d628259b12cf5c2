/*
 * Builds the rows of a comment list from CommentItem objects, where each item's integer type picks
 * the layout and the holder class, and routes clicks on those rows to listeners set by the owner.
 * getView inflates a view and holder on first use, keeps the holder in the view's tag and calls
 * bind on every pass. Clicks on a comment row ask for a reply, clicks on the like count ask for a
 * like, and clicks on the load rows pass the item's status to the matching listener and rebind at
 * once. A highlight value set from outside makes the matching comment row flash once.
 */
package com.obdedex.com.comment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.holder.BaseViewHolder;
import com.obdedex.com.comment.adapter.holder.CommentItemViewHolder;
import com.obdedex.com.comment.adapter.holder.ImageViewHolder;
import com.obdedex.com.comment.adapter.holder.LoadNextViewHolder;
import com.obdedex.com.comment.adapter.holder.LoadPrevViewHolder;
import com.obdedex.com.comment.adapter.holder.NoMoreDataViewHolder;
import com.obdedex.com.comment.adapter.holder.SectionHeaderViewHolder;
import com.obdedex.com.comment.adapter.holder.UserViewHolder;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ViewUtils;

/**
 * List adapter for the comment screen. Each CommentItem's type picks the layout and holder.
 * This adapter also handles clicks for comment rows and the load-previous and load-next rows.
 */
public class CommentAdapter extends BaseListAdapter<CommentItem> implements View.OnClickListener {
    /**
     * Each listener may be null; every click path checks for that before calling it.
     */
    private CommentActionListener commentActionListener;
    private LoadPrevListener loadPrevListener;
    private LoadNextListener loadNextListener;

    /**
     * Sort value of the comment row to flash, where -1 means none. It is reset after the first
     * matching row starts its animation, so later rebinds do not flash again.
     */
    private int highlightCommentId = -1;
    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem item = getItem(position);
        BaseViewHolder holder;
        // A holder is created only for a fresh view and kept in its tag. Recycled views reuse that
        // tag, which works because getItemViewType keeps reuse within the same type.
        // Type 6 rows may differ in layout and height, so they are always inflated afresh.
        if(item.type == 6){
            convertView = null;
        }
        if(convertView == null){
            // Types 2 and 4 share the header layout and types 3 and 5 share the comment layout;
            // the holders tell them apart through item.type in bind. Any type outside 0 to 10
            // throws.
            switch (item.type){
                case 0:{
                    convertView = inflater.inflate(R.layout.image_view, parent, false);
                    holder = new ImageViewHolder(convertView);
                }break;
                case 1: {
                    convertView = inflater.inflate(R.layout.view_preiview_extend, parent, false);
                    holder = new UserViewHolder(convertView);
                }
                break;
                case 2:
                case 4: {
                    convertView = inflater.inflate(R.layout.view_comment_section_header, parent, false);
                    holder = new SectionHeaderViewHolder(convertView);
                }
                break;
                case 3:
                case 5: {
                    convertView = inflater.inflate(R.layout.view_comment_item, parent, false);
                    CommentItemViewHolder h = new CommentItemViewHolder(convertView);
                    // Both the like count view and the whole row use this adapter as listener.
                    // onClick tells them apart by tag: the row's tag is the holder, while the like
                    // view's tag is the Comment set in bind.
                    h.likedCountView.setOnClickListener(this);
                    convertView.setOnClickListener(this);
                    holder = h;
                }break;
                case 6:{
                    int layoutId = R.layout.view_comment_section_sep_line;
                    // For type 6, a positive status is used as the layout resource id, and a
                    // positive height replaces the inflated height; otherwise the default
                    // separator layout keeps its own height.
                    if(item.status > 0){
                        layoutId = item.status;
                    }
                    convertView = inflater.inflate(layoutId, parent, false);
                    if(item.height > 0){
                        convertView.getLayoutParams().height = item.height;
                    }
                    holder = new BaseViewHolder(convertView);
                }break;
                case 7:{
                    convertView = inflater.inflate(R.layout.view_comment_empty, parent, false);
                    holder = new BaseViewHolder(convertView);
                }break;
                case 8:{
                    convertView = inflater.inflate(R.layout.view_comment_load_prev, parent, false);
                    holder = new LoadPrevViewHolder(convertView);
                    convertView.setOnClickListener(this);
                }break;
                case 9:{
                    convertView = inflater.inflate(R.layout.view_comment_load_next, parent, false);
                    holder = new LoadNextViewHolder(convertView);
                    convertView.setOnClickListener(this);
                }break;
                case 10:{
                    convertView = inflater.inflate(R.layout.view_list_no_more_data, parent, false);
                    holder = new NoMoreDataViewHolder(convertView);
                }break;
                default:
                    throw new IllegalArgumentException("未知的类型");
            }
            // The holder stored here is what the else branch casts back when the list hands in a
            // recycled view.
            convertView.setTag(holder);
            ViewUtils.setRipple(convertView);
        }else{
            holder = (BaseViewHolder) convertView.getTag();
        }
        // bind runs for fresh and recycled views alike, so each holder must reset every view it
        // changes.
        holder.bind(item, getContext2());
        // Only type 5 rows can flash, and the match uses the comment's sort value. For example,
        // after setHighlightCommentId(12) the first bound type 5 row whose comment has sort 12
        // flashes, and the value returns to -1.
        if(item.type == 5 && holder instanceof CommentItemViewHolder){
            if(item.comment != null && item.comment.getSort() == highlightCommentId){
                ((CommentItemViewHolder) holder).startSplashAnimation();
                highlightCommentId = -1;
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value returned by getItemViewType. Types run from 0 to 10, which
        // gives 11.
        return 11;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag instanceof CommentItemViewHolder){
            CommentItem item = ((CommentItemViewHolder) tag).item;
            if(item != null){
                Comment comment = item.comment;
                if(commentActionListener != null){
                    commentActionListener.onReply(comment);
                }
            }
        }else if(v.getId() == R.id.likedCount){
            StatUtil.trackEvent(getContext2(), "EVENT_CLICK_OBDEDEX_COMMENT_LIKE");
            // This cast relies on CommentItemViewHolder.bind having tagged the like view with its
            // Comment.
            Comment comment = (Comment) tag;
            if(commentActionListener != null){
                commentActionListener.onLike(comment);
            }
        } else if(tag instanceof LoadPrevViewHolder){
            LoadPrevViewHolder holder = (LoadPrevViewHolder) tag;
            // The item's current status goes to the listener, then the row is rebound, so a status
            // the listener changes shows at once, such as 1 for the progress state.
            int value = holder.item.status;
            if(loadPrevListener != null){
                loadPrevListener.onLoadPrev(value, holder.item);
                holder.bind(holder.item, getContext2());
            }
        }else if(tag instanceof LoadNextViewHolder){
            LoadNextViewHolder holder = (LoadNextViewHolder) tag;
            int value = holder.item.status;
            if(loadNextListener != null){
                loadNextListener.onLoadNext(value, holder.item);
                holder.bind(holder.item, getContext2());
            }
        }
    }

    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public void setLoadPrevListener(LoadPrevListener loadPrevListener) {
        this.loadPrevListener = loadPrevListener;
    }

    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    public interface CommentActionListener {
        void onReply(Comment comment);

        void onLike(Comment comment);
    }

    public interface LoadPrevListener {
        void onLoadPrev(int state, CommentItem item);
    }

    public interface LoadNextListener {
        void onLoadNext(int state, CommentItem item);
    }

    /**
     * Stores the sort value to flash and redraws the list, so that getView can find the matching
     * type 5 row.
     */
    public void setHighlightCommentId(int highlightCommentId) {
        this.highlightCommentId = highlightCommentId;
        notifyDataSetChanged();
    }
}

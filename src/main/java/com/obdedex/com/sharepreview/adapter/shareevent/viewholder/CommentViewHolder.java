/*
 * Renders one top-level comment with avatar, name, author badge, time, like count, text, up to two
 * replies and a total line, and turns taps on its parts into CommentActionListener calls. bind
 * stores the comment and position, then fills the views. onClick reads the stored comment and
 * passes it to the listener from the base class, choosing the callback by the tapped view's id.
 * formatSubComment builds each reply line with coloured names.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.ImageUrlBuilder;

import java.util.List;

public class CommentViewHolder extends ShareEventItemViewHolder implements View.OnClickListener {
    /**
     * Set on the first bind and kept after that.
     */
    private Context context;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView authorView;
    private TextView timeView;
    private TextView likedCountView;
    private TextView contentView;

    private LinearLayout subCommentContainer;
    private TextView subComment1View;
    private TextView subComment2View;
    private TextView subComment3View;

    private final ImageLoadOptions.DisplayOptions imageOptions;
    private CommentBean comment;
    private LinearLayout outerLayout;
    /**
     * The last bound adapter position, exposed through getBindPosition.
     */
    private int position;

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
        outerLayout = itemView.findViewById(R.id.ll_comment_outer);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nickNameView = itemView.findViewById(R.id.tv_nickName);
        authorView = itemView.findViewById(R.id.tv_author);
        timeView = itemView.findViewById(R.id.tv_time);
        likedCountView = itemView.findViewById(R.id.tv_liked_count);
        contentView = itemView.findViewById(R.id.tv_comment_main_content);
        subCommentContainer = itemView.findViewById(R.id.ll_subComment_container);
        subComment1View = itemView.findViewById(R.id.tv_subComment1);
        subComment2View = itemView.findViewById(R.id.tv_subComment2);
        subComment3View = itemView.findViewById(R.id.tv_subComment3);

        // Every clickable part, including the row itself, goes to onClick, which tells them apart
        // by id.
        avatarView.setOnClickListener(this);
        subCommentContainer.setOnClickListener(this);
        likedCountView.setOnClickListener(this);
        authorView.setOnClickListener(this);
        itemView.setOnClickListener(this);

        imageOptions = new ImageLoadOptions.DisplayOptions();
        imageOptions.loadingResId = -1;
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
        super.bind(context, position, shareEventData);
        if (this.context == null) {
            this.context = context;
        }
        this.position = position;
        comment = (CommentBean) shareEventData.content;

        String url = ImageUrlBuilder.buildUrl(comment.getAvatar(), avatarView.getLayoutParams().width, 0, 0);
        ImageLoader.with(context).display(url, avatarView, imageOptions);
        nickNameView.setText(comment.getNickName());
        // Shows the author badge when the commenter is the first trend's user; INVISIBLE rather
        // than GONE keeps the row layout the same either way.
        if (((ArticalDetailModel.TrendBean) detailModel.getTrends().get(0)).getUserId() == comment.getUserId()) {
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.INVISIBLE);
        }
        timeView.setText(comment.getTime());
        // Concatenating with "" makes this a text value, so setText does not treat the int as a
        // resource id.
        likedCountView.setText(comment.getLikeCount() + "");
        likedCountView.setSelected(comment.isLiked());
        contentView.setText(comment.getContent());

        List<ChildCommentBean> subComments = comment.getSubComments();
        // The reply area is hidden when the count is zero or when no replies came with the
        // comment.
        if (comment.getSubCommentCount() == 0 || subComments == null ||
                subComments.size() == 0) {
            subCommentContainer.setVisibility(View.GONE);
        } else if (comment.getSubCommentCount() == 1 || subComments.size() == 1) {
            // A count of 1 or a single loaded reply shows one row, so a count of 5 with only one
            // loaded reply still shows one row and no total.
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.GONE);
            subComment3View.setVisibility(View.GONE);

            subComment1View.setText(formatSubComment(subComments.get(0)));
        } else if (comment.getSubCommentCount() == 2) {
            // Exactly two replies show both rows and no total line; this branch is reached only
            // when the list holds at least two replies.
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.VISIBLE);
            subComment3View.setVisibility(View.GONE);
            subComment1View.setText(formatSubComment(subComments.get(0)));
            subComment2View.setText(formatSubComment(subComments.get(1)));
        } else {
            // Three or more replies, such as a count of 5 with two loaded: the first two replies
            // plus "共5条评论", meaning "5 comments in total".
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.VISIBLE);
            subComment3View.setVisibility(View.VISIBLE);
            subComment3View.setText(String.format("共%d条评论", comment.getSubCommentCount()));

            subComment1View.setText(formatSubComment(subComments.get(0)));
            subComment2View.setText(formatSubComment(subComments.get(1)));
        }



    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set do nothing.
        if (listener == null) return;

        CommentBean comment = this.comment;
        switch (v.getId()) {
            // The badge and the avatar both report the commenter's user id.
            case R.id.tv_author:
            case R.id.iv_avatar:
                int userId = comment.getUserId();
                listener.onUserClick(userId);
                break;
            case R.id.ll_subComment_container:
                listener.onCommentClick(comment);
                break;
            case R.id.tv_liked_count:
                // The like count view is passed both as the clicked view and as the text to
                // update.
                listener.onLikeClick(comment, likedCountView, likedCountView);
                break;
            // Any other id, including the row itself, counts as a tap on the whole comment.
            default:
                listener.onCommentItemClick(comment);
                break;

        }
    }

    private CharSequence formatSubComment(ChildCommentBean comment) {
        // A null reply gives null, which TextView.setText shows as empty text.
        if (comment == null) return null;
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(comment.getFromName());
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading into text appended later, so
        // only the sender's name is green and the colon is not.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append("：");
        int needLen = span.length();
        // The same sender and recipient gives a plain line "A：text"; otherwise the line is "A：@B
        // text", with "@B " coloured too.
        if (TextUtils.equals(comment.getFromId(), comment.getToId())) {
            span.append(comment.getContent());
        } else {
            span.append("@").append(comment.getToName()).append(" ");
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")), needLen, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(comment.getContent());
        }

        return span;
    }

    public int getBindPosition() {
        return position;
    }
}

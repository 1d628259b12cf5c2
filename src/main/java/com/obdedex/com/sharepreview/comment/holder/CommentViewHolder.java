/*
 * Renders one comment row: avatar, nickname, an author badge when the commenter wrote the article,
 * time, like count, content and up to three sub-comment lines. bind keeps the CommentBean so that
 * onClick can pass it to the adapter's action listener. This holder handles the clicks on its own
 * views. Sub-comments are styled text in which names and reply targets are highlighted.
 */
package com.obdedex.com.sharepreview.comment.holder;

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

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class CommentViewHolder extends BaseHolder implements View.OnClickListener {

    private LinearLayout outerLayout;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView authorView;
    private TextView contentView;
    private TextView timeView;
    private TextView likedCountView;

    private LinearLayout subCommentContainer;
    private TextView subComment1View;
    private TextView subComment2View;
    private TextView subComment3View;

    /**
     * Reused for every avatar load from this holder.
     */
    private final ImageLoader.LoadOptions imageOptions;
    private CommentBean comment;
    /**
     * Kept from the first bind only; later binds do not replace it.
     */
    private Context context;
    /**
     * Position from the latest bind, exposed through getBoundPosition.
     */
    private int position;

    public CommentViewHolder(View itemView) {
        super(itemView);

        outerLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_outer);

        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nickNameView = (TextView) itemView.findViewById(R.id.tv_nickName);
        authorView = (TextView) itemView.findViewById(R.id.tv_author);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        likedCountView = (TextView) itemView.findViewById(R.id.tv_liked_count);
        contentView = (TextView) itemView.findViewById(R.id.tv_comment_main_content);

        subCommentContainer = (LinearLayout) itemView.findViewById(R.id.ll_subComment_container);
        subComment1View = (TextView) itemView.findViewById(R.id.tv_subComment1);
        subComment2View = (TextView) itemView.findViewById(R.id.tv_subComment2);
        subComment3View = (TextView) itemView.findViewById(R.id.tv_subComment3);

        avatarView.setOnClickListener(this);
        subCommentContainer.setOnClickListener(this);
        likedCountView.setOnClickListener(this);
        authorView.setOnClickListener(this);
        // The root view is listened to as well, so a tap on the row itself reaches the default
        // branch of onClick.
        itemView.setOnClickListener(this);

        imageOptions = new ImageLoader.LoadOptions();
        imageOptions.cornerRadius = -1;
    }

    @Override
    public void bind(Context context, int position, CommentItem comment) {
        super.bind(context, position, comment);

        if (this.context == null) {
            this.context = context;
        }
        this.position = position;
        // The row's data must be a CommentBean for this cast to hold.
        this.comment = (CommentBean) comment.data;

        // 显示数据
        String url = ImageUrlUtil.buildImageUrl(this.comment.getThumb(), avatarView.getLayoutParams().width, 0, 0);

        // The URL above is built from the thumb and the avatar view's layout-params width.
        ImageLoaderFactory.get(context).display(url, avatarView, imageOptions);
        nickNameView.setText(this.comment.getNickname());

        // Compares the first trend's uid with the commenter's uid; a match shows the badge.
        boolean isAuthor = articalDetail.getTrends().get(0).getUid() == (this.comment.getUid());
        if (isAuthor) {
            authorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            authorView.setVisibility(View.INVISIBLE);
        }

        timeView.setText(this.comment.getCreateTime());

        likedCountView.setText(this.comment.getLikedNum() + "");
        likedCountView.setSelected(this.comment.isLiked());

        contentView.setText(this.comment.getContent());

        // 设置子评论
        List<ChildCommentBean> childComments = this.comment.getChildComments();
        // Hidden when the count is 0 or no child list is loaded; otherwise the branches below
        // choose how many lines to show.
        if (this.comment.getChildNum() == 0 || childComments == null || childComments.size() == 0) {
            subCommentContainer.setVisibility(View.GONE);
        } else if (this.comment.getChildNum() == 1 || childComments.size() == 1) {
            // Reached when the count is 1 or only one child is loaded, so one line is shown.
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.GONE);
            subComment3View.setVisibility(View.GONE);

            subComment1View.setText(formatSubComment(childComments.get(0)));
        } else if (this.comment.getChildNum() == 2) {
            // Reaching this branch means the list has at least two entries, since sizes 0 and 1
            // were caught above, so get(1) is in range.
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.VISIBLE);
            subComment3View.setVisibility(View.GONE);

            subComment1View.setText(formatSubComment(childComments.get(0)));
            subComment2View.setText(formatSubComment(childComments.get(1)));
        } else {

            // A count of three or more shows two child lines plus a total line; for example, a
            // count of 5 shows the first two children and "共5条评论".
            subCommentContainer.setVisibility(View.VISIBLE);
            subComment1View.setVisibility(View.VISIBLE);
            subComment2View.setVisibility(View.VISIBLE);
            subComment3View.setVisibility(View.VISIBLE);

            subComment3View.setText(String.format("共%d条评论", this.comment.getChildNum()));
            subComment1View.setText(formatSubComment(childComments.get(0)));
            subComment2View.setText(formatSubComment(childComments.get(1)));
        }
    }

    // 把子评论信息格式化
    private CharSequence formatSubComment(ChildCommentBean childCommentBean) {
        if (childCommentBean == null)
            return null;
        // Full-width colon between the name and the text.
        String separator = "：";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(childCommentBean.getNickname());
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(separator);

        // Start of the reply part, so only "@target " is highlighted and not the content that
        // follows.
        int k = ssb.length();
        // TextUtils.equals also treats two nulls as equal, so a child with neither id set counts
        // as a reply to the main comment.
        if (TextUtils.equals(childCommentBean.getRevertId(), childCommentBean.getPid())) {
            // 回复主评论，直接显示内容
            ssb.append(childCommentBean.getContent());
        } else {
            // 回复子评论，需要添加回复对象
            ssb.append("@")
                    .append(childCommentBean.getTargetName())
                    .append(" ");
            // For example, nickname A replying to B with "hi" builds "A：@B hi", with "A" and "@B "
            // in the highlight color.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")),
                    k, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(childCommentBean.getContent());
        }

        return ssb;
    }

    /**
     * Position of the most recent bind; it is not updated if the row moves without being rebound.
     */
    public int getBoundPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // With no listener, every click on this row is ignored.
        if (listener == null) {
            return;
        }
        CommentBean comment = this.comment;
        switch (v.getId()) {
            // The avatar and the author badge both report the commenter's uid.
            case R.id.iv_avatar:
            case R.id.tv_author:
                int uid = comment.getUid();
                listener.onAvatarClick(uid);
                break;
            case R.id.tv_liked_count:
                // The liked-count view is passed as both the clicked view and the count view.
                listener.onLikeClick(comment, likedCountView, likedCountView);
                break;
            case R.id.ll_subComment_container:
                listener.onSubCommentClick(comment);
                break;
            default:
                // Any other view that has this holder as its listener, here the row root, opens
                // the comment.
                listener.onCommentClick(comment);
                break;
        }
    }
}

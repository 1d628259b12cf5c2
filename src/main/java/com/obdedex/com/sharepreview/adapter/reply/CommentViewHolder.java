/*
 * Renders one row of the reply list: the main comment, a child reply or the reply count header.
 * The view type chosen at creation and the position at bind time decide which. Clicking a comment
 * row opens a CommentOptionFragment wired to a CommentActionHandler. A reply or delete from there
 * updates the local list and the model through CommentListHelper, then refreshes the adapter.
 * Clicking a child reply's like count calls LikeApi, and the row and the reply's like state change
 * only in the success callback. bind must run before any click, since it sets the context, the
 * position and the row's views.
 */
package com.obdedex.com.sharepreview.adapter.reply;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.adapter.CommentListHelper;
import com.obdedex.com.sharepreview.adapter.LikeHelper;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.api.LikeApi;
import com.obdedex.com.sharepreview.menu.CommentActionHandler;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.sharepreview.model.CommentBeanConverter;
import com.obdedex.com.sharepreview.model.SimpleCommentBean;
import com.obdedex.com.sharepreview.ui.CommentOptionFragment;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class CommentViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, CommentBinder {
    /**
     * Kept from the first bind and used for image loading and for the fragment manager.
     */
    private Context context;
    /**
     * Written by bind and read by onClick and showOptions to pick the reply.
     */
    private int position;// -1表示为主评,其他的为子评在list中的索引

    //header
    private TextView commentCountView;
    private CommentBean comment;
    private List<ChildCommentBean> childComments;

    private ArticalDetailModel model;

    //body
    private LinearLayout outerLayout;
    private ImageView avatar;
    private TextView nickName;
    private TextView author;
    private TextView time;
    private TextView likedCount;
    private TextView content;
    private LinearLayout subCommentContainer;

    /**
     * Set only on comment rows, and used to refresh the list after a reply or delete.
     */
    private RecyclerView.Adapter adapter;

    public CommentViewHolder(View itemView, CommentBean comment, ArticalDetailModel model,
                             List<ChildCommentBean> comments, int type) {
        super(itemView);
        this.comment = comment;
        this.childComments = comments;
        this.model = model;
        // Header rows look up only the count view, so their body fields stay null and bind must
        // take the header path for them.
        switch (type) {
            case CommentAdapter.TYPE_FIRST_COMMENT:
            case CommentAdapter.TYPE_COMMENT:
                outerLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment_outer);
                avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
                author = (TextView) itemView.findViewById(R.id.tv_author);
                time = (TextView) itemView.findViewById(R.id.tv_time);
                likedCount = (TextView) itemView.findViewById(R.id.tv_liked_count);
                content = (TextView) itemView.findViewById(R.id.tv_comment_main_content);
                subCommentContainer = (LinearLayout) itemView.findViewById(R.id.ll_subComment_container);
                itemView.setOnClickListener(this);
                // Only child reply rows make the like count clickable; the main comment row hides
                // the count in bind.
                if (type == CommentAdapter.TYPE_COMMENT) {
                    likedCount.setOnClickListener(this);
                }
                break;
            case CommentAdapter.TYPE_HEADER:
                commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
                break;
        }
    }

    @Override
    public void bind(Context context, int location, CommentItem item) {
        if (this.context == null) {
            this.context = context;
        }

        // Position 1 is the header; it shows the parent's child count, not the number of replies
        // loaded.
        if (location == 1) {
            commentCountView.setText(
                    String.format("共%d条回复",
                            comment.getChildNum()));
        } else {
            // Holders are reused, so the sub comment container is hidden again on every bind.
            subCommentContainer.setVisibility(View.GONE);

            //子评和主评公用一个界面 用一个变量来确定是否是子评
            SimpleCommentBean bean = null;
            if (location == 0) {
                //主评
                bean = CommentBeanConverter.convert(comment);
                likedCount.setVisibility(View.INVISIBLE);
                content.setText(bean.getContent());
                // -1 makes showOptions act on the main comment.
                this.position = -1;

            } else {
                //子评
                ChildCommentBean childCommentBean = childComments.get(location - 2);
                bean = CommentBeanConverter.convert(childCommentBean);
                likedCount.setVisibility(View.VISIBLE);
                // Rows 0 and 1 are the main comment and the header, so row 4 maps to childComments
                // index 2.
                this.position = location - 2;

                //直接回复主评时只显示内容，否则高亮显示被回复的人
                if (TextUtils.equals(childCommentBean.getRevertId(), comment.getId())) {
                    content.setText(childCommentBean.getContent());
                } else {
                    // The mention is "@" plus the target's name and a space, colored green in
                    // front of the reply text.
                    content.setText(buildMentionText(
                            "@" + childCommentBean.getTargetName() + " ",
                            childCommentBean.getContent()));
                }

            }
            nickName.setText(bean.getNickname());
            likedCount.setText(bean.getLikedNum() + "");
            time.setText(bean.getCreateTime());
            likedCount.setSelected(bean.isLiked());

            ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
            options.cornerRadius = -1;

            // The avatar URL is sized to the avatar view's layout width.
            String thumbUrl = ImageUrlUtil.buildImageUrl(bean.getThumb(),
                    avatar.getLayoutParams().width,
                    0,
                    0);
            ImageLoaderFactory.get(context).display(thumbUrl, avatar, options);
            // The author marker shows when the commenter's uid equals the first trend's uid.
            author.setVisibility(bean.getUid() == model.getTrends().get(0).getUid() ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only the mention's characters carry the color span; SPAN_EXCLUSIVE_EXCLUSIVE keeps the text
     * appended after it uncolored.
     */
    private SpannableStringBuilder buildMentionText(String mention, String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        stringBuilder.append(mention);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")),
                0, mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(text);
        return stringBuilder;
    }


    @Override
    public void onClick(View v) {
        // The like count listens only on child reply rows, so any other click reaching here opens
        // the options.
        if (v.getId() != R.id.tv_liked_count) {
            showOptions();
        } else {
            LikeApi api = new LikeApi();
            // position is a child index here, because only child rows have a clickable like count.
            final ChildCommentBean child = childComments.get(position);
            api.likeChildComment(comment.getId(), child.getId(),
                    new LikeApi.LikeListener() {
                        @Override
                        public void onLiked() {
                            // The new state is the toggled selection, and the count comes from the
                            // reply's stored value. So a reply with 3 likes, not yet liked,
                            // becomes liked with 4, and a tip toast shows.
                            likedCount.setSelected(!likedCount.isSelected());
                            int count = child.getLikedNum() + (likedCount.isSelected() ? 1 : -1);
                            child.setLikedNum(count);
                            child.setLiked(likedCount.isSelected());
                            likedCount.setText(String.valueOf(count));
                            if (likedCount.isSelected()) {
                                LikeHelper.showRandomTip();
                            }
                        }

                        @Override
                        public void onLikeFailed(String errorMsg, int errorCode) {

                        }
                    });
        }
    }

    private void showOptions() {
        CommentOptionFragment fragment = new CommentOptionFragment();
        // position -1 means the main comment, so target stays null and the options act on the main
        // comment.
        ChildCommentBean target = position >= 0 ? childComments.get(position) : null;
        fragment.setComment(target != null ? CommentBeanConverter.convert(target) :
                CommentBeanConverter.convert(comment));

        // The context must be an AppCompatActivity for this cast to work.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

        CommentActionHandler actionHandler = new CommentActionHandler(
                fragmentManager,
                context,
                comment,
                target);
        actionHandler.setReplyListener(new CommentActionHandler.OnReplyListener() {
            @Override
            public void onReply(ChildCommentBean comment) {
                //如果没有更多
                if (childComments.size() == CommentViewHolder.this.comment.getChildNum()) {
                    childComments.add(comment);
                }
                //将子评论条目数量+1
                CommentListHelper.addChildComment(model, CommentViewHolder.this.comment, comment);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReplyFailed(String errorMsg, int errorCode) {

            }
        });
        final ChildCommentBean finalTarget = target;
        actionHandler.setOperationListener(new CommentActionHandler.OperationListener() {
            @Override
            public void onSuccess() {
                // A child delete goes through CommentListHelper, which drops the reply from the
                // parent's own child list, and then it is removed from this list as well. A main
                // delete updates the model's comment lists.
                if (finalTarget != null) {
                    CommentListHelper.deleteComment(model, comment, finalTarget);
                    childComments.remove(finalTarget);
                } else {
                    CommentListHelper.deleteComment(model, comment);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        });
        fragment.setOptionClickListener(actionHandler);
        fragment.show(fragmentManager, "CommentOptionFragment");
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}

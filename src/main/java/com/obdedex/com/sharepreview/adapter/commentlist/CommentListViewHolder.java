/*
 * View holder for one row of a comment thread: the header showing the reply count, the parent
 * comment, or a reply. It binds by position against the parent comment and the reply list it
 * shares with the adapter, and records in commentPosition which reply it shows (-1 for the
 * parent). Tapping the row opens an option dialog whose presenter can add a reply or delete the
 * shown comment; the holder then updates local storage and the shared list and refreshes the
 * adapter. Tapping the like count on a reply calls the like service and, on success, updates that
 * reply's count and liked state.
 */
package com.obdedex.com.sharepreview.adapter.commentlist;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.comment.common.CommentItemBinder;
import com.obdedex.com.comment.common.CommentLocalStore;
import com.obdedex.com.comment.common.CommentStats;
import com.obdedex.com.comment.option.CommentOptionPresenter;
import com.obdedex.com.comment.service.CommentLikeService;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.sharepreview.model.CommentViewModel;
import com.obdedex.com.sharepreview.model.CommentViewModelFactory;
import com.obdedex.com.sharepreview.ui.CommentOptionFragment;
import com.obdedex.com.util.ImageUrlBuilder;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;

import java.util.List;

public class CommentListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, CommentItemBinder {
    private LinearLayout outerLayout;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView authorView;
    private TextView timeView;
    private TextView likedCountView;
    private TextView contentView;

    private TextView commentCountView;

    private LinearLayout subCommentContainer;


    private int commentPosition;
    private Context context;


    private CommentBean commentBean;
    private List<ChildCommentBean> childComments;
    private ArticalDetailModel articleDetail;
    private RecyclerView.Adapter adapter;

    /**
     * Looks up only the views the given type needs. Header rows get just the count view and return
     * early, and any other type outside article and comment keeps every view field null. Parent
     * rows get row clicks but no like clicks, which matches bind hiding their like count.
     */
    public CommentListViewHolder(View itemView, CommentBean commentBean, ArticalDetailModel articleDetail, List<ChildCommentBean> childComments, int type) {
        super(itemView);
        this.commentBean = commentBean;
        this.childComments = childComments;
        this.articleDetail = articleDetail;
        if (type == CommentListAdapter.TYPE_HEADER) {
            commentCountView = itemView.findViewById(R.id.tv_comment_count);
            return;
        } else if (type != CommentListAdapter.TYPE_ARTICLE && type != CommentListAdapter.TYPE_COMMENT) {
            return;
        }

        outerLayout = itemView.findViewById(R.id.ll_comment_outer);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nickNameView = itemView.findViewById(R.id.tv_nickName);
        authorView = itemView.findViewById(R.id.tv_author);
        timeView = itemView.findViewById(R.id.tv_time);
        likedCountView = itemView.findViewById(R.id.tv_liked_count);
        contentView = itemView.findViewById(R.id.tv_comment_main_content);
        subCommentContainer = itemView.findViewById(R.id.ll_subComment_container);

        itemView.setOnClickListener(this);
        if (type == CommentListAdapter.TYPE_COMMENT) {
            likedCountView.setOnClickListener(this);

        }


    }


    @Override
    public void onClick(View v) {
        // Any click other than one on the like count, which means the whole row, opens the option
        // dialog.
        if (v.getId() != R.id.tv_liked_count) {
            showOptionFragment();
        } else {
            CommentLikeService service = new CommentLikeService();
            // commentPosition comes from the last bind. Like clicks are wired only on reply rows,
            // where it is an index into childComments.
            final ChildCommentBean bean = childComments.get(commentPosition);
            service.likeComment(commentBean.getCommentId(), bean.getCommentId(),
                    new CommentLikeService.OnLikeResultListener() {
                        @Override
                        public void onSuccess() {
                            // The state toggles only after the service reports success, and the
                            // new selected state decides the delta. A reply with 4 likes that is
                            // not selected becomes selected and shows 5; tapping again brings it
                            // back to 4.
                            likedCountView.setSelected(!likedCountView.isSelected());
                            int delta = !likedCountView.isSelected() ? -1 : 1;
                            int total = bean.getLikeCount() + delta;
                            bean.setLikeCount(total);
                            bean.setLiked(likedCountView.isSelected());
                            likedCountView.setText("" + total);
                            if (likedCountView.isSelected()) {
                                // Only a new like is recorded in the stats, not an unlike.
                                CommentStats.recordLike();
                            }
                        }

                        @Override
                        public void onFailure(String message, int errno) {

                        }
                    });

        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void bind(Context context, int index, ShareEventData data) {
        // The context is kept from the first bind. showOptionFragment later casts it to
        // AppCompatActivity to get the fragment manager.
        if (this.context == null) {
            this.context = context;
        }
        // Position 1 is the header. Header holders have only commentCountView, so this must return
        // before any other view is touched.
        if (index == 1) {
            commentCountView.setText(String.format("共%d条回复", commentBean.getReplyCount()));
            return;
        }
        //绑定数值
        subCommentContainer.setVisibility(View.GONE);
        CommentViewModel viewModel = null;
        // Position 0 shows the parent comment without a like control. Setting commentPosition to
        // -1 makes the option dialog act on the parent.
        if (index == 0) {
            viewModel = CommentViewModelFactory.fromComment(commentBean);
            likedCountView.setVisibility(View.INVISIBLE);
            //绑定评论内容
            contentView.setText(viewModel.getContent());
            commentPosition = -1;
        } else {
            // Replies start at position 2, so position 2 maps to childComments[0].
            ChildCommentBean bean = childComments.get(index - 2);
            viewModel = CommentViewModelFactory.fromChildComment(bean);
            likedCountView.setVisibility(View.VISIBLE);
            commentPosition = index - 2;
            // A reply addressed directly to the parent shows plain text. A reply to another reply
            // gets a colored @nickname prefix.
            if (TextUtils.equals(bean.getReplyToId(), commentBean.getCommentId())) {
                contentView.setText(bean.getContent());
            } else {
                //Mention to people
                String mention = "@" + bean.getReplyToNickname() + " ";
                contentView.setText(buildMentionText(mention, bean.getContent()));
            }
        }
        //绑定名字
        nickNameView.setText(viewModel.getNickname());

        //绑定点赞数量
        likedCountView.setText("" + viewModel.getLikeCount());

        //绑定评论时间
        timeView.setText(viewModel.getTime());

        //绑定点赞样式
        likedCountView.setSelected(viewModel.isLiked());


        ImageLoadOptions.DisplayOptions options = new ImageLoadOptions.DisplayOptions();
        options.placeholderResId = -1;


        String avatarUrl = viewModel.getAvatarUrl();

        //绑定头像
        String croppedUrl = ImageUrlBuilder.buildSizedUrl(avatarUrl, avatarView.getLayoutParams().width,
                0, 0);
        ImageLoader.getInstance(context).displayImage(croppedUrl, avatarView, options);

        //判断是否作者
        if (viewModel.getUserId() == articleDetail.getTrendList().get(0).getUserId()) {
            // The author badge shows when the commenter's user id equals the user id of the
            // article's first trend entry.
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The color span covers exactly the prefix characters and is exclusive at both ends, so the
     * appended reply text keeps the default color.
     */
    private SpannableStringBuilder buildMentionText(String mention, String text) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(mention);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#01A973")), 0,
                mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(text);
        return stringBuilder;
    }


    /**
     * Opens the option dialog for the comment this row last bound: the reply at commentPosition,
     * or the parent when it is -1. The presenter gets the parent and that reply (null for the
     * parent) and reports adds and deletes through the listeners set below.
     */
    private void showOptionFragment() {
        CommentOptionFragment fragment = new CommentOptionFragment();
        final ChildCommentBean item = commentPosition >= 0 ? childComments.get(commentPosition) : null;
        fragment.setComment(item != null ? CommentViewModelFactory.fromChildComment(item) :
                CommentViewModelFactory.fromComment(commentBean));
        // Requires the context saved by bind to be an AppCompatActivity.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        CommentOptionPresenter presenter = new CommentOptionPresenter(
                fragmentManager, context, commentBean, item);
        presenter.setOnCommentAddedListener(new CommentOptionPresenter.OnCommentAddedListener() {
            @Override
            public void onCommentAdded(ChildCommentBean commentBean) {
                // A new reply is added to the shared list only when the loaded replies already
                // match the reply count; otherwise only local storage is updated before the
                // refresh. The callback parameter shadows the field, so the parent is reached as
                // CommentListViewHolder.this.commentBean.
                if (childComments.size() == CommentListViewHolder.this.commentBean.getReplyCount()) {
                    childComments.add(commentBean);
                }
                CommentLocalStore.addReply(articleDetail, CommentListViewHolder.this.commentBean, commentBean);
                // The adapter is set for parent and reply holders, which are the only ones whose
                // clicks reach this dialog.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int errno) {

            }
        });
        presenter.setOnCommentDeleteListener(new CommentOptionPresenter.OnCommentDeleteListener() {
            @Override
            public void onSuccess() {
                // Deleting a reply removes it from both local storage and the shared list.
                // Deleting the parent removes it only from local storage and leaves the list
                // unchanged.
                if (item != null) {
                    CommentLocalStore.removeReply(articleDetail, CommentListViewHolder.this.commentBean, item);
                    ChildCommentBean child = item;
                    childComments.remove(child);
                } else {
                    CommentLocalStore.removeComment(articleDetail, CommentListViewHolder.this.commentBean);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }
        });
        fragment.setOptionClickListener(presenter);
        fragment.show(fragmentManager, "CommentOptionFragment");
    }

    /**
     * CommentListAdapter calls this when it creates parent and reply holders; the refreshes after
     * add and delete depend on it.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}

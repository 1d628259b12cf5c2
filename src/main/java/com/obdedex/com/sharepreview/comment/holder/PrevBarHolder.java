/*
 * Binds the bar under the article: view count, names of people who liked it, the like state, and
 * the more, comment and like buttons. All values come from the first trend of the model set by
 * BaseHolder.bind. Clicks go to the adapter's action listener, except the more button, which opens
 * a ShareDialog itself.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.ui.ShareDialog;

import java.util.List;

public class PrevBarHolder extends BaseHolder implements View.OnClickListener {


    private TextView viewCountView;// 浏览量
    private TextView likedNameView;
    private ImageView moreButton;// 更多按钮
    private ImageView commentButton;// 评论按钮
    private ImageView likeButton;// "喜欢"按钮

    /**
     * Kept from the first bind and used to build the share dialog.
     */
    private Context context;

    public PrevBarHolder(View itemView) {
        super(itemView);

        viewCountView = (TextView) itemView.findViewById(R.id.tv_prev);
        moreButton = (ImageView) itemView.findViewById(R.id.iv_more);
        commentButton = (ImageView) itemView.findViewById(R.id.iv_comment);
        likeButton = (ImageView) itemView.findViewById(R.id.iv_like);
        likedNameView = (TextView) itemView.findViewById(R.id.tv_liked_name);
    }


    @Override
    public void bind(Context context, int position, CommentItem comment) {
        super.bind(context, position, comment);

        if (this.context == null) {
            this.context = context;
        }

        // 设置浏览量
        String pv = articalDetail.getTrends().get(0).getPvShow();
        // The label plus pvShow exactly as given.
        viewCountView.setText("浏览量 " + pv);

        // 设置"喜欢"的人名
        likedNameView.setText(null);
        StringBuilder builder = new StringBuilder();
        int likedNum = articalDetail.getTrends().get(0).getLikedNum();
        List<ArticalDetailModel.TrendBean.LikedBarBean> likedBar = articalDetail.getTrends().get(0).getLikedBars();
        if (likedBar != null) {
            for (int i = 0; i < likedBar.size(); i++) {
                String nickname = likedBar.get(i).getNickname();
                builder.append(nickname);
                if (i == likedBar.size() - 1) {
                    // The last name gets the total: names A and B with likedNum 10 give
                    // "A、B等10人觉得很赞".
                    builder.append("等").append(likedNum).append("人觉得很赞");
                } else {
                    builder.append("、");
                }
                // Set on each pass, so after the loop the view holds the full text.
                likedNameView.setText(builder.toString());
            }
        }

        // 设置"喜欢"状态
        boolean isLiked = articalDetail.getTrends().get(0).isLiked();
        likeButton.setSelected(isLiked);

        // 设置点击事件
        moreButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        likedNameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener every button does nothing, including the more button, although it does
        // not use the listener.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_more:
                showMoreMenu();
                break;
            case R.id.iv_comment:
                listener.onCommentButtonClick();
                break;
            case R.id.iv_like:
                listener.onLikeButtonClick();
                break;
            case R.id.tv_liked_name:
                listener.onLikedNameClick();
                break;

        }
    }

    /**
     * Builds the dialog from the context saved at bind and the current model.
     */
    private void showMoreMenu() {
        // 显示分享对话框
        ShareDialog shareDialog = new ShareDialog(context, articalDetail);
        shareDialog.show();
    }

}

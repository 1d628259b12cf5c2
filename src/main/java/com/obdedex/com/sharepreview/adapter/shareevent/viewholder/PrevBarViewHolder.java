/*
 * Fills the bar under a shared trend with its view count, the names of users who liked it and the
 * like button's state, all read from the first trend of the detail model. Each tap is forwarded to
 * the adapter's listener, except the more button, which opens a dialog itself. bind must run
 * before any tap, because it stores the model, the context and the click handlers.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.ui.ShareEventMoreDialog;

import java.util.List;

/**
 * 浏览量、点赞及评论栏
 */
public class PrevBarViewHolder extends ShareEventItemViewHolder implements View.OnClickListener {
    private ImageView moreButton;
    private TextView prevText;//浏览量
    private ImageView commentButton;
    private ImageView likeButton;
    private TextView likedNameText;//点赞 TextView
    private Context context;

    public PrevBarViewHolder(View itemView) {
        super(itemView);
        prevText = itemView.findViewById(R.id.tv_prev);
        moreButton = itemView.findViewById(R.id.iv_more);
        commentButton = itemView.findViewById(R.id.iv_comment);
        likeButton = itemView.findViewById(R.id.iv_like);
        likedNameText = itemView.findViewById(R.id.tv_liked_name);
    }

    @Override
    public void bind(Context context, int position, ShareEventData data) {
        super.bind(context, position, data);
        // Only the first bind's context is kept; later binds reuse it for the more dialog.
        if (this.context == null) {
            this.context = context;
        }
        //浏览量
        String views = detailModel.getTrend().get(0).getViews();
        String prev = "浏览量 " + views;
        prevText.setText(prev);
        // Clears text left over from an earlier bind, so a recycled row whose liked list is null
        // or empty shows no names.
        likedNameText.setText(null);
        StringBuilder likedNames = new StringBuilder();
        //显示点赞的 用户名
        int likeCount = detailModel.getTrend().get(0).getLikeCount();//点赞数
        List<ArticalDetailModel.TrendBean.LikedBarBean> likedBarBeans = detailModel
                .getTrend().get(0).getLikedBar();
        if (likedBarBeans != null) {
            // Example: nicknames A and B with likeCount 5 become "A、B等5人觉得很赞". Nicknames are
            // joined with "、", and the count suffix follows only the last one.
            for (int i = 0; i < likedBarBeans.size(); i++) {
                likedNames.append(likedBarBeans.get(i).getNickname());
                if (i == likedBarBeans.size() - 1) {
                    likedNames.append("等");
                    likedNames.append(likeCount);
                    likedNames.append("人觉得很赞");
                } else
                    likedNames.append("、");
                // Sets the text on every pass, so the full sentence stays once the loop ends.
                likedNameText.setText(likedNames.toString());
            }

        }


        //点赞状态
        likeButton.setSelected(detailModel.getTrend().get(0).isLiked());
        moreButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        likedNameText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored, including the more button, which does not
        // use the listener.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.iv_more:
                showMoreMenu();
                break;
            case R.id.iv_comment:
                listener.onEndClick();
                break;
            case R.id.iv_like:
                //点赞
                listener.onFooterClick();
                break;
            case R.id.tv_liked_name:
                listener.onRetryClick();
                break;
        }
    }

    /**
     * Relies on the context and detailModel stored by bind.
     */
    private void showMoreMenu() {
        ShareEventMoreDialog dialog = new ShareEventMoreDialog(context, detailModel);
        dialog.show();
    }

}

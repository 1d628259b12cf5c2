/*
 * Binds the author header of a comment list. It shows the name, avatar and formatted time of the
 * first trend in the article detail, and passes avatar taps to the listener with that trend's uid.
 * articalDetail and listener come from BaseHolder, and both bind and onClick read the first trend
 * from articalDetail.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

/**
 * 评论头部作者信息布局的Holder
 */
public class AuthorViewHolder extends BaseHolder implements View.OnClickListener {

    private final TextView authorNameView;   // 作者姓名
    private final ImageView avatarView;  // 作者头像控件
    private final TextView updateTimeView;   // 作者更新时间
    /**
     * Set once in the constructor and reused for every avatar load; cornerRadius is set to -1.
     */
    private final ImageLoader.LoadOptions imageOptions;


    public AuthorViewHolder(View itemView) {
        super(itemView);
        authorNameView = (TextView) itemView.findViewById(R.id.tv_authName);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_auth_avatar);
        updateTimeView = (TextView) itemView.findViewById(R.id.tv_update_time);

        // The holder handles avatar clicks itself, registered once here rather than on every bind.
        avatarView.setOnClickListener(this);

        imageOptions = new ImageLoader.LoadOptions();
        imageOptions.cornerRadius = -1;
    }

    @Override
    public void bind(Context context, int position, CommentItem data) {
        // super.bind runs before articalDetail is read below.
        super.bind(context, position, data);
        // The trend shown is the model's first one; an empty list throws here.
        ArticalDetailModel.TrendBean trend = articalDetail.getTrends().get(0);
        String name = trend.getAuthName();
        String time = trend.getCreateTime();
        // The avatar URL is sized to the view's layout width, with the other two size arguments
        // passed as 0.
        String avatarUrl = ImageUrlUtil.buildImageUrl(trend.getAuthThumb(), avatarView.getLayoutParams().width, 0, 0);
        ImageLoaderFactory.get(context).display(avatarUrl, avatarView, imageOptions);
        authorNameView.setText(name);
        // The shown time comes from the trend's timestamp, formatted by ScheduleFormatter with
        // flag true.
        updateTimeView.setText(ScheduleFormatter.format(trend.getTimestamp(), true));
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are ignored; with a listener, it reads the first trend
        // again at click time.
        if (listener != null) {
            listener.onAvatarClick(articalDetail.getTrends().get(0).getUid());
        }
    }
}

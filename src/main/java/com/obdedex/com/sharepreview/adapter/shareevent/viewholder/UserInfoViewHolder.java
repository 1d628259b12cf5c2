/*
 * Shows the author row of a shared trend: avatar, name and formatted update time, all taken from
 * the first trend of the detail model. Tapping the avatar reports onHeaderClick to the listener.
 * The avatar click handler and display options are set once in the constructor. Only the data
 * changes on each bind.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.util.ImageUrlBuilder;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;

/**
 * 分享用户信息
 */
public class UserInfoViewHolder extends ShareEventItemViewHolder implements View.OnClickListener {
    private final ImageView avatarView;
    private final ImageLoadOptions.DisplayOptions displayOptions;
    private final TextView authNameText, updateTimeText;

    public UserInfoViewHolder(View itemView) {
        super(itemView);
        authNameText = itemView.findViewById(R.id.tv_authName);
        avatarView = itemView.findViewById(R.id.iv_auth_avatar);
        updateTimeText = itemView.findViewById(R.id.tv_update_time);
        // Only the avatar takes taps; the name and time texts have no handler.
        avatarView.setOnClickListener(this);

        displayOptions = new ImageLoadOptions.DisplayOptions();
        displayOptions.placeholderResId = -1;
    }

    @Override
    public void bind(Context context, int position, ShareEventData data) {
        super.bind(context, position, data);
        ArticalDetailModel.TrendBean trendBean = detailModel.getTrend().get(0);
        //用户名
        String authName = trendBean.getAuthName();
        trendBean.getBeans();

        //用户头像
        String userAvatarUrl = ImageUrlBuilder.build(trendBean.getAvatar(), avatarView.getLayoutParams().width, 0, 0);
        // Loading goes through the shared ImageLoader for this context, with the display options
        // built in the constructor.
        ImageLoader.getInstance(context).displayImage(userAvatarUrl, avatarView, displayOptions);
        //显示用户名,更新时间
        authNameText.setText(authName);
        updateTimeText.setText(ScheduleFormatter.formatTime(trendBean.getUpdateTime(), true));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onHeaderClick();
        }
    }


}

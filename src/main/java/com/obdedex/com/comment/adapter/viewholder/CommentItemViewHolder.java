/*
 * Binds one comment row. The constructor measures the row once at screen width to cap the
 * user-name width. setupData fills the avatar, name, time, text, like state and author badge from
 * a CommentItemData. flash runs a highlight fade on the splash background; setupData cancels any
 * running fade, so flash only stays visible if it is called after binding.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItemData;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.util.TimeUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.util.log.Lg;

public class CommentItemViewHolder extends ItemViewHolder{

    private ImageView mThumbView;
    private TextView mUserNameView;
    private TextView mTimeView;
    private TextView mContentView;
    /**
     * Public, so outside code can reach the like control; setupData puts the bound CommentModel in
     * its tag.
     */
    public TextView mLikeCountView;
    private View mBottomLine;
    private View mSplashBg;
    private View mAuthorBridge;

    public CommentItemViewHolder(View itemView) {
        super(itemView);

        mThumbView = (ImageView) findViewById(R.id.avatarImage);
        mUserNameView = (TextView) findViewById(R.id.userNameView);
        mTimeView = (TextView) findViewById(R.id.time);
        mContentView = (TextView) findViewById(R.id.content);
        mLikeCountView = (TextView) findViewById(R.id.likedCount);
        mBottomLine = findViewById(R.id.view);
        mSplashBg = findViewById(R.id.splash_bg);
        mAuthorBridge = findViewById(R.id.author_bridge);

        // 限制mUserNameView最大宽度, 避免挤占其他控件
        int otherWidth = 0;
        // Screen width in pixels is used both as the exact width for the measure pass and as the
        // total the name's width is cut from.
        int widthSpec = mUserNameView.getResources().getDisplayMetrics().widthPixels;
        // The row must be measured here because child measured widths read zero before a measure
        // pass; the height is unspecified because only widths are used.
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        otherWidth += mThumbView.getMeasuredWidth();
        otherWidth += mAuthorBridge.getMeasuredWidth();
        otherWidth += mLikeCountView.getMeasuredWidth();

        // Margins of the avatar, badge, like count and the name itself also take row width.
        // Example: a 1080 px screen with a 120 avatar, 60 badge, 100 like count and 70 in margins
        // gives a name max width of 730.
        if (mThumbView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mThumbView.getLayoutParams();
            otherWidth += lp.leftMargin + lp.rightMargin;
        }
        if (mAuthorBridge.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mAuthorBridge.getLayoutParams();
            otherWidth += lp.leftMargin + lp.rightMargin;
        }
        if (mLikeCountView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLikeCountView.getLayoutParams();
            otherWidth += lp.leftMargin + lp.rightMargin;
        }
        if (mUserNameView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mUserNameView.getLayoutParams();
            otherWidth += lp.leftMargin + lp.rightMargin;
        }
        Lg.d("CommentItemViewHolder", "[init] otherWidth=" + otherWidth);
        mUserNameView.setMaxWidth(widthSpec - otherWidth);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);

        CommentModel commentModel = data.commentModel;

        mLikeCountView.setTag(commentModel);
        mLikeCountView.setText(String.valueOf(commentModel.getLikedCount()));

        mUserNameView.setText(commentModel.getNickname());
        mTimeView.setText(TimeUtil.convertTimeToFormat(commentModel.getCreateTimestamp()));

        ImageLoader.Params params = new ImageLoader.Params();
        params.maxHeight = mThumbView.getLayoutParams().height;
        params.maxWidth = mThumbView.getLayoutParams().width;
        params.cornerRadius = -1;
        ImageLoaderManager.getImageLoader(context).loadImage(commentModel.getThumb(), mThumbView, params);
        mContentView.setText(commentModel.getDisplayContent());
        // Status 0 leaves the like control enabled and unselected, and 1 disables it and marks it
        // selected; any other value leaves it disabled and unselected.
        int likeStatus = commentModel.getLikeStatus();
        mLikeCountView.setEnabled(likeStatus == 0);
        mLikeCountView.setSelected(likeStatus == 1);

        // 显示bridge
        mAuthorBridge.setVisibility(data.commentModel.getUid() == data.project.getUid() ? View.VISIBLE: View.GONE);

        // The divider is hidden only for a type 3 item whose number is one less than its width,
        // for example number 4 with width 5.
        if (data.number == data.width -1 && data.type == 3) {
            mBottomLine.setVisibility(View.GONE);
        } else {
            mBottomLine.setVisibility(View.VISIBLE);
        }
        // 重置闪烁背景
        mSplashBg.animate().cancel();
        // A holder bound again does not keep showing a flash started for its earlier item.
        mSplashBg.setAlpha(0);
    }

    /**
     * Fades in over 240 ms, then the end action holds it for 3 s before a 240 ms fade out, about
     * 3.5 s in all.
     */
    public void flash() {
        mSplashBg.animate().alpha(1)
                .setDuration(240).setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mSplashBg.animate().alpha(0).setDuration(240).setStartDelay(3 * 1000).start();
                    }
                }).start();
    }

}

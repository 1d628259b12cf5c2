/*
 * Shows one comment row: avatar, name, relative time, text, like count with its state, an author
 * badge, a body view and a flash background used for highlighting. The constructor measures the
 * row once at full screen width to cap the name's width. bind fills the views from item.comment
 * and clears any running flash. Because of that, the adapter starts startSplashAnimation only
 * after bind.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.util.TimeUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;

public class CommentItemViewHolder extends BaseViewHolder {

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    /**
     * Public so the adapter can attach its click listener to it.
     */
    public TextView likedCountView;
    private View bodyView;
    private View splashView;
    private View authorBadgeView;

    public CommentItemViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) findView(R.id.avatarImage);
        nameView = (TextView) findView(R.id.userNameView);
        timeView = (TextView) findView(R.id.time);
        contentView = (TextView) findView(R.id.content);
        likedCountView = (TextView) findView(R.id.likedCount);
        bodyView = findView(R.id.view);
        splashView = findView(R.id.splash_bg);
        authorBadgeView = findView(R.id.author_bridge);

        // 测量其它控件占用的宽度，限制用户名的最大宽度
        int width = nameView.getResources().getDisplayMetrics().widthPixels;
        // The row is measured at an exact screen width with unbounded height, so that the
        // children's measured widths exist before layout. Example: on a 1080 screen, widths 120 +
        // 60 + 100 plus 80 of margins occupy 360, which caps the name at 720.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int occupiedWidth = 0;
        occupiedWidth += avatarView.getMeasuredWidth();
        occupiedWidth += authorBadgeView.getMeasuredWidth();
        occupiedWidth += likedCountView.getMeasuredWidth();
        if(avatarView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) avatarView.getLayoutParams());
            occupiedWidth += lp.leftMargin + lp.rightMargin;
        }
        if(authorBadgeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) authorBadgeView.getLayoutParams());
            occupiedWidth += lp.leftMargin + lp.rightMargin;
        }
        if(likedCountView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) likedCountView.getLayoutParams());
            occupiedWidth += lp.leftMargin + lp.rightMargin;
        }
        if(nameView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) nameView.getLayoutParams());
            occupiedWidth += lp.leftMargin + lp.rightMargin;
        }
        Logger.d("CommentItemViewHolder", "[init] otherWidth=" + occupiedWidth);
        nameView.setMaxWidth(width - occupiedWidth);

    }



    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        Comment comment = item.comment;
        // The Comment is kept in the tag so the adapter's like click can recover it.
        likedCountView.setTag(comment);
        likedCountView.setText(String.valueOf(comment.getLikedCount()));
        nameView.setText(comment.getNickname());
        timeView.setText(TimeUtils.formatRelativeTime(comment.getCreateTimeMillis()));
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.height = avatarView.getLayoutParams().height;
        options.width = avatarView.getLayoutParams().width;
        options.cornerRadius = -1;
        ImageLoaderFactory.get(context).display(comment.getThumb(), avatarView, options);
        contentView.setText(comment.getDisplayText());
        int viewType = comment.getViewType();
        // View type 0 enables the like view and 1 selects it. Any other value leaves it both
        // disabled and unselected.
        likedCountView.setEnabled(viewType == 0);
        likedCountView.setSelected(viewType == 1);
        // The badge shows when the commenter's user id equals the project's uid; item.project must
        // be non-null here.
        authorBadgeView.setVisibility(comment.getUserId() == item.project.getUid()?View.VISIBLE:View.GONE);


        // The body view is hidden only for a type 3 item whose status equals size − 1, for example
        // status 4 with size 5.
        if(item.status == item.size - 1 && item.type == 3){
            bodyView.setVisibility(View.GONE);
        }else{
            bodyView.setVisibility(View.VISIBLE);
        }

        // A recycled view may still be running the flash of the item it showed before, so the
        // flash is stopped and made invisible.
        splashView.animate().cancel();
        splashView.setAlpha(0);

    }

    /**
     * Fades the flash background in over 240 ms, then after a 3000 ms pause fades it out over 240
     * ms. A later bind cancels whichever phase is running.
     */
    public void startSplashAnimation() {
        splashView.animate()
                .alpha(1)
                .setDuration(240)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        splashView.animate()
                                .alpha(0)
                                .setDuration(240)
                                .setStartDelay(3000)
                                .start();
                    }
                })
                .start();
    }
}

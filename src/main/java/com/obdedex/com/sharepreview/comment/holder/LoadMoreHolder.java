/*
 * Footer row with a loading icon spun by a ValueAnimator. The animator is built on the first bind
 * and restarted on every bind. It is cancelled when the row leaves the window and started again
 * when the row returns, so it runs only while the row is attached.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.comment.CommentItem;

public class LoadMoreHolder extends RecyclerView.ViewHolder implements CommentBinder {

    private ImageView loadingView;
    private ValueAnimator rotateAnimator;

    public LoadMoreHolder(View itemView) {
        super(itemView);

        loadingView = (ImageView) itemView.findViewById(R.id.iv_load);
        // A row can be detached and reattached as the list scrolls without being rebound, so the
        // animator follows window attachment as well as bind.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Before the first bind there is no animator; the isStarted check avoids
                // restarting one that is already running.
                if (rotateAnimator != null && !rotateAnimator.isStarted()) {
                    rotateAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
            }
        });
    }

    @Override
    public void bind(Context context, int position, CommentItem comment) {
        if (rotateAnimator == null) {
            // Goes from 0 to 360 degrees over 1000 ms, linear and repeating forever, so one full
            // turn per second.
            rotateAnimator = ValueAnimator.ofFloat(0, 360);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rotation = (float) animation.getAnimatedValue();
                    // The pivot is set on each frame because the view's size may not be known when
                    // the animator is built.
                    loadingView.setPivotX(loadingView.getWidth() / 2);
                    loadingView.setPivotY(loadingView.getHeight() / 2);
                    loadingView.setRotation(rotation);
                }
            });
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        // Cancel followed by start resets the turn to 0 on every bind.
        rotateAnimator.cancel();
        rotateAnimator.start();

    }
}

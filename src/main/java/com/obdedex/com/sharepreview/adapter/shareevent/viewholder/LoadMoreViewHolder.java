/*
 * Footer row with a spinning loading icon. bind builds one endless rotation animator the first
 * time and restarts it on every bind. The attach listener starts it again when the row returns to
 * a window and cancels it when the row is detached.
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.preview.item.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder implements CommentItemBinder {

    private ImageView iconView;
    /**
     * Stays null until the first bind, so the attach listener does nothing before then.
     */
    private ValueAnimator rotateAnimator;

    public LoadMoreViewHolder(@NonNull View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_load);
        // The spin runs only while the footer is attached to a window.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isStarted check avoids restarting a spin that bind already began.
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
    public void bind(Context context, int position, ShareEventData shareEventData) {
        if (rotateAnimator == null){
            // One full turn from 0 to 360 degrees, repeated forever at 1000 ms per turn; the
            // linear interpolator keeps the speed even.
            rotateAnimator = ValueAnimator.ofFloat(0, 360);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    // The pivot is set on every frame because the icon may have no size yet when
                    // the animator is created; centring it keeps the icon turning in place.
                    iconView.setPivotX(iconView.getWidth() / 2);
                    iconView.setPivotY(iconView.getHeight() / 2);
                    iconView.setRotation(animatedValue);
                }
            });

            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        // Cancelling before starting makes each bind restart the turn from 0 degrees.
        rotateAnimator.cancel();
        rotateAnimator.start();
    }
}

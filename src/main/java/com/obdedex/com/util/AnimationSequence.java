/*
 * Plays a list of view animations one after another on a single target view. Each added animation
 * gets the shared listener, whose end callback starts the next one, so index walks the list. After
 * the last one ends, the end action runs and the view's animation is cleared. cancel and release
 * stop the chain by clearing the target, which every step checks first.
 */
package com.obdedex.com.util;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationSequence {
	private List<Animation> animations = new ArrayList<Animation>();
	private int index;
	private View target;

    private int startOffset;
	private Runnable endAction;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			playNext();
		}
	};
	
	/**
	 * Replaces any listener already set on the animation; the same animation added twice plays
	 * twice.
	 */
	public void addAnimation(Animation animation) {
		this.animations.add(animation);
		animation.setAnimationListener(animationListener);
	}
	
	public void start(View target) {
		this.target = target;
		if(this.target == null) {
			return;
		}
		// Starting at -1 lets playNext's first increment land on index 0.
		this.index = -1;
        if(animations.size() > 0) {
            // The start offset applies only to the first animation; each later one starts as soon
            // as the one before it ends.
            animations.get(0).setStartOffset(startOffset);
        }
		// With an empty list this runs the end action at once.
		playNext();
	}
	
	private void playNext() {
		if(target == null) {
			return;
		}

		index ++;
		if(index >= animations.size()) {
			if(endAction != null) endAction.run();
            target.setAnimation(null); // 释放动画对象
			return;
		}
		Animation animation = animations.get(index);
		target.startAnimation(animation);
	}
	
	public void cancel() {
		// The target is cleared before the running animation is cancelled. An end callback that
		// reaches playNext then returns without starting the next animation.
		View view = target;
		target = null;
		if(view!=null) {
			Animation animation = view.getAnimation();
			if(animation != null)
				animation.cancel();
			view.setAnimation(null);
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		cancel();
        for (Animation animation : animations) {
            animation.cancel();
        }
		animations.clear();
		target = null;
	}
	
	public void setStartOffset2(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndAction(Runnable endAction) {
		this.endAction = endAction;
	}
}

/*
 * Shows how many password characters have been entered by selecting one dot image per character in
 * an inflated row, plus a hint text that can switch to an error state. setErrorTipText colors the
 * hint, shakes it through shake, and restores the resource color only when the shake ends.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;

/**
 * 输入密码
 */
public class PasswordInputView extends LinearLayout{

	private String password;
	private ViewGroup dotsContainer;
	private TextView markedWordsText;
	
	public PasswordInputView(Context context) {
		this(context, null);
	}
	
	public PasswordInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.view_password_input, this);
		dotsContainer = (ViewGroup) findViewById(R.id.password_LL);
		markedWordsText = (TextView) findViewById(R.id.marked_words_text);
	}
	
	public void setPassword(String password){
		// The stored password starts as null, so setPassword(null) returns here at first; once a
		// value is set, a null would reach password.length().
		if(TextUtils.equals(this.password, password)){
			return;
		}
		
		this.password = password;
		// Each child of the dots row is cast to ImageView; the first password.length() are
		// selected, e.g. "123" against six dots selects three.
		for(int i = 0; i < dotsContainer.getChildCount();i++){
			ImageView image = (ImageView) dotsContainer.getChildAt(i);
			if(i < password.length()){
				image.setSelected(true);
			}else{
				image.setSelected(false);
			}
		}
	}

	public void shake(final Runnable onEnd){
		// Moves the text between +5 and -5 px; 100 ms with four reversing repeats makes five
		// passes, about 500 ms, before onEnd runs.
		TranslateAnimation translateAnimation = new TranslateAnimation(5, -5, 0, 0);
		translateAnimation.setInterpolator(new OvershootInterpolator());
		translateAnimation.setDuration(100);
		translateAnimation.setRepeatCount(4);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		markedWordsText.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(null != onEnd){
					onEnd.run();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	public void setTipText(CharSequence text){
		markedWordsText.setText(text);
	}

	public TextView getMarkedwordstext(){
		return markedWordsText;
	}

	public void setErrorTipText(CharSequence text){
		markedWordsText.setText(text);
		markedWordsText.setTextColor(Color.parseColor("#E55E5E"));
		shake(new Runnable() {
			@Override
			public void run() {
				// Restoring only after the shake keeps the error color visible for its whole
				// length.
				markedWordsText.setTextColor(getResources().getColor(R.color.marked_words));
			}
		});
	}

}

/*
 * Shows a message in a 27 dp bar with a close button, attaching itself to the hosting Activity's
 * content view on show and removing itself on hide. showFor and makeText both lead into show. hide
 * runs from the close button, from the timer posted by showFor, or when called directly, and then
 * calls the dismiss listener.
 */
package com.obdedex.com.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdedex.com.R;

public class TopTipView extends FrameLayout implements View.OnClickListener{

	private int tipHeight;

	private TextView messageView;
	private CharSequence message;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private DialogInterface.OnDismissListener dismissListener;

	public TopTipView(@NonNull Context context){
		this(context, null);
	}

	public TopTipView(@NonNull Context context, @Nullable AttributeSet attrs){
		this(context, attrs, 0);
	}

	public TopTipView(@NonNull Context context, @Nullable AttributeSet attrs,
					  @AttrRes int defStyleAttr){
		super(context, attrs, defStyleAttr);

		initView(attrs, defStyleAttr);
	}

	private void initView(@Nullable AttributeSet attrs, @AttrRes int defStyleAttr){
		setClickable(true);
		// E.g. density 3 gives 81 px.
		tipHeight = (int) (getResources().getDisplayMetrics().density * 27);
		setBackgroundColor(0xcc303030);
		// Set before any parent exists, so the later addView in show uses a full-width bar of
		// tipHeight.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipHeight));

		setVisibility(GONE);
		inflate(getContext(), R.layout.view_top_tip, this);
		findViewById(R.id.btn_close_tip).setOnClickListener(this);

		messageView = (TextView) findViewById(R.id.tip_text);
		// message is still null here, so the text starts empty until setMessage fills it.
		messageView.setText(message);

	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();

	}

	@Override
	public void onClick(View v){
		if(v.getId() == R.id.btn_close_tip){
			hide();
		}
	}

	public void hide(){
		setVisibility(GONE);
		ViewGroup parent = (ViewGroup) getParent();
		if(null != parent){
			parent.removeView(this);
		}
		if(null != dismissListener){
			// No dialog exists, so the listener receives null.
			dismissListener.onDismiss(null);
		}
	}

	public void show(){
		ViewGroup parent = (ViewGroup) getParent();
		setVisibility(VISIBLE);
		// A view that already has a parent is only made visible again. Attaching happens only when
		// the context is an Activity; otherwise the view stays detached.
		if(null != parent){
			return;
		}
		if(getContext() instanceof Activity){
			Activity a = (Activity) getContext();
			ViewGroup content = (ViewGroup) a.getWindow().getDecorView().findViewById(android.R.id.content);
			if(null == content){
				content = (ViewGroup) a.getWindow().getDecorView();
			}
			content.addView(this);
		}
	}

	public void setMessage(CharSequence message){
		this.message = message;
		if(null == messageView){
			return;
		}
		messageView.setText(message);
	}

	public void showFor(long duration) {
		show();
		// The same runnable is posted each time; duration is in milliseconds.
		postDelayed(hideRunnable, duration);
	}

	public static TopTipView makeText(Context context, CharSequence message){

		// The returned tip is already shown and stays until hide runs.
		TopTipView t = new TopTipView(context);
		t.setMessage(message);
		t.show();
		return t;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
		this.dismissListener = onDismissListener;
	}
}

/*
 * A SwipeRefreshLayout that uses the app's primary editor colour for its spinner when inflated
 * with attributes, takes its parent's background when it has none, and lets an outside listener
 * observe every touch event before normal dispatch. It also stores a CanChildScrollCallback with a
 * getter and setter.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;

/**
 *
 * 扩展SwipeRefreshLayout控件
 *
 *  Note:
 *  支持自定义回调 {@link CanChildScrollCallback}
 */
public class XSwipeRefreshLayout extends SwipeRefreshLayout {
	private static final String TAG = "XSwipeRefreshLayout";

	public XSwipeRefreshLayout(Context context) {
		super(context);
	}

	public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructor that takes attributes sets the colour scheme.
		setColorSchemeResources(R.color.editorColorPrimary);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(getBackground() == null){
			// If the view still has no background when attached, it reuses the parent's
			// background.
			if(getParent() != null) {
				setBackground(((ViewGroup) getParent()).getBackground());
			}
		}
	}

	private CanChildScrollCallback canChildScrollCallback;

	private View.OnTouchListener touchListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(touchListener != null){
			// The listener's return value is ignored, so it can watch events but never consume
			// them.
			touchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public CanChildScrollCallback getCanChildScrollCallback() {
		return canChildScrollCallback;
	}

	public void setCanChildScrollCallback(CanChildScrollCallback canChildScrollCallback) {
		this.canChildScrollCallback = canChildScrollCallback;
	}

	public void setOnDispatchTouchEvent(View.OnTouchListener onTouchListener) {
		this.touchListener = onTouchListener;
	}

	public interface CanChildScrollCallback {
		boolean canChildScroll();
	}

}

/*
 * Wraps a view shown as a floating system window through WindowManager and tracks whether it is
 * attached, so show and hide can be called repeatedly. The factories build wrap-content layout
 * params. The constructor fixes the window type, pixel format, gravity and flags, so only size and
 * position come from the caller.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 浮动组件辅助类
 */
public class FloatingView {

	private WindowManager windowManager;
	private Context context;
	private WindowManager.LayoutParams params;
	private View view;
	private boolean shown;

	FloatingView(Context context, View view, WindowManager.LayoutParams lp) {
		this.context = context;
		this.view = view;
		this.params = lp;
		// TYPE_PHONE is an overlay above other apps and needs the overlay permission; left-top
		// gravity makes x and y offsets from the screen's top-left corner.
		this.params.type = WindowManager.LayoutParams.TYPE_PHONE;
		this.params.format = PixelFormat.RGBA_8888;
		this.params.gravity = Gravity.LEFT | Gravity.TOP;
		// FLAG_NOT_FOCUSABLE leaves key input with the window below; this assignment replaces any
		// flags the caller set.
		this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void show() {
		// The flag stops the same view from being added twice, which WindowManager rejects with an
		// exception.
		if(shown) return;
		shown = true;
		windowManager.addView(view, params);
	}

	public void update() {
		// A hidden view is added first so updateViewLayout always has an attached view; setX, setY
		// and setPosition therefore also show it.
		if(!shown) {
			show();
		}
		windowManager.updateViewLayout(view, params);
	}

	public void hide() {
		if(!shown) return;
		shown = false;
		windowManager.removeView(view);
	}

	public void setX(int x) {
		params.x = x;
		update();
	}

	public void setY(int y) {
		params.y = y;
		update();
	}

	public void setPosition(int x, int y) {
		params.x = x;
		params.y = y;
		update();
	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}

	public Context getContext() {
		return context;
	}

	public View getView() {
		return view;
	}

	public static FloatingView createFromResource(Context context, @DrawableRes int resId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(resId);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		return new FloatingView(context, imageView, lp);
	}

	public static FloatingView createFromView(Context context, View view) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		return new FloatingView(context, view, lp);
	}

}

/*
 * Shows a view as a floating overlay through WindowManager. The constructor fixes the window type,
 * pixel format, top-left gravity and not-focusable flag on the given params. mShowing tracks
 * whether the view is attached, so repeated show or dismiss calls do nothing. The position setters
 * write x and y into the shared params and call updateLayout, which attaches the view first if
 * needed. The factories build params that wrap the content.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮窗
 */
public class FloatWindow {
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private Context mContext;
    private View mView;
    /**
     * True between show and dismiss; guards against adding or removing the view twice.
     */
    private boolean mShowing;

    /**
     * Overwrites type, format, gravity and flags on the caller's params, so values set there
     * beforehand are lost.
     */
    FloatWindow(Context context, View view, WindowManager.LayoutParams layoutParams) {
        mContext = context;
        mView = view;
        mLayoutParams = layoutParams;
        // TYPE_PHONE is a system overlay type, which needs the overlay-window permission.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // With TOP | LEFT, x and y are offsets from the top-left corner, so setLocation(100, 200)
        // puts the view 100 px from the left and 200 px from the top.
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Not focusable, so key input goes to the window behind the overlay.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (!mShowing) {
            mShowing = true;
            mWindowManager.addView(mView, mLayoutParams);
        }
    }

    /**
     * Calling show first means updateViewLayout is only applied to a view that is attached.
     */
    public void updateLayout() {
        if(!mShowing){
            this.show();
        }
        mWindowManager.updateViewLayout(mView, mLayoutParams);
    }

    public void dismiss() {
        if (mShowing) {
            mShowing = false;
            mWindowManager.removeView(mView);
        }
    }

    public void setLayoutLeft(int x) {
        mLayoutParams.x = x;
        updateLayout();
    }

    public void setLayoutTop(int y) {
        mLayoutParams.y = y;
        updateLayout();
    }

    public void setLocation(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        updateLayout();
    }

    /**
     * Returns the live params object; changes take effect at the next updateLayout.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    /**
     * 创建一张图片
     *
     * @param context
     * @param image
     * @return
     */
    public static FloatWindow createImage(Context context, @DrawableRes int image) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(image);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        return new FloatWindow(context, iv, layoutParams);
    }

    /**
     * The view must not already have a parent, because show adds it to the window manager.
     */
    public static FloatWindow createView(Context context, View view) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        return new FloatWindow(context, view, layoutParams);
    }
}

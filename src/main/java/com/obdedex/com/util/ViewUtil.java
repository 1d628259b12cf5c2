package com.obdedex.com.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** View helpers under the older name. */
public class ViewUtil {

    /** A tap (down then up) in the middle of the view, as if the user touched it. */
    public static void mockClick(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    public static void setTextViewShadowColor(TextView view, int color) {
        KeyboardUtils.applyTextShadow(view, color);
    }

    public static Drawable makeFadeDrawable(Drawable current, Bitmap bitmap) {
        return KeyboardUtils.createTransitionDrawable(current, bitmap);
    }
}

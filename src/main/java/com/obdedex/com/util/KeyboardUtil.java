/*
 * Detects the soft keyboard by listening to every global layout pass on the activity's decor view.
 * Each pass compares the bottom of the visible display frame with the decor height minus the
 * navigation bar height. The listener keeps the last computed gap and calls the
 * SoftKeyboardListener only when that gap changes.
 */
package com.obdedex.com.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtil {
    /**
     * Register activity-wide OnGlobalLayoutListener to determine visibility of software keyboard.
     */
    public static void observeSoftKeyboard(final Activity activity, final SoftKeyboardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, so a first gap of zero or more always counts as a change and is
            // reported.
            int prevHeight = -1;
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                String TAG = "observeSoftKeyboard";
                LogHelper.Logger.log(TAG, "frame=" + r);
                int displayHeight = r.bottom;
                int height = decorView.getHeight() - SystemUtils.getNavigationBarHeight(activity);
                // Gap between the usable height and the bottom of the visible frame. It is passed
                // on as the keyboard height.
                int h = height - displayHeight;
                LogHelper.Logger.log(TAG, "prevHeight=" + prevHeight + ", displayHeight=" + displayHeight + ", height=" + height);

                if (prevHeight != h) {
                    // The keyboard counts as shown when the visible bottom is at most 80% of the
                    // height. Example: height 2000 and bottom 1200 give 0.6, so it is visible with
                    // a gap of 800.
                    boolean hideSoftkey = ((double) displayHeight / height) > 0.8;
                    listener.onKeyboardChanged(h, !hideSoftkey);
                }
                prevHeight = h;
            }
        });
    }

    /**
     * Callback interface for SoftKeyboard events
     */
    public interface SoftKeyboardListener {
        void onKeyboardChanged(int keyboardHeight, boolean isSoftKeyboardVisible);
    }
}

package com.obdedex.com.util;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/** View helpers; the set-up calls put the app's font on a view tree ({@link TypefaceUtil}). */
public class ViewUtils {

    public static void setupRootView(View view) { TypefaceUtil.setTypeface(view); }
    public static void setupTextView(View view) { TypefaceUtil.setTypeface(view); }
    public static void applyTextStyle(View view) { TypefaceUtil.setTypeface(view); }
    public static void setup(View view) { TypefaceUtil.setTypeface(view); }
    public static void applyDefaults(View view) { TypefaceUtil.setTypeface(view); }
    public static void initView(View view) { TypefaceUtil.setTypeface(view); }
    public static void init(View view) { TypefaceUtil.setTypeface(view); }
    public static void adjustView(View view) { TypefaceUtil.setTypeface(view); }

    public static void applyTypeface(View view, Typeface typeface, boolean keepStyle) {
        TypefaceUtil.applyTypeface(view, typeface, keepStyle);
    }

    /** Touch feedback: the theme's selectable-item background. */
    public static void setRipple(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setBackground(a.getDrawable(0));
        a.recycle();
    }

    public static void setFocusable(View view, boolean focusable) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
    }

    /** Moves the content below a see-through status bar: top padding of the bar's height. */
    public static void fitStatusBar(View view) { fitStatusBar(view, false); }

    /** growHeight: a view with a fixed height also grows by the bar's height. */
    public static void fitStatusBar(View view, boolean growHeight) {
        if (view == null) return;
        int h = StatusBarCompat.getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (growHeight && lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
    }
}

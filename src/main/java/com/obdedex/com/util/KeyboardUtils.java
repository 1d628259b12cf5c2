package com.obdedex.com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Soft keyboard and small view helpers the screens call under this name. */
public class KeyboardUtils {
    private static final int FADE_MS = 200;

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = imm(view);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hide(View view) { hideKeyboard(view); }

    public static void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = imm(view);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void show(View view) { showKeyboard(view); }
    public static void showSoftInput(View view) { showKeyboard(view); }

    /** A text shadow in the given colour; colour 0 removes it. */
    public static void applyTextShadow(TextView view, int color) {
        if (color == 0) {
            view.setShadowLayer(0, 0, 0, 0);
        } else {
            view.setShadowLayer(4f, 2f, 2f, color);
        }
    }

    public static void applyShadowColor(TextView view, int color) { applyTextShadow(view, color); }

    /** Fades from the current drawable to the bitmap; a null bitmap keeps the current drawable. */
    public static Drawable createTransitionDrawable(Drawable current, Bitmap bitmap) {
        if (bitmap == null) return current;
        Drawable from = current != null ? current : new ColorDrawable(Color.TRANSPARENT);
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{from, new BitmapDrawable(null, bitmap)});
        td.setCrossFadeEnabled(true);
        td.startTransition(FADE_MS);
        return td;
    }

    public static Drawable buildCoverDrawable(Drawable current, Bitmap bitmap) { return createTransitionDrawable(current, bitmap); }
    public static Drawable createDrawable(Drawable current, Bitmap bitmap) { return createTransitionDrawable(current, bitmap); }

    /** Moves the view's content down by offset px (its top padding). */
    public static void setTopOffset(View view, int offset) {
        view.setPadding(view.getPaddingLeft(), offset, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Called when a pager's host goes away; the adapter holds nothing here that must be freed. */
    public static void release(PagerAdapter adapter) {
    }
}

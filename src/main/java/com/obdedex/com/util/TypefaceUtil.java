package com.obdedex.com.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.AppState;

/** Puts the app's own font (AppState.getAppTypeface) on a view and every text view under it. */
public class TypefaceUtil {

    public static void setTypeface(View view) {
        Typeface typeface;
        try {
            typeface = AppState.getInstance().getAppTypeface();
        } catch (RuntimeException e) {
            // the font asset is missing: the system font stays
            Logger.warn("TypefaceUtil", "app font not loaded: " + e.getMessage());
            return;
        }
        applyTypeface(view, typeface, true);
    }

    /** keepStyle: each text view keeps its own bold/italic style. */
    public static void applyTypeface(View view, Typeface typeface, boolean keepStyle) {
        if (view == null || typeface == null) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Typeface old = tv.getTypeface();
            if (keepStyle && old != null) {
                tv.setTypeface(typeface, old.getStyle());
            } else {
                tv.setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface, keepStyle);
            }
        }
    }
}

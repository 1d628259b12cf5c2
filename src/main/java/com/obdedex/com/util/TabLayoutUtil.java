package com.obdedex.com.util;

import android.view.View;

/** Tab bar helpers. */
public class TabLayoutUtil {

    /** Lays the tab bar out again after its tabs changed. */
    public static void refresh(View tabLayout) {
        if (tabLayout == null) return;
        tabLayout.requestLayout();
        tabLayout.invalidate();
    }
}

/*
 * Page transformer for ViewPager that scales pages about their bottom centre. The centred page is
 * drawn at full size. A neighbour shrinks linearly to `scale` (default 0.85) at one page away and
 * stays at that size beyond. Every call marks the page visible.
 */
package com.obdedex.com.common.transform;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float DEFAULT_SCALE = 0.85F;
    /**
     * Scale at one page away and beyond; 1 disables the effect.
     */
    private float scale = DEFAULT_SCALE;

    public ScalePageTransformer() {
    }

    public ScalePageTransformer(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setVisibility(View.VISIBLE);
        // The pivot is at the bottom centre, so shrunk pages keep their bottom edge at the same
        // place; measured sizes are 0 before measurement.
        view.setPivotY(view.getMeasuredHeight());
        view.setPivotX(view.getMeasuredWidth()/2);
        float scaleFactor;
        if (position < -1){//页面[-Inf,-1],放小
            scaleFactor = scale;
        }
        else if(position <= 0){// [-1,0],偏移页，放大
            // Grows from scale at -1 to 1 at 0, e.g. position -0.5 with 0.85 gives 0.85 + 0.15 *
            // 0.5 = 0.925.
            scaleFactor = scale + ((1 - scale) * (1 + position));
        }
        else if (position <= 1) {//[0,1],偏移页放小
            // Mirror of the left side: position 0.5 also gives 0.925, and position 1 gives scale.
            scaleFactor = scale + ((1 - scale) * (1 - position));
        } else { // page: [+1,+Inf] 放小
            scaleFactor = scale;
        }
        ViewCompat.setScaleX(view, scaleFactor);
        ViewCompat.setScaleY(view, scaleFactor);

    }
}

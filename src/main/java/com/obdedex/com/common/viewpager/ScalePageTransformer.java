/*
 * Scales ViewPager pages by how far they sit from the center, so the focused page is full size and
 * its neighbours shrink to a minimum scale. The scale changes linearly between offsets −1 and 1
 * and stays at the minimum beyond them.
 */
package com.obdedex.com.common.viewpager;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 说明：ViewPager 缩放动画效果
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    /**
     * Lower bound of the scale, reached at offset ±1 or beyond; the no-argument constructor keeps
     * 0.85.
     */
    private float mMinScale = MIN_SCALE;

    public ScalePageTransformer(){

    }

    public ScalePageTransformer(float minScale){
        mMinScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setVisibility(View.VISIBLE);
        // Pivot at bottom-center, so pages shrink toward their bottom edge rather than their
        // middle.
        view.setPivotY(view.getMeasuredHeight());
        view.setPivotX(view.getMeasuredWidth() / 2);
        float scale;
        if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
            scale = mMinScale;

        } else if (position <= 0) { // [-1,0]
            // With mMinScale 0.85 and position −0.5: 0.85 + 0.15 × 0.5 = 0.925; position −1 gives
            // 0.85 and 0 gives 1.
            scale = mMinScale + (1 - mMinScale) * (1 + position);


        } else if (position <= 1) { // (0,1]
            // Mirror of the left side: position 0.5 also gives 0.925.
            scale = mMinScale + (1-mMinScale) * (1-position);
        } else { // (1,+Infinity]
        // This page is way off-screen to the right.
            scale = mMinScale;
        }
        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);

    }
}

/*
 * Page transformer for a ViewPager that lets the current page slide out to the left normally while
 * the page entering from the right is held in place, so it is uncovered rather than slid in. Pages
 * more than one width away are made transparent and invisible.
 */
package com.obdedex.com.print.preview.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CardPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_PAGE_OFFSET = 1.f;

    public CardPageTransformer() {

    }

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0f);
        } else if (position <= 1) { // (0,1]
            view.setAlpha(1);
            // This cancels the pager's own offset. At position 0.5 on a 1000 px page the view is
            // shifted by -500 px, so it stays where the current page sits.
            view.setTranslationX(-pageWidth * position);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }

        // Visibility follows alpha, so pages faded to 0 are also made invisible and stop drawing.
        if (view.getAlpha() == 0) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Holds the page left of center fully opaque and in place, and pins the page arriving from the
 * right at the screen's origin by translating it against the pager's scroll offset; pages more
 * than one width away are made transparent and hidden.
 */
package com.obdedex.com.print.preview.page;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
    private static final float ONE = 1f;
    @Override
    public void transformPage(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position < -1) {
            // 滑到左边界了
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
        } else if (position <= 1) {
            // 滑动中
            page.setAlpha(1);
            // At position 0.5 on a 1080-px page the pager shifts the page by 540 px, and this -540
            // translation cancels that shift.
            page.setTranslationX(-pageWidth * position);

        } else {
            // 滑到右边了
            page.setAlpha(0);
        }

        // INVISIBLE views are not drawn and take no touches, so off-screen pages stay out of the
        // way.
        if (page.getAlpha() == 0) {
            page.setVisibility(View.INVISIBLE);
        } else {
            page.setVisibility(View.VISIBLE);
        }
    }
}

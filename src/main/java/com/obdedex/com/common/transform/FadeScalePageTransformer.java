/*
 * Page transformer for ViewPager. The page on the right of the current one stays in place while it
 * fades out and shrinks toward 75%. The current and left page slides normally at full size. Pages
 * more than one width away are transparent. Each call sets the page to INVISIBLE when its alpha is
 * 0 and to VISIBLE otherwise.
 */
package com.obdedex.com.common.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeScalePageTransformer implements ViewPager.PageTransformer {

    /**
     * Scale of a page one full width to the right; it grows linearly to 1 as the page reaches the
     * centre.
     */
    private static final float MIN_SCALE = 0.75F;
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1){//页面[-Inf,-1]，user看不到，
            view.setAlpha(0F);
        }
        else if(position<=0){// [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Resets the transform left by an earlier pass through the (0,1] branch.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        else if (position <= 1) {//[0,1]时近大远小
            // Fade the page out.
            view.setAlpha(1 - position);
            // Cancels the pager's own slide so the page stays put, e.g. position 0.5 with width
            // 400 gives -200.
            view.setTranslationX(pageWidth * -position);

            // Linear from 1 at position 0 to 0.75 at position 1, e.g. 0.5 gives 0.75 + 0.5 * 0.25
            // = 0.875.
            float scaleFactor = MIN_SCALE + (1- Math.abs(position)) * (1 - MIN_SCALE);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // page: [+1,+Inf]
            view.setAlpha(0F);
        }
        // Fully transparent pages are made invisible so they can't take touches; a returning page
        // gets VISIBLE back.
        if (view.getAlpha() == 0){
            view.setVisibility(View.INVISIBLE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * A ViewPager whose swiping can be switched off at runtime with setSlide.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {

    private boolean slideEnabled=true;

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideViewPager(Context context) {
        this(context,null);
    }

    public void setSlide(boolean slide){
        slideEnabled=slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When sliding is off, this and onTouchEvent return false without calling the ViewPager
        // code, so swipes neither turn pages nor are taken from the child views.
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }
}

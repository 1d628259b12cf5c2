/*
 * ViewPager whose swiping can be switched off. While the flag is false, both touch hooks return
 * false without running the ViewPager logic, so the pager neither takes gestures from its children
 * nor scrolls. The flag starts true and changes only through setSlide.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PrinterViewPager extends ViewPager {

    private boolean slideEnabled = true;

    public PrinterViewPager(Context context) {
        this(context, null);
    }

    public PrinterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }

    public void setSlide(boolean bo){
        this.slideEnabled = bo;
    }
}

/*
 * Turns a ViewPager into a looping pager: when the adapter is a LoopPagerAdapter, logical indexes
 * are shifted by an offset of a hundred times the real page count on the way in and reduced modulo
 * the real count on the way out, so the user can swipe far in either direction. Every index method
 * reads the adapter, so one must be set before they are called.
 */
package com.obdedex.com.calendarview.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager{
    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final PagerAdapter pagerAdapter) {
        super.setAdapter(pagerAdapter);
        setCurrentItem(0);
    }

    public void setAdapterAt(PagerAdapter pagerAdapter,int index){
        super.setAdapter(pagerAdapter);
        // Calls super directly, so index is a raw pager position with no offset added.
        super.setCurrentItem(index,false);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if(getAdapter().getCount() == 0){
            super.setCurrentItem(item, smoothScroll);
        }else {
            super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()), smoothScroll);
        }
    }

    @Override
    public int getCurrentItem() {
        if(getAdapter().getCount() == 0){
            return super.getCurrentItem();
        }else {
            int position = super.getCurrentItem();
            if (getAdapter() instanceof LoopPagerAdapter) {
                LoopPagerAdapter infinitePagerAdapter = (LoopPagerAdapter) getAdapter();
                // Example: with 5 real pages the offset is 500, and raw position 503 gives 503 % 5
                // = 3.
                return position % infinitePagerAdapter.getRealCount();
            } else return super.getCurrentItem();
        }

    }

    public int getOffsetAmount() {
        if (getAdapter().getCount() ==0)return 0;
        if (getAdapter() instanceof LoopPagerAdapter) {
            LoopPagerAdapter infiniteAdapter = (LoopPagerAdapter) getAdapter();
            return infiniteAdapter.getRealCount() * 100;
        } else return 0;
    }

}

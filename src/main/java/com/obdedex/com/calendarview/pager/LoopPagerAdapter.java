package com.obdedex.com.calendarview.pager;

import android.support.v4.view.PagerAdapter;

/**
 * A pager adapter whose pages repeat: getCount() is a large multiple of getRealCount(), and
 * InfiniteViewPager maps positions back to the real index with position % getRealCount().
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private static final int LOOPS = 200;

    /** The number of distinct pages. */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() * LOOPS;
    }
}

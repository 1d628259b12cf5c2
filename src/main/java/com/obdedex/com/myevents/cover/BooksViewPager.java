/*
 * A paging view that sizes book covers to its own height and centers one book with its neighbours
 * peeking in. After a layout change it runs a delayed resize that scales the cover configuration,
 * then sets side padding and page margin from the leftover width, and notifies the configuration's
 * listeners. The configuration comes from setCoverConfig or from a CoverConfig tag; without one
 * the resize does nothing.
 */
package com.obdedex.com.myevents.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.obdedex.com.common.widget.MyViewPager;

public class BooksViewPager extends MyViewPager{
    private static final String TAG = "BooksViewPager";
    private CoverConfig mCoverConfig;
    private int mScreenHeight;

    private Runnable mResizeAction = new Runnable() {
        @Override
        public void run() {
            CoverConfig coverConfig = getCoverConfig();
            if(coverConfig == null) return;
            mScreenHeight = getResources().getDisplayMetrics().heightPixels;
            int height = getHeight();
            // Height is kept at least half the screen, e.g. a 700px view on a 1920px screen is
            // sized as 960.
            if(height < mScreenHeight/2) height = mScreenHeight/2;
            Log.i(TAG, "ResizeAction::height="+height);

            // 以[520, 824] 为基准
            coverConfig.initRects();

            float bookHeight = coverConfig.pageRect.getHeight();
            coverConfig.setScale(height / bookHeight);
            Log.i(TAG, "ResizeAction::config.scale=" + coverConfig.getScale());

            // 剩余宽度
            int bookWidth = coverConfig.pageRect.getWidth();
            // Half the unused width per side, e.g. view 1080 and book 600 give left 240 and a
            // margin of 120 minus the shadow offset.
            int left = (getWidth() - bookWidth) / 2;
            // 书籍间距, 减去阴影长度使左右书籍重叠一点
            int pageMargin =  (int) (left / 2 - BookCoverImageMaker.getInstance(getContext()).getShadowOffset());
            setPageMargin(pageMargin);
            // 左右不显示用的位置
            setPadding(left,0,left,0);
            coverConfig.notifyListeners();
        }
    };

    public BooksViewPager(Context context) {
        super(context);
        setScrollable(true);
    }

    public BooksViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            // Dropping any pending run first means a burst of layout changes triggers only one
            // resize, 200 ms after the last.
            removeCallbacks(mResizeAction);
            postDelayed(mResizeAction,200);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public CoverConfig getCoverConfig() {
        return mCoverConfig;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Any other tag type is only stored and leaves the current configuration unchanged.
        if(tag instanceof CoverConfig) {
            setCoverConfig((CoverConfig) tag);
        }
    }

    public void setCoverConfig(CoverConfig coverConfig) {
        this.mCoverConfig = coverConfig;
    }
}

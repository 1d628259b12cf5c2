/*
 * Sizes a pager's pages from a CoverConfig. When layout changes while the pager is enabled, a
 * resize runs 200 ms later; enabling the pager runs it at once. The resize scales the config so a
 * page fills the pager's height (at least half the screen), pads the pager so the page sits
 * centred, sets the page margin and notifies the config's listeners. The config comes from
 * setCoverConfig or from a CoverConfig passed to setTag; without one the resize does nothing.
 */
package com.obdedex.com.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.cover.CoverConfig;

public class BooksViewPager extends MyViewPager {
    private static final String TAG = "BooksViewPager";

    private int screenHeight;

    private CoverConfig coverConfig;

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

        if (changed) {
            if (isEnabled()) {
                // Removing the pending run before posting again means a burst of layout changes
                // gives one resize, 200 ms after the last change.
                removeCallbacks(resizeAction);
                postDelayed(resizeAction,200);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Example: screen 1920 px, pager height 800 gives height 960; pageRect height 480 gives scale
     * 2.0; pager width 1080 and page width 600 give padding 240 and a margin of 120 minus the
     * shadow offset.
     */
    private Runnable resizeAction = new Runnable() {
        @Override
        public void run() {
            CoverConfig config = getCoverConfig();
            if (config == null) {
                return;
            }
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            int height = getHeight();

            // 高度至少为屏幕高度的一半
            if (height < screenHeight/2) {
                height = screenHeight/2;
            }

            Log.i(TAG, "ResizeAction::height=" + height);

            // pageRect is read only after initRects, so the scale and width come from the rects it
            // sets up.
            config.initRects();

            config.setScale(height / (float) config.pageRect.getHeight());

            Log.i(TAG, "ResizeAction::config.scale=" + config.getScale());
            int width = config.pageRect.getWidth();
            int padding = (getWidth() - width) / 2;
            int pageMargin = (int) (padding / 2 - BookCoverImageMaker.getInstance(getContext()).getShadowOffset());
            setPageMargin(pageMargin);
            setPadding(padding, 0, padding, 0);
            // Listeners such as CoverView re-run their layout with the new scale.
            config.notifyListeners();

        }
    };

    public CoverConfig getCoverConfig() {
        return coverConfig;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Lets a layout or adapter attach the config through the view tag.
        if (tag instanceof CoverConfig) {
            setCoverConfig((CoverConfig) tag);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Unlike the layout path, this resizes synchronously, so it needs the config to be set
        // first.
        if (enabled) {
            if (resizeAction != null ) {
                resizeAction.run();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a posted resize so it cannot run after the pager has left the window.
        removeCallbacks(resizeAction);
        super.onDetachedFromWindow();
    }

    public void setCoverConfig(CoverConfig coverConfig) {
        this.coverConfig = coverConfig;
    }
}

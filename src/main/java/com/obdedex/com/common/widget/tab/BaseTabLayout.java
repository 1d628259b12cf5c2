/*
 * Keeps tabs in a horizontal LinearLayout inside the scroll view and tracks one selected tab; tab
 * clicks, page changes, addTab and populateFromPager all select through selectTab, which updates
 * selected states, moves the pager, scrolls the strip and calls the listener. With a ViewPager
 * attached, tabs are rebuilt from the adapter's count and page titles on setup and on each adapter
 * data change. A tab's position is its index when added, and it must match both its strip child
 * index and its pager page.
 */
package com.obdedex.com.common.widget.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling strip of tabs (TabHolder.CustomTab) that can follow a ViewPager: one tab for each page
 * titled by the adapter, a tap selects the page and a page change selects the tab.
 */
public class BaseTabLayout extends HorizontalScrollView {

    /**
     * Scrollable tabs wrap their content; fixed tabs share the width equally by weight.
     */
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    /**
     * addTab and selectTab cast to this subclass, so tabs must come from newTab; a plain
     * TabHolder.CustomTab fails the cast.
     */
    public static class CustomTab extends TabHolder.CustomTab {
        CustomTab(BaseTabLayout parent) {
            super(parent);
        }
    }

    private final LinearLayout strip;
    private final List<CustomTab> tabs = new ArrayList<>();
    /**
     * Null when there are no tabs or none has been selected yet.
     */
    private CustomTab selected;
    private TabHolder.TabSelectedListener listener;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private int mode = MODE_SCROLLABLE;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPager();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Skips positions with no tab and the tab already selected, so a page change never
            // fires onTabReselected; this also stops the loop when selectTab itself moved the
            // pager.
            if (position >= 0 && position < tabs.size() && tabs.get(position) != selected) {
                selectTab(tabs.get(position));
            }
        }
    };

    public BaseTabLayout(Context context) {
        this(context, null);
    }

    public BaseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport's width when it is narrower, which fixed mode's
        // weights need to share the full width.
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(TabHolder.TabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to existing tabs at once; tabs added later read mode through tabParams.
     */
    public void setTabMode(int mode) {
        this.mode = mode;
        for (CustomTab tab : tabs) {
            tab.view.setLayoutParams(tabParams());
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        return mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CustomTab newTab() {
        return new CustomTab(this);
    }

    /** A new tab that shows the given layout. */
    public CustomTab newTab(int layoutId) {
        CustomTab tab = newTab();
        tab.setCustomView(layoutId);
        return tab;
    }

    public void addTab(TabHolder.CustomTab tab) {
        CustomTab t = (CustomTab) tab;
        // Tabs are only cleared all together, so positions stay equal to list indexes.
        t.position = tabs.size();
        tabs.add(t);
        strip.addView(t.view, tabParams());
        // The first tab added this way is selected, firing the listener.
        if (selected == null) {
            selectTab(t);
        }
    }

    /** Adds the tab; it is selected only when setSelected is true. */
    public void addTab(TabHolder.CustomTab tab, boolean setSelected) {
        CustomTab t = (CustomTab) tab;
        t.position = tabs.size();
        tabs.add(t);
        strip.addView(t.view, tabParams());
        if (setSelected) {
            selectTab(t);
        }
    }

    /**
     * Clears selected without calling onTabUnselected.
     */
    public void removeAllTabs() {
        strip.removeAllViews();
        tabs.clear();
        selected = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public CustomTab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public CustomTab getTab(int index) {
        return getTabAt(index);
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    /**
     * A second select of the same tab only reports onTabReselected. Otherwise the listener hears
     * unselected for the old tab before selected for the new one, and the pager moves only when it
     * shows another page.
     */
    void selectTab(TabHolder.CustomTab tab) {
        CustomTab previous = selected;
        if (previous == tab) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        selected = (CustomTab) tab;
        if (previous != null) {
            previous.setSelectedState(false);
            if (listener != null) listener.onTabUnselected(previous);
        }
        selected.setSelectedState(true);
        if (viewPager != null && viewPager.getCurrentItem() != selected.position) {
            viewPager.setCurrentItem(selected.position);
        }
        setScrollPosition(selected.position, 0, true);
        if (listener != null) listener.onTabSelected(selected);
    }

    /** Scrolls the strip so the tab at that position (plus an offset towards the next) shows. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        View tab = position >= 0 && position < strip.getChildCount() ? strip.getChildAt(position) : null;
        if (tab != null) {
            // Centres the tab; example: left 300, width 100, view width 400 gives x 150, and
            // offset 0.5 gives 200. Negative x is clamped to 0.
            int x = tab.getLeft() + (int) (tab.getWidth() * positionOffset) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(0, x), 0);
        }
    }

    /**
     * Detaches from the previous pager and adapter first; the adapter is read once here, so one
     * set on the pager later is followed only after another call. A null pager leaves no tabs.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        pagerAdapter = pager == null ? null : pager.getAdapter();
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(adapterObserver);
        }
        populateFromPager();
    }

    private void populateFromPager() {
        // Every rebuild makes new tabs, so custom views and tags on old tabs are lost, and the old
        // selection gets no onTabUnselected.
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CustomTab tab = newTab();
            tab.setText(pagerAdapter.getPageTitle(i));
            addTab(tab, false);
        }
        // If the pager's page has no tab, no tab is selected.
        if (viewPager != null && viewPager.getCurrentItem() < tabs.size()) {
            selectTab(tabs.get(viewPager.getCurrentItem()));
        }
    }
}

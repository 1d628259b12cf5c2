/*
 * Feeds a view pager one web-view fragment per navigation item, titled from each item. setItems
 * swaps the list and refreshes, and getItem serves pages from a position-keyed cache that
 * getFragment also reads.
 */
package com.obdedex.com.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obdedex.com.home.model.WorldNavConfig;
import com.obdedex.com.web.WebViewFragment;

import java.util.List;

public class WorldPageAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<WorldNavConfig.WorldNavItem> mItems;
    /**
     * Keyed by page position and never cleared, so it holds the last fragment handed out for each
     * index.
     */
    private SparseArray<WebViewFragment> mCachedFragments;


    public WorldPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mCachedFragments = new SparseArray<>();
    }

    public void setItems(List<WorldNavConfig.WorldNavItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        final WorldNavConfig.WorldNavItem item = mItems.get(position);
        WebViewFragment fragment = mCachedFragments.get(position);
        if (fragment == null) {
            fragment = WebViewFragment.newInstance(item.getUrl());
        } else {
            // A reused fragment gets the item's current URL written into its arguments and is
            // asked to load it if visible, so a list change at the same position repoints the
            // existing page.
            fragment.getArguments().putString(WebViewFragment.EXTRA_URL, item.getUrl());
            fragment.loadUrlIfVisible();
        }
        mCachedFragments.put(position, fragment);
        return fragment;
    }

    public WebViewFragment getFragment(int position) {
        return mCachedFragments.get(position);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final WorldNavConfig.WorldNavItem item = mItems.get(position);
        return item.getTitle(mContext);

    }
}

/*
 * Supplies the template screen's pager with a fixed list of fragments and matching tab titles. The
 * titles are indexed by the same position as the fragments.
 */
package com.obdedex.com.store.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TemplatePagerAdapter extends FragmentPagerAdapter {

    /**
     * Must have at least as many entries as fragments, or getPageTitle throws for the extra
     * positions.
     */
    private final String[] titles;

    private List<Fragment> fragments;

    public TemplatePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

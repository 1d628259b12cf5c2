/*
 * Supplies the store's tab pages, one per entry in types. A type named "print" gets the single
 * print-detail fragment built in the constructor, and every other type gets a new ChildFragment
 * that carries the source, sort mode and keyword. Tab titles come from each type's category name,
 * except the first tab, which always shows a fixed label.
 */
package com.obdedex.com.store.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.store.ui.ChildFragment;
import com.obdedex.com.store.ui.PrintDetailFragment;

import java.util.List;

public class StorePagerAdapter2 extends FragmentPagerAdapter{
    private List<BaseFragment> fragments;
    String keyword;
    private int sortMode;
    List<StoreHomeTypeModel> types;
    private String source;
    private PrintDetailFragment printFragment;


    public StorePagerAdapter2(FragmentManager fm,String source,int sortMode, String keyword,List<BaseFragment> fragments,List<StoreHomeTypeModel> types) {
        super(fm);
        this.source = source;
        this.sortMode = sortMode;
        this.keyword = keyword;
        this.fragments = fragments;
        this.types = types;
        // Created once here, so every "print" position returns this same fragment instance.
        printFragment = PrintDetailFragment.newInstance();
    }


    @Override
    public Fragment getItem(int position){
        StoreHomeTypeModel model = types.get(position);
        if ("print".equals(model.getType())) {
            return printFragment;
        } else {
            return ChildFragment.newInstance(model, source, sortMode, keyword);
        }
    }
    @Override
    public int getCount() {
        // A null types list gives zero pages, so no getItem or getPageTitle call happens.
        return types == null ? 0 : types.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // Position 0 gets this fixed title whatever type sits there; later positions use the
            // category name.
            return "打印";
        } else {
            return types.get(position).getCateName();
        }
    }
}

/*
 * Pages through a list of StoreDetailModel items, creating a TemplateDetailFragment for each
 * position from that item, the fixed purpose and the shared string map. FragmentStatePagerAdapter
 * saves and restores the fragments' state as pages move in and out.
 */
package com.obdedex.com.artist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.TemplateDetailFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    private List<StoreDetailModel> mList;
    private Map<StoreDetailModel, BaseFragment> mFragments;
    private Map<String,String> mStringMap;
    /**
     * Fixed for the adapter's lifetime and passed unchanged to every page's fragment.
     */
    private final int purpose;
    public DetailPagerAdapter(int purpose, FragmentManager fm, List<StoreDetailModel> list,Map<String,String> map) {
        super(fm);
        // The caller's list is stored by reference, so addData appends to that same list.
        this.mList = list;
        this.mStringMap = map;
        mFragments = new HashMap<>();
        this.purpose=purpose;
    }

    @Override
    public Fragment getItem(int position) {
        StoreDetailModel model = mList.get(position);
        // A new fragment is built on each call; the pager calls this only when no saved fragment
        // exists for the position.
        BaseFragment fragment = TemplateDetailFragment.newInstance(model, purpose,mStringMap);
        return fragment;
    }

    public void addData(Collection<StoreDetailModel> data) {
        mList.addAll(data);
        // Lets the pager pick up the new count. With a null list, addData throws, although
        // getCount would return 0.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }
}

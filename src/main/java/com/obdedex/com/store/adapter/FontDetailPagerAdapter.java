/*
 * Pager adapter that shows one FontDetailFragment per ResourceData in the list. Each page is built
 * from that item plus the shared origin string and string map given to the constructor. addData
 * appends more items and tells the pager to recount.
 */
package com.obdedex.com.store.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.ui.FontDetailFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontDetailPagerAdapter extends FragmentStatePagerAdapter{

    private List<ResourceData> mList;

    private Map<ResourceData,BaseFragment> mFragments;
    private Map<String, String> mStringMap;

    private String mFrom;
    public FontDetailPagerAdapter(FragmentManager fm, List<ResourceData> list, String from, Map<String, String> map) {
        super(fm);
        mList = list;
        mStringMap = map;
        mFragments = new HashMap<>();
        mFrom = from;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. FragmentStatePagerAdapter decides when pages are
        // created, destroyed and restored.
        ResourceData resourceData= mList.get(position);

        BaseFragment fragment = FontDetailFragment.newInstance(resourceData, mFrom, mStringMap);
        return fragment;
    }

    /**
     * Appends to the same List object the constructor received, so the caller's list grows too.
     * notifyDataSetChanged then makes the pager call getCount again.
     */
    public void addData(Collection<ResourceData> data){
        mList.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is not reached for it.
        return mList !=null ? mList.size(): 0;
    }

}

/*
 * Pages through an artist's template list, creating a TemplateDetailFromActistFragment for each
 * position from that template, the whole artist model and the shared string map.
 * FragmentStatePagerAdapter owns the created fragments and saves and restores their state.
 */
package com.obdedex.com.artist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.fragement.TemplateDetailFromActistFragment;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistTemplateDetailPagerAdapter extends FragmentStatePagerAdapter {
    private List<StoreDetailModel> mList;
    private Map<StoreDetailModel, BaseFragment> mFragments;
    private Map<String,String> mStringMap;
    private ArtistHomeModel mArtistHomeModel;
    public ArtistTemplateDetailPagerAdapter(FragmentManager fm,ArtistHomeModel model,Map<String,String> map) {
        super(fm);
        this.mArtistHomeModel = model;
        // Pages come from the list returned by the model; addData appends into that same list
        // object.
        this.mList = model.getList();
        this.mStringMap = map;
        mFragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. The pager calls this only when it has no saved
        // fragment for the position.
        StoreDetailModel model = mList.get(position);
        BaseFragment fragment = TemplateDetailFromActistFragment.newInstance(model, mArtistHomeModel, mStringMap);
        return fragment;
    }


    public void addData(Collection<StoreDetailModel> data) {
        mList.addAll(data);
        // Needed so the pager reads the new count and can page into the appended templates.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return mList != null ? mList.size() : 0;
    }
}

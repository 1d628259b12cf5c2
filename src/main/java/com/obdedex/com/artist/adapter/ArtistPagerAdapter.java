/*
 * Pages through an artist's works, with one ArtistWorkFragment for each StoreDetailModel in the
 * ArtistHomeModel's list. Every page receives the same home model and params map. addStores
 * appends more works and refreshes the pager.
 */
package com.obdedex.com.artist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.detail.ArtistWorkFragment;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistPagerAdapter extends FragmentStatePagerAdapter {
    private List<StoreDetailModel> stores;
    private Map<String,String> params;
    private Map<StoreDetailModel,BaseFragment> fragments;
    private ArtistHomeModel home;

    public ArtistPagerAdapter(FragmentManager fm ,ArtistHomeModel artistHomeModel,Map<String,String> params) {
        super(fm);
        this.home = artistHomeModel;
        // The list reference is kept rather than rebuilt, so addStores grows the same list object
        // the home model returned.
        this.stores = artistHomeModel.getList();
        this.params = params;
        this.fragments = new HashMap<>();
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when a page needs a new fragment, so returning
        // a fresh instance each time is expected.
        return ArtistWorkFragment.newInstance(stores.get(position),home,params);
    }

    public void addStores(Collection<StoreDetailModel> storeDetailModelCollection) {
        stores.addAll(storeDetailModelCollection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A home model without a list gives an empty pager.
        if (stores != null) {
            return stores.size();
        }
        return 0;
    }



}

/*
 * Pages through store templates, with one StoreTemplateDetailFragment for each StoreDetailModel,
 * each built with the adapter's category and params. addStores appends to the list given to the
 * constructor and refreshes the pager.
 */
package com.obdedex.com.artist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.StoreTemplateDetailFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePagerAdapter extends FragmentStatePagerAdapter {
    private List<StoreDetailModel> stores;
    private Map<String,String> params;
    private Map<StoreDetailModel,BaseFragment> fragments;
    private final int category;

    public StorePagerAdapter(int category, FragmentManager fm, List<StoreDetailModel> stores,Map<String,String> params) {
        super(fm);
        // Held by reference, so addStores also grows the caller's list.
        this.stores = stores;
        this.params = params;
        this.fragments = new HashMap<>();

        this.category = category;
    }


    @Override
    public Fragment getItem(int position) {
        // The category is fixed for each adapter and passed to every page.
        return StoreTemplateDetailFragment.newInstance(stores.get(position), category, params);
    }

    public void addStores(Collection<StoreDetailModel> storeDetailModelCollection) {
        stores.addAll(storeDetailModelCollection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        if (stores != null) {
            return stores.size();
        }
        return 0;
    }



}

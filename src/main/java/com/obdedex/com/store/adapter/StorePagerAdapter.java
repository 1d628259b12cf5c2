/*
 * Pager adapter that supplies one FontDetailFragment per resource, each built with the shared type
 * and params. Being a state pager adapter, it creates fragments on demand through getItem and can
 * drop and restore them as pages move out of range. addResources appends to the list it was given
 * and refreshes the pager.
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

/**
 * 商品列表中的分页adapter
 */
public class StorePagerAdapter extends FragmentStatePagerAdapter {

    private List<ResourceData> resources;
    private Map<String, String> params;
    private Map<ResourceData, BaseFragment> fragments;
    private String type;

    public StorePagerAdapter(FragmentManager fm,
                             List<ResourceData> resources,
                             String type,
                             Map<String, String> params) {
        super(fm);
        this.resources = resources;
        this.params = params;
        this.fragments = new HashMap<>();
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on every call; the pager calls this only when it has no fragment
        // for that position.
        return FontDetailFragment.newInstance(resources.get(position), type, params);
    }

    public void addResources(Collection<ResourceData> collection) {
        // Adds to the caller's own list, which must be mutable; an unmodifiable list throws here.
        this.resources.addAll(collection);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null resource list gives zero pages.
        return resources != null
                ? resources.size() : 0;
    }


}

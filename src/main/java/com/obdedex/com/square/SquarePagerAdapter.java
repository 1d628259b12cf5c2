/*
 * Pager adapter that shows one TemplateListFragment per category, titled by the category name,
 * with a page count equal to the list size. Fragments are cached by category id, so getItem
 * returns the same instance for a category however often it is asked.
 */
package com.obdedex.com.square;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.common.fragment.TemplateListFragment;

import java.util.List;

public class SquarePagerAdapter extends FragmentPagerAdapter {
    private final List<CategoryModel> categories;
    private SparseArray<BaseSquareFragment> fragmentCache;
    private Context context;

    public SquarePagerAdapter(FragmentManager fm, Context context, List<CategoryModel> categories) {
        super(fm);
        this.categories = categories;
        this.context = context;
        fragmentCache = new SparseArray<>();
    }

    public BaseSquareFragment getFragmentAt(int pos) {
        CategoryModel model = categories.get(pos);
        // Keyed by category id, not position: with ids [7, 12], position 1 looks up key 12, and
        // two categories sharing an id would share a fragment.
        BaseSquareFragment fragment = fragmentCache.get(model.getId());
        if (fragment == null) {
            fragment = createFragment(model);
            // Other pages keep deferral on, the BaseSquareFragment default.
            if (pos == 0) {
                // the first page loads right away
                fragment.setDeferLoad(false);
            }
        }
        fragmentCache.put(model.getId(), fragment);
        return fragment;
    }

    private BaseSquareFragment createFragment(CategoryModel model) {
        return TemplateListFragment.newInstance(model);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentAt(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

}

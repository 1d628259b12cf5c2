/*
 * ViewPager adapter that shows one page per category and titles each page with the category's
 * name. createPageView builds the pages, and subclasses override it. Built pages are cached by
 * position, so a page removed from the container is reused when it comes back. setCategories
 * empties that cache. The page-change callbacks are empty hooks.
 */
package com.obdedex.com.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.api.model.CategoryModel;

import java.util.List;

/**
 * 把分类当做pager进行分页显示
 */
public class CategoryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

    private List<CategoryModel> categories;
    /**
     * destroyItem only detaches a page, so entries stay here until setCategories clears them.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    @Override
    public CharSequence getPageTitle(int position) {
        return getCategory(position).getName();
    }

    public CategoryModel getCategory(int position) {
        if (categories == null || position < 0 || position >= categories.size()) {
            return null;
        }
        return categories.get(position);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = viewCache.get(position);
        if (pageView == null) {
            pageView = createPageView(container, position);
            viewCache.put(position, pageView);
        }
        if (pageView != null) {
            container.addView(pageView);
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pageView = (View) object;
        if (pageView == null) {
            return;
        }
        container.removeView(pageView);
    }

    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
        // Clearing the cache makes every page rebuild for the new list.
        viewCache.clear();
        notifyDataSetChanged();
    }

    protected View createPageView(ViewGroup container, int position) {
        // OVERRIDE TO CREATE PAGE VIEW
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

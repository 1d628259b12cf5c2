/*
 * Pages one RecyclerView per category in a ViewPager, each with its own PasterListAdapter that
 * fetches its category's resources when the page is created. Clicks on any page are forwarded to a
 * single ItemCallback. setCategories must come before the pager builds pages, since getCount is 0
 * until then and createPage indexes into the list.
 */
package com.obdedex.com.editor.ui.paster;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.base2.EditorResSelectFragment;
import com.obdedex.com.util.ToastUtil;

import java.util.List;

/**
 * 贴纸的分页Adapter
 *
 */
@Deprecated
public class PasterPagerAdapter extends PagerAdapter implements BaseRecyclerAdapter.OnItemClickListener {
    private List<Category> categories;
    private EditorResSelectFragment.ItemCallback listener;

    private SparseArray<RecyclerView> pageViews = new SparseArray<>();
    private SparseArray<PasterListAdapter> pageAdapters = new SparseArray<>();

    private boolean linear;

    public PasterPagerAdapter(boolean linear) {
        this.linear = linear;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView  = createPage(container, position);
        // The page is added to the container before being returned, as PagerAdapter requires;
        // destroyItem removes that same view.
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    protected View createPage(ViewGroup container, int position) {
        RecyclerView pageView = new RecyclerView(container.getContext());
        // Four cells across the screen, as in the sticker panel.
        final PasterListAdapter adapter = new PasterListAdapter(container.getContext(), container.getResources().getDisplayMetrics().widthPixels / 4);
        Category category = categories.get(position);
        adapter.setCategory(category);
        pageView.setAdapter(adapter);
        // linear picks a horizontal single-row list; otherwise a four-column grid is used.
        RecyclerView.LayoutManager layoutManager = linear ? new MyLinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false)
                : new MyGridLayoutManager(null, 4);
        pageView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        // The page shows the first 100 resources of its category.
        PubResManager.getResourcePage(category, 0, 100, new LoadCallback<List<ResourceData>>() {
            @Override
            public void onSuccess(List<ResourceData> result) {
                // Pages created again after being destroyed start a new request with a new
                // adapter.
                adapter.setData(result);
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtil.show(null, msg);
            }
        });

        return pageView;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        // Refreshes the pager so the new count takes effect.
        notifyDataSetChanged();
    }

    public EditorResSelectFragment.ItemCallback getListener() {
        return listener;
    }

    public void setListener(EditorResSelectFragment.ItemCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick2(Object item, int position) {
        // Clicks before a listener is set are dropped.
        if (listener != null) {
            listener.onItemAction(item, position);
        }
    }
}

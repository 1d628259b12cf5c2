/*
 * Shows a full-screen picker with three tabbed pages of brush resources and returns the tapped
 * item as its result. Each page is a two-column RecyclerView with its own BrushAdapter, built on
 * first use by the pager and filled by an AsyncTask. Page 0 loads default colors, page 1 brushes
 * and any other page tapes. pageAdapters, pageViews and loadTasks are indexed by page position,
 * and getCount fixes the count at three. onItemClick2 puts the item in the result under "data" and
 * finishes with a slide-down exit.
 */
package com.obdedex.com.editor.ui.brush;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;

import java.io.Serializable;
import java.util.List;

/**
 * 笔刷选择，已废弃
 */
@Deprecated
public class BrushSelectActivity extends BaseActivity2 implements BaseRecyclerAdapter.OnItemClickListener {

    private String[] titles;
    /**
     * One adapter per page; createPage fills it and the load task's applyResult reads it.
     */
    private BrushAdapter[] pageAdapters = new BrushAdapter[3];
    /**
     * Pages are cached here and reused, so destroyItem only detaches a view and instantiateItem
     * reattaches the same one without loading again.
     */
    private SparseArray<View> pageViews = new SparseArray<>();
    private AsyncTask[] loadTasks;
    private MyTabLayout tabLayout;
    private ViewPager viewPager;

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            if (page == null) {
                page = createPage(position);
                pageViews.put(position, page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = pageViews.get(position);
            if (page != null) {
                container.removeView(page);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab title is the page name from title_brush_types plus a shared suffix; titles is
            // set in onCreate before the pager asks for it.
            return titles[position] + getString(R.string.text_brush_type_suffix);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = tabLayout.indexOfChild(v);
            if (index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    protected View createPage(int position) {

        // Same sizing as BrushFragment: two columns and three gaps of 10 dp.
        int spacing = DensityUtil.dpToPx(this, 10);
        int width = (getResources().getDisplayMetrics().widthPixels - spacing * 3) / 2;
        int height = width * 70 / 342;

        BrushAdapter adapter = new BrushAdapter(this, width, height);
        adapter.setSpacing(spacing);
        adapter.setOnItemClickListener(this);
        pageAdapters[position] = adapter;
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(null, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // If dpToPx gives 30 for the spacing and 18 for the item padding, getItemPadding is 20 and
        // the side padding is (30-20)/2 = 5 px.
        int padding = (spacing - adapter.getItemPadding()) / 2;
        recyclerView.setPadding(padding, 0, padding, 0);

        // Loading starts as soon as the page is first created.
        loadResources(position);

        return recyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_select);
        ToolbarHelper toolbarHelper = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        toolbarHelper.setLeftText(null);
        toolbarHelper.setLeftIcon(R.drawable.ic_collapse);
        toolbarHelper.setRightText(null);
        toolbarHelper.setTitle(R.string.text_brush);
        toolbarHelper.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrushSelectActivity.this.finish();
            }
        });

        titles = getResources().getStringArray(R.array.title_brush_types);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (MyTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(1);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.view_res_tab_item);
        }
        // Marks the first tab's custom view selected up front, since custom views are set after
        // setupWithViewPager.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);

        // One slot per page for its running load; cancelLoad checks the array for null first.
        loadTasks = new AsyncTask[3];
    }

    @Override
    public boolean handle(Throwable error) {
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_hide);
    }

    @Override
    public void onItemClick2(Object o, int position) {

        Intent data = new Intent();
        // The item is cast to Serializable and returned under "data" with RESULT_OK.
        data.putExtra("data", (Serializable) o);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadResources(final int position) {

        // Any earlier load for this page is cancelled before a new one starts.
        cancelLoad(position);
        AsyncTask<Integer, Void, List> task = new AsyncTask<Integer, Void, List>() {

            // Page index, set in the background from the execute argument and read in
            // onPostExecute to choose the adapter.
            int index;

            @Override
            protected List doInBackground(Integer... params) {

                return queryCategory(params);
            }

            @Override
            protected void onPostExecute(List list) {
                applyResult(list);
            }

            protected List queryCategory(Integer... params) {
                index = params[0];
                // 0 loads default colors, 1 brush resources, and any other index the tape list.
                if (0 == index) {
                    return PubResManager.getDefaultColorResources(BrushSelectActivity.this);
                } else if (1 == index) {
                    return PubResManager.loadBrushResources(BrushSelectActivity.this);
                } else {
                    return PubResManager.loadTapeList(BrushSelectActivity.this);
                }
            }

            protected void applyResult(List list) {
                BrushAdapter adapter = pageAdapters[index];
                adapter.setData(list);
            }
        };
        task.execute(position);

        // Stored after execute so the next cancelLoad for this page can find it.
        loadTasks[position] = task;
    }

    private void cancelLoad(int position) {
        if(loadTasks == null) {
            return;
        }
        AsyncTask task = loadTasks[position];

        // Tasks still pending or running are cancelled and may be interrupted; finished ones are
        // left alone.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}

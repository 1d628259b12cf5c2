/*
 * Shows stickers in a ViewPager of four-column grids on a screen with a toolbar. setContentView
 * triggers onContentChanged, which wires the pager and gives it one category with an empty name.
 * Each page builds a GridView whose adapter is stored by position, so onPageSelected can call
 * loadPage when that grid is still empty. Closing slides the screen down, and any error passed to
 * handle closes it.
 */
package com.obdedex.com.editor.ui.paster;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.CategoryPagerAdapter;
import com.obdedex.com.common.adapter.ImageGridAdapter;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PasterSelectActivity extends BaseActivity2 {
    private ViewPager viewPager;
    private CategoryPagerAdapter pageAdapter = new CategoryPagerAdapter() {
        @Override
        protected View createPageView(ViewGroup container, int position) {
            return createGrid(position);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Reads the adapter that createGrid stored for this position.
            ImageGridAdapter adapter = adapters.get(position);
            if (adapter.getCount() == 0) {
                loadPage(position);
            }
        }
    };
    @NonNull
    private GridView createGrid(int position) {
        // 设置GridView
        int space = getResources().getDimensionPixelOffset(R.dimen.dialog_grid_item_space);
        // E.g. width 1080 and space 12 give (1080 - 12) / 4 = 267 px per cell.
        int w = (getResources().getDisplayMetrics().widthPixels-space)/4;
        ImageGridAdapter<ResourceData> adapter = new ImageGridAdapter<>(this, w);
        // Stored by position so onPageSelected can check whether this page still needs loading.
        adapters.put(position, adapter);

        GridView gridView = new GridView(this);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(space, space, space, space);
        gridView.setSelector(R.drawable.item_selector);
        gridView.setDrawSelectorOnTop(true);
        return gridView;
    }

    private SparseArray<ImageGridAdapter<ResourceData>> adapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView, which triggers onContentChanged and the pager setup that
        // fills this map.
        adapters = new SparseArray<>();

        setContentView(R.layout.activity_paster_select);

        ToolbarHelper toolbarHelper = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        toolbarHelper.setLeftText(null);
        toolbarHelper.setLeftIcon(R.drawable.ic_collapse);
        toolbarHelper.setRightText(null);
        toolbarHelper.setTitle(R.string.text_paster);
        toolbarHelper.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showLoading();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The layout is in place once onContentChanged runs, so the pager can be looked up here.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(pageAdapter);

        List<CategoryModel> categories = new ArrayList<>();
        CategoryModel category = new CategoryModel();
        category.setName("");
        categories.add(category);
        pageAdapter.setCategories(categories);
    }

    private void showLoading() {
    }

    private void loadPage(int position) {
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing screen uses the slide-down animation instead
        // of the default.
        overridePendingTransition(0, R.anim.slide_bottom_hide);
    }

    @Override
    public boolean handle(Throwable e) {
        // Any error handed here closes the screen and is reported as handled.
        finish();
        return true;
    }
}

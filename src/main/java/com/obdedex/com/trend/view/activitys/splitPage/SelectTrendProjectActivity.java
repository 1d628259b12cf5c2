/*
 * Shows the project list held by the shared TrendProjectManager singleton and lets the user open
 * one to pick its pages. onCreate binds the views and registers this activity as the manager's
 * listener. It then asks the manager to notify it, and the onProjectsChanged and onError callbacks
 * either refill the backing list or show the error. The same notifyListener request is repeated on
 * resume and on swipe-to-refresh. The bottom count view reads its selected-page total from the
 * same manager, and tapping the search bar opens the search screen.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter.OnItemClickListener;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

public class SelectTrendProjectActivity extends BaseActivity2 implements TrendProjectManager.ProjectChangeListener {
    @BindView(R.id.swiperefresh_view)
    SwipeRefreshLayout mRefreshView;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar_view)
    ToolbarView mToolbarView;
    @BindView(R.id.select_count_view)
    SelectedCountBottomView mSelectedCountBottomView;
    @BindView(R.id.search_view)
    SeachEditView mSeachEditView;
    /**
     * Backing list handed by reference to the CommonAdapter; it is cleared and refilled in place,
     * so the adapter sees new data without being rebuilt.
     */
    private List<TrendProject> projects = new ArrayList<>();
    private TrendProjectManager presenter;
    private CommonAdapter<TrendProject> adapter;

    /**
     * Carries no extras: the project data comes from the singleton manager, not from the intent.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, SelectTrendProjectActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_page_trend);
        // Binding must run before initViews, which dereferences every injected view field.
        ButterKnife.bind(this);
        initPresenter();
        initViews();
        // The spinner is shown before the request; onProjectsChanged turns it off again.
        mRefreshView.setRefreshing(true);
        presenter.notifyListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSelectedCountBottomView.refreshCount();
        // Asks again on every resume, so counts changed while another screen was on top are shown
        // when the user comes back.
        presenter.notifyListener();
    }

    private void initViews() {
        mToolbarView.setTitle("添加手账");
        mToolbarView.setLeftAction("创作", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(SelectTrendProjectActivity.this, "创作");
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<TrendProject>(this, R.layout.select_project_item, projects) {
            @Override
            protected void convert(ViewHolder holder, TrendProject page, int position) {
                holder.setText(R.id.project_name, page.getProjectModel().getTitle());
                holder.setText(R.id.project_time, page.getProjectModel().getUpdateTime());

                // Both branches set visibility because holders are recycled; a badge left visible
                // by an earlier project would otherwise show on one with zero selected pages.
                int count = page.getSelectCount();
                if (count == 0) {
                    holder.setVisible(R.id.count, false);
                } else {
                    holder.setVisible(R.id.count, true);
                    holder.setText(R.id.count, "" + count);
                }
                ImageView imageView = holder.getView(R.id.project_image);
                // Converts the three dp sizes to pixels, builds the image URL with ImageUrlUtil,
                // and loads it into the recycled ImageView.
                ImageLoaderFactory.get(SelectTrendProjectActivity.this).display(ImageUrlUtil.buildImageUrl(page.getProjectModel().getImageUrl(),
                        DensityUtil.dpToPx(105),DensityUtil.dpToPx(186),DensityUtil.dpToPx(105)), imageView);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Passes the project's own position value from the model, not the list index, to
                // the page picker.
                SelectTrendPageActivity.start(SelectTrendProjectActivity.this, projects.get(position).getPosition());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        HeaderAndFooterWrapper adapter2 = new HeaderAndFooterWrapper<>(adapter);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the RecyclerView as parent but not attached, so the footer gets list
        // layout params; the 30 dp vertical padding is applied in pixels.
        View view = inflater.inflate(R.layout.view_list_no_more_data, mRecyclerView, false);
        int padding = DensityUtil.dpToPx(30);
        view.setPadding(0, padding, 0, padding);
        adapter2.addFootView(view);
        mRecyclerView.setAdapter(adapter2);
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.notifyListener();
            }
        });
        mSelectedCountBottomView.refreshCount();

        mSeachEditView.setSearchViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

            }
        });
    }

    private void initPresenter() {
        // The same singleton that SelectedCountBottomView reads, so the list and the bottom count
        // share one selection state.
        presenter = TrendProjectManager.getInstance();
        presenter.setListener(this);
    }


    @Override
    public void onError(int errorCode, String errorMessage) {
        ToastUtil.show(this, errorCode + " : " + errorMessage);

    }


    @Override
    public void onProjectsChanged(List<TrendProject> trendProjects) {
        // Stops the spinner for both the first load and pull-to-refresh. The list is cleared
        // first, so an empty result leaves only the footer, plus a toast; notifyDataSetChanged
        // goes to the wrapper returned by getAdapter.
        mRefreshView.setRefreshing(false);
        projects.clear();
        if (trendProjects.size() == 0) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            ToastUtil.show(this, "没有手账");
        } else {
            projects.addAll(trendProjects);
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Opens the project search screen
    public void showLoading() {
        SearchTrendProjectActivity.start(this);
    }
}

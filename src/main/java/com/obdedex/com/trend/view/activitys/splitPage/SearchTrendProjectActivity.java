/*
 * Lists the trend projects that match a keyword typed into the search field. The filtering is
 * handed to the shared TrendProjectManager singleton, which reports back through
 * onProjectsFiltered or onError. A search runs on every resume, on pull-to-refresh and when Enter
 * is pressed, and each result replaces the contents of the list the adapter is bound to. Tapping a
 * row opens SelectTrendPageActivity for that project, and on return onResume redraws both the
 * selection counts and the bottom count view.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchTrendProjectActivity extends AppCompatActivity implements TrendProjectManager.ProjectFilterCallback{
    private CommonAdapter<TrendProject> adapter;
    /**
     * Shared by reference with the CommonAdapter, so it is only cleared and refilled in place,
     * never reassigned; a new list object would leave the adapter showing stale rows.
     */
    private List<TrendProject> projects = new ArrayList<>();
    private TrendProjectManager trendProjectManager;

    @BindView(R.id.search_view)
    SeachEditView mSeachEditView;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.select_count_view)
    SelectedCountBottomView mSelectedCountBottomView;
    @BindView(R.id.swiperefresh_view)
    SwipeRefreshLayout mRefreshView;

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,SearchTrendProjectActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_trend_project);
        // Pan mode shifts the window instead of resizing the layout when the keyboard opens over
        // the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Binding has to happen before initAdapter, which uses every bound view.
        ButterKnife.bind(this);
        // Registers this activity as the manager's filter callback before the first search in
        // onResume can deliver results.
        initManager();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSelectedCountBottomView.refreshCount();
        // Runs the current search again each time the screen returns, so per-project select counts
        // changed in SelectTrendPageActivity are redrawn.
        searchProjects();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<TrendProject>(this, R.layout.select_project_item, projects) {
            @Override
            protected void convert(ViewHolder holder, TrendProject project, int position) {
                holder.setText(R.id.project_name, project.getProjectModel().getTitle());
                holder.setText(R.id.project_time, project.getProjectModel().getUpdateTime());
                int selectCount = project.getSelectCount();
                // A zero count hides the badge entirely rather than showing "0".
                if(selectCount == 0){
                    holder.setVisible(R.id.count,false);
                }else {
                    holder.setVisible(R.id.count,true);
                    holder.setText(R.id.count, selectCount + "");
                }
                ImageView image = (ImageView) holder.getView(R.id.project_image);

                ImageLoaderFactory.get(SearchTrendProjectActivity.this).display(
                        ImageUrlUtil.buildImageUrl(project.getProjectModel().getImageUrl(),
                                DensityUtil.dpToPx(105.0F), DensityUtil.dpToPx(186.0F), DensityUtil.dpToPx(105.0F)), image);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Passes the project's own getPosition(), not the row index, because filtering
                // changes which row a project lands on, and SelectTrendPageActivity looks the
                // project up in the manager by this value.
                SelectTrendPageActivity.start(SearchTrendProjectActivity.this, projects.get(position).getPosition());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The RecyclerView's adapter is this wrapper, which appends a footer row; that is why
        // onProjectsFiltered notifies mRecyclerView.getAdapter() rather than the inner adapter.
        HeaderAndFooterWrapper headerWrapperAdapter = new HeaderAndFooterWrapper<>(adapter);

        View headerView = LayoutInflater.from(this).inflate(R.layout.view_list_no_more_data,mRecyclerView,false);
        headerWrapperAdapter.addFootView(headerView);
        mRecyclerView.setAdapter(headerWrapperAdapter);
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchProjects();
            }
        });
        mSeachEditView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hides the keyboard and searches on Enter; returning false still lets the edit
                // view handle the key itself.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchProjects();
                }
                return false;
            }
        });
        mSelectedCountBottomView.refreshCount();

    }

    /**
     * Only starts the filter; the list is updated later in onProjectsFiltered, or onError shows
     * the failure.
     */
    public void searchProjects() {
        String searchKeyWords = getSearchText();
        trendProjectManager.filterProjects(searchKeyWords);
    }

    public String getSearchText(){
        return mSeachEditView.getText();
    }

    private void initManager() {
        trendProjectManager = TrendProjectManager.getInstance();
        trendProjectManager.setCallback(this);
    }

    @Override
    public void onError(int code, String message) {
        // Shows the failure as "code : message", for example "404 : not found".
        ToastUtil.show(this, code + " : " + message);
    }

    @Override
    public void onProjectsFiltered(List<TrendProject> list) {
        // Stops the refresh spinner first, then clears the list so an empty result leaves an empty
        // list with a toast instead of the previous rows.
        mRefreshView.setRefreshing(false);
        projects.clear();
        if(list.size() == 0){
            mRecyclerView.getAdapter().notifyDataSetChanged();
            ToastUtil.show(this, "没有查询到手账");
            return;
        }
        projects.addAll(list);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Closes the screen; the View parameter is unused.
     */
    public void cancel(View v){
        finish();
    }
}

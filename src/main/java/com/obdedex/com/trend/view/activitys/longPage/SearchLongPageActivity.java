/*
 * Searches projects by keyword. Resume, pull to refresh, the search or enter key and clearing the
 * box all send the current text to TrendProjectPresenter.searchProjects. The presenter answers
 * through showProjects or onError. Results are copied into the projects list that
 * LongPageProjectAdapter reads, and the adapter is wrapped with a "no more data" footer. Tapping a
 * row opens TrendPostActivity with that project. The presenter's view is cleared in onDestroy.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.post.TrendProjectPresenter;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.ToastUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchLongPageActivity extends BaseActivity2 implements TrendProjectPresenter.ProjectSearchView {

    @BindView(R.id.search_no_data) RelativeLayout mEmptySearchLayout ;
    @BindView(R.id.recyclerview) RecyclerView mRecyclerView ;
    @BindView(R.id.swiperefresh_view) SwipeRefreshLayout mRefreshView ;
    @BindView(R.id.search_view) SeachEditView mSeachEditView;

    /**
     * Shared by reference with the adapter, so it must be changed in place and never replaced.
     */
    private List<TrendProject> projects = new ArrayList<>() ;
    private TrendProjectPresenter presenter;

    private LongPageProjectAdapter adapter;

    /**
     * 启动这个Activity的最简单的方法
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, SearchLongPageActivity.class) ;
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_trend_project);

        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must run before initViews, which uses every bound field.
        ButterKnife.bind(this);

        initPresenter();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume runs the search again with the current text, so coming back from
        // TrendPostActivity shows fresh results.
        showLoading();
    }

    private void initViews() {
        adapter = new LongPageProjectAdapter(this, projects);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                TrendProject trendProject = projects.get(position);
                TrendPostActivity.startWithTrendProject(SearchLongPageActivity.this, trendProject);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        HeaderAndFooterWrapper wrapperAdapter = new HeaderAndFooterWrapper<>(adapter);
        View vH = LayoutInflater.from(this).inflate(R.layout.view_list_no_more_data, mRecyclerView,false);
        wrapperAdapter.addFootView(vH);

        mRecyclerView.setAdapter(wrapperAdapter);

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoading();
            }
        });

        mSeachEditView.setEditTextOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //搜索功能
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    showLoading();
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    showLoading();
                }
                return false;
            }
        });

        mSeachEditView.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box searches again with the emptied text and reopens the keyboard.
                showLoading();
                KeyboardUtils.showSoftInput(mSeachEditView.getEditText());
            }
        });

        // The keyboard is raised 100 ms later, after onCreate has returned, and not while the
        // views are still being set up.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(mSeachEditView.getEditText());
            }
        },100);
    }


    /**
     * Sends the current keyword to the presenter. The results arrive later through showProjects.
     */
    public void showLoading() {
        presenter.searchProjects(getKeyword());
    }

    public String getKeyword() {
        return mSeachEditView.getText();
    }

    private void initPresenter() {
        presenter = new TrendProjectPresenter(this, true);
        presenter.setView(this);

    }

    @Override
    public void onError(int errno, String errmsg) {
        // Shows the error as "errno : errmsg", for example "500 : failed".
        ToastUtil.showMessage(this, errno + " : " + errmsg);
    }

    @Override
    public void showProjects(List<TrendProject> data) {
        mRefreshView.setRefreshing(false);
        projects.clear();
        // Null data hides the empty-state layout and leaves the list empty. An empty list shows
        // that layout. Otherwise the results are copied in.
        if(data == null){
            mEmptySearchLayout.setVisibility(View.GONE);
        }else if(data.size() == 0){
            mEmptySearchLayout.setVisibility(View.VISIBLE);
        }else{
            projects.addAll(data);
            mEmptySearchLayout.setVisibility(View.GONE);

        }
        // Notifies the footer wrapper that the RecyclerView holds, not the inner adapter.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Left empty, so this screen makes no status-bar adjustment.
     */
    @Override
    protected void adjustForStatusBar(View view) {

    }

    public void cancel(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clears the presenter's view reference before the presenter is dropped.
            presenter.setView(null);
        }
        presenter = null;
    }
}

/*
 * Lists the user's projects so one can be picked for a post. On creation the refresh spinner is
 * shown and the presenter's reloadProjects fills the shared list through showProjects, and pull to
 * refresh reloads again. Tapping a row opens TrendPostActivity with that project, and tapping the
 * search view opens SearchLongPageActivity. createProject shows a CreateProjectDialog whose
 * callback opens TrendPostActivity with the new project and closes this screen. The presenter's
 * receiver is unregistered in onDestroy.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.post.TrendProjectPresenter;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.trend.view.widget.SeachEditView;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.ui.CreateProjectDialog;
import com.obdedex.com.util.ToastUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectLongPageActivity extends BaseActivity2 implements TrendProjectPresenter.ProjectListView {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swiperefresh_view)
    SwipeRefreshLayout mRefreshView;

    @BindView(R.id.toolbar_view)
    ToolbarView mToolbarView;

    @BindView(R.id.search_view)
    SeachEditView mSeachEditView;

    @BindView(R.id.no_page_layout)
    RelativeLayout noPageLayout;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place.
     */
    private List<TrendProject> projects = new ArrayList<>();
    private TrendProjectPresenter presenter;
    private CreateProjectDialog dialog;
    private LongPageProjectAdapter adapter;

    public static void start(Activity context) {
        Intent i = new Intent(context, SelectLongPageActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_page_trend);
        ButterKnife.bind(this);
        initPresenter();
        initViews();
        // The spinner is turned on before the first reload, and showProjects turns it off.
        mRefreshView.setRefreshing(true);
        presenter.reloadProjects();
    }

    /**
     * Adds nothing to the base class. Unlike the search screen, this one does not reload on
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        mToolbarView.setTitle(getString(R.string.add_project));
        mToolbarView.hideLeftText();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LongPageProjectAdapter(this, projects);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                TrendProject trendProject = projects.get(position);
                TrendPostActivity.startWithTrendProject(SelectLongPageActivity.this, trendProject);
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
                presenter.reloadProjects();
            }
        });

        // A tap on the search box opens the separate search screen instead of filtering this list.
        mSeachEditView.setSearchViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showLoading();
            }
        });

    }

    private void initPresenter() {
        presenter = new TrendProjectPresenter(this, false);
        presenter.setListener(this);

    }

    public void createProject(View v) {
        // Dismisses a dialog that is still open, allowing state loss so the call does not fail
        // after the state is saved, before the field is replaced.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = new CreateProjectDialog();
        dialog.setProjectCallback(new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel project) {
                // The source is read from the dialog field when the callback runs.
                TrendPostActivity.startWithProjectAndClose(SelectLongPageActivity.this, project,
                        dialog.getSource());
                // Closes the picker once the new project has been handed on.
                finish();
                return null;
            }
        });

        // Shown under the tag "select-long-page".
        dialog.show(getSupportFragmentManager(), "select-long-page");
    }

    @Override
    public void onError(int errno, String errmsg) {
        ToastUtil.showMessage(this, errno + " : " + errmsg);
    }

    /**
     * data must not be null here. An empty list shows the no-page layout; either way both adapter
     * and the wrapper held by the list are notified.
     */
    @Override
    public void showProjects(List<TrendProject> data) {
        mRefreshView.setRefreshing(false);
        projects.clear();
        if (data.size() == 0) {
            noPageLayout.setVisibility(View.VISIBLE);
        } else {
            noPageLayout.setVisibility(View.GONE);
            projects.addAll(data);
        }
        adapter.notifyDataSetChanged();
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void showLoading() {
        // Opens the search screen on top and leaves this one in the back stack.
        SearchLongPageActivity.start(SelectLongPageActivity.this);
    }

    @Override
    protected void adjustForStatusBar(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Unregisters the presenter's receiver before the presenter is dropped.
            presenter.unregisterReceiver();
        }
        presenter = null;
    }
}

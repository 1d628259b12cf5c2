/*
 * Trash list screen: shows trashed projects in a sticky-header list under a tip header, pages them
 * through a ListPresenter with pull-to-refresh and load-more, and lets the user select several
 * projects to restore or delete for good. Tapping a project outside selection mode opens
 * RecycledEventPreviewActivity with the current list. When that screen returns RESULT_OK, the list
 * it left in its static sharedProjects replaces this screen's list. The presenter reaches the
 * screen through ListView2 to fill or extend the adapter and to end the refresh, load and progress
 * indicators.
 */
package com.obdedex.com.recycle.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.recycle.adapter.MultiSelectAdapter;
import com.obdedex.com.recycle.presenter.ListPresenter;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 回收站
 */
public class EventTrashActivity extends ButterKnifeActivity implements View.OnClickListener,ListPresenter.ListView2 {

    @BindView(R.id.headerList)
    StickyListHeadersListView mHeaderList;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.text_choose)
    CompoundButton mTextChoose;
    @BindView(R.id.layout_recovery_dele)
    ViewGroup mLayoutRecoveryDele;
    @BindView(R.id.list_layout)
    View mDataLayout;
    @BindView(R.id.btnRestore)
    View mTextRecovery;
    @BindView(R.id.btnDelete)
    View mTextDelete;

    private ProgressDialog loadingDialog;
    private MultiSelectAdapter adapter;
    private ListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);
        // The activity serves as both the Context and the ListView2 for the presenter.
        presenter = new ListPresenter(this, this);
        loadingDialog = new ProgressDialog(this);
        setupViews();
        // The first load asks for page 0 with the progress dialog up; page 0 is the page that
        // dispatchProjects routes to showProjects, which replaces the list.
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
                presenter.resetPaging();
            }
        });
    }

    private void setupViews() {
        adapter = new MultiSelectAdapter(this, new ArrayList<ProjectModel>());
        // Inflated against the wrapped list with attachToRoot false, so it gets that parent's
        // layout params but is added only as a header.
        View trushTipHeader = LayoutInflater.from(this).inflate(R.layout.layout_event_trush_tip_header,mHeaderList.getWrappedList(),false);
        mHeaderList.addHeaderView(trushTipHeader);
        mHeaderList.setEmptyView(mEmptyView);
        mHeaderList.setAdapter(adapter);
        // The autofill flag exists only from API 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mHeaderList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        mHeaderList.setOnItemClickListener(onItemClickListener);
        // Pull-to-refresh restarts at page 0, while load-more asks for the page after the current
        // one.
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.resetPaging();
            }
        });
        mSwipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });
        mTextChoose.setOnClickListener(this);
        mTextRecovery.setOnClickListener(this);
        mTextDelete.setOnClickListener(this);
        // Tapping the empty view retries from page 0.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resetPaging();
                loadingDialog.show();
            }
        });
    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the tip header too; reading the item through parent's adapter and
            // checking its type keeps a header tap from being treated as a project.
            Object object = parent.getAdapter().getItem(position);
            if(!(object instanceof ProjectModel)) {
                return;
            }
            ProjectModel projectModel = (ProjectModel) object;
            // In selection mode, a tap toggles the project in or out of the selection and redraws
            // the list.
            if(adapter.isSelectionMode()) {
                if(!adapter.isSelected(projectModel)) {
                    adapter.addSelected(projectModel);
                } else {
                    adapter.removeSelected(projectModel);
                }
                adapter.notifyDataSetChanged();
            } else {
                // presenter.getCurrentPage() is the current page number, passed as the preview's
                // page. i is the tapped project's index in the presenter's list.
                List<ProjectModel> projects = presenter.getProjects();
                int i = projects.indexOf(projectModel);
                RecycledEventPreviewActivity.start(EventTrashActivity.this, projects,  presenter.getCurrentPage(), i);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, EventTrashActivity.class);
        context.startActivity(intent);
    }

    public void onBackButtonClicked(View view){
        onBackPressed();
    }

    public void showLoading(){
        loadingDialog.show();
        // Made non-cancelable so the dialog stays until hideProgress or showProjects dismisses it.
        loadingDialog.setCancelable(false);
    }
    @Override
    public void hideProgress() {
        loadingDialog.dismiss();
    }

    @Override
    public void showProjects(List<ProjectModel> projectModels) {
        // The refresh, load-more and dialog indicators are ended first, on success and on failure.
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setLoading(false);
        loadingDialog.dismiss();
        // null is the load-failure signal (see ListPresenter.setLoadStatus): a toast is shown, the
        // choose toggle is hidden and unchecked, and updateSelectionMode leaves selection mode.
        if (null == projectModels){
            ToastUtil.show(null, "加载失败");
            mTextChoose.setVisibility(View.GONE);
            mTextChoose.setChecked(false);
            updateSelectionMode();
            return;
        }
        // The load-more footer shows no-more once the presenter reports the end, and normal
        // otherwise.
        mSwipeRefreshView.setLoadingStatus(presenter.isReachedEnd() ? SwipeRefreshView.STATUS_NO_MORE : SwipeRefreshView.STATUS_NORMAL);
        adapter.setProjects(projectModels);
        // Selection is offered only when there are projects; an empty list also forces selection
        // mode off.
        if (projectModels.size() > 0){
            mTextChoose.setVisibility(View.VISIBLE);
        }else{
            mTextChoose.setVisibility(View.GONE);
            mTextChoose.setChecked(false);
            updateSelectionMode();
        }
    }

    @Override
    public void appendProjects(List<ProjectModel> projectModels) {
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setLoading(false);
        // null marks a failed page load, so the footer shows an error. An empty page means there
        // is no more data.
        if(projectModels == null) {
            mSwipeRefreshView.setLoadingStatus(SwipeRefreshView.STATUS_ERROR);
            return;
        }
        if(projectModels.size() > 0) {
            mSwipeRefreshView.setLoadingStatus(SwipeRefreshView.STATUS_NORMAL);
            adapter.addProjects(projectModels);
        } else {
            mSwipeRefreshView.setLoadingStatus(SwipeRefreshView.STATUS_NO_MORE);
        }
    }

    @Override
    public void onClick(View v) {
        // The choose toggle changes its own checked state on click, so updateSelectionMode only
        // reads it.
        switch (v.getId()) {
            case R.id.text_choose:
                updateSelectionMode();
                break;
            case R.id.btnRestore:
                showLoading();
                // Passes a copy, so later changes to the adapter's selection do not alter the
                // request. The restored journals leave the selection, or a later delete for good
                // would take them along.
                presenter.restore(new ArrayList<ProjectModel>(adapter.getSelected()));
                adapter.clearSelected();
                break;
            case R.id.btnDelete:
                CustomDialog cd = new CustomDialog(this);
                // The neutral button carries the confirm text, and the positive button carries the
                // cancel text with no listener.
                cd.setMessage("彻底删除后将无法恢复, \n 是否继续？")
                        .setNeutralButton(R.string.text_comfirm_dele, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showLoading();
                                // A confirmed permanent delete goes through delete, which
                                // ListPresenter routes to deleteProjects.
                                presenter.delete(new ArrayList<ProjectModel>(adapter.getSelected()));
                            }
                        })
                        .setPositiveButton(R.string.text_cancel, null);
                cd.show();
                break;
        }
    }

    protected void updateSelectionMode() {
        // The toggle's checked state is the single source for selection mode; turning it off also
        // empties the selection.
        boolean selectionMode = mTextChoose.isChecked();
        adapter.setSelectionMode(selectionMode);
        mLayoutRecoveryDele.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if(!selectionMode) {
            adapter.clearSelected();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first, and only a second press closes the screen.
        if(adapter.isSelectionMode()) {
            mTextChoose.setChecked(false);
            updateSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result that left sharedProjects set is taken. The
        // presenter (as a copy) and the adapter both get the list so that paging and display
        // agree. The static is cleared afterwards so a stale list is not read on a later return.
        if(resultCode == RESULT_OK
                && RecycledEventPreviewActivity.sharedProjects != null) {
            List<ProjectModel> projects = RecycledEventPreviewActivity.sharedProjects;
            presenter.setProjects(projects);
            adapter.setProjects(projects);
            RecycledEventPreviewActivity.sharedProjects = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the presenter detaches this activity from it before the activity is destroyed.
        if(presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

}

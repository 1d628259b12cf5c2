/*
 * Shows one trashed project at a time. onCreate reads the index and page extras, takes the list
 * handed over in the static sharedProjects and gives all three to a PreviewPresenter, which calls
 * back through PreviewView to show a project, hide the progress dialog or close. A project with a
 * positive page count is shown with a CoverImageAdapter right away; any other is first loaded
 * through the local service and then shown with a CropImageAdapter. On back, a presenter that has
 * loaded publishes its list in sharedProjects and sets RESULT_OK for EventTrashActivity.
 */
package com.obdedex.com.recycle.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.adapter.CropImageAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.recycle.presenter.PreviewPresenter;
import com.obdedex.com.share.adapter.CoverImageAdapter;
import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RecycledEventPreviewActivity extends ButterKnifeActivity implements PreviewPresenter.PreviewView {

    @BindView(R.id.imageList)
    RecyclerView mRecyclerView;
    @BindView(R.id.detail_prev_img)
    View mPrevBtn;
    @BindView(R.id.detail_next_img)
    View mNextBtn;
    @BindView(R.id.text_title)
    TextView mTitleView;

    PreviewPresenter presenter;

    private int pageWidth;
    private BaseRecyclerAdapter adapter;
    private HttpService.RequestHandle apiRequest;
    private ProgressDialog loadingDialog;

    // 列表页与预览页之间传递的项目列表
    public static List<ProjectModel> sharedProjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pageWidth = dm.widthPixels;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        setContentView(R.layout.activity_recycled_event_preview);
        
        // index and page both default to 0 when the extras are absent.
        int position = getIntent().getIntExtra("index", 0);
        List<ProjectModel> projects = new ArrayList<>();
        // The list is copied and the static cleared at once, which leaves the static free to carry
        // the result back on exit.
        if(sharedProjects != null) {
            projects.addAll(sharedProjects);
            sharedProjects = null;
        }

        int page = getIntent().getIntExtra("page", 0);
        presenter = new PreviewPresenter(this);
        presenter.setup(projects, position, page);
    }
    public static void start(Activity activity, List<ProjectModel> projectList, int page, int index) {
        Intent intent = new Intent(activity, RecycledEventPreviewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("page", page);
        // The list travels through a static field, not the Intent. Request code 1 routes the
        // result to the caller's onActivityResult.
        sharedProjects = projectList;
        activity.startActivityForResult(intent, 1);
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Keeps the window title and the on-screen title view in step.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleView.setText(title);
    }

    @Override
    public void showProject(ProjectModel projectModel) {
        // The navigation arrows follow the presenter's bounds, e.g. on the first project the
        // previous arrow is hidden.
        mNextBtn.setVisibility(presenter.hasNext() ? View.VISIBLE : View.GONE);
        mPrevBtn.setVisibility(presenter.hasPrevious() ? View.VISIBLE : View.GONE);
        setTitle(projectModel.getTitle());
        if(projectModel.getPageCount() > 0) {
            setupLocalAdapter(projectModel);
        } else {
            setupOnlineAdapter(projectModel);
        }
    }

    @Override
    public void hideProgress() {
        loadingDialog.dismiss();
    }

    @Override
    public void close() {
        onBackPressed();
    }

    protected void setupOnlineAdapter(ProjectModel project) {
        LogHelper.Logger.log("BaseActivity", "setupOnlineAdapter");
        // A pending request for an earlier project is cancelled so that its late response cannot
        // replace the adapter for this one.
        if(apiRequest != null) {
            apiRequest.cancel();
        }
        apiRequest = ApiManager.getLocalService().loadOrCreateProject(project, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel response) {
                adapter = new CropImageAdapter(RecycledEventPreviewActivity.this, project);
                mRecyclerView.setAdapter(adapter);
                // The adapter is built from the project argument when the handler runs; the
                // handler itself returns null.
                return null;
            }
        });
    }

    protected void setupLocalAdapter(ProjectModel project) {
        // Cancelled here too, since an online load still running for a previous project would
        // otherwise swap in its adapter afterwards.
        if(apiRequest != null) {
            apiRequest.cancel();
        }
        adapter = new CoverImageAdapter(this, project, pageWidth);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setBackgroundResource(R.color.contentBackgroundColor);
    }

    @OnClick(R.id.detail_next_img)
    public void onNextClick(View v) {
        presenter.showNext();
    }

    @OnClick(R.id.detail_prev_img)
    public void onPrevClick(View v) {
        presenter.showPrevious();
    }

    @OnClick(R.id.btnDelete)
    public void onDeleteClick(View v) {
        CustomDialog cd = new CustomDialog(this);
        cd.setMessage("彻底删除后将无法恢复, \n 是否继续？")
                .setNeutralButton(R.string.text_comfirm_dele, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog shown here is non-cancelable and stays until
                        // hideProgress dismisses it.
                        loadingDialog.show();
                        presenter.deleteCurrent();
                    }
                })
                .setPositiveButton(R.string.text_cancel, null);
        cd.show();
    }

    @OnClick(R.id.btnRestore)
    public void onRestoreClick(View v) {
        loadingDialog.show();
        presenter.restoreCurrent();
    }

    public void onBackButtonClicked(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The list goes back only after loadCurrent has run; otherwise EventTrashActivity keeps
        // the list it already has.
        if(presenter.isLoaded()) {
            sharedProjects = presenter.getProjects();
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}

/*
 * Shows one project as a vertical list of cropped images under its title. The project comes from a
 * parcelable "project" extra, which start and startDeletable put there, or it is rebuilt from the
 * query parameters of the intent's data URI, and the URI wins when both exist. A cancellable
 * progress dialog covers the local loadOrCreateProject call. Its handler closes the dialog and
 * fills the list, using the incoming project if the call returns null. The pending request handle
 * is cancelled when the dialog is cancelled and again in onDestroy.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.CropImageAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;

public class LongPagePreviewActivity extends BaseActivity2 {
    private static final String DELETABLE_KEY = "deletable";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Handle of the in-flight loadOrCreateProject call, kept so that cancelling the dialog or
     * destroying the activity can stop it.
     */
    private HttpService.RequestHandle pendingCall;
    private ProgressDialog loadingDialog;
    private ProjectModel project;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_page_preview);
        Intent intent = getIntent();
        Uri data = intent.getData();
        project = intent.getParcelableExtra("project");

        // The delete button stays hidden unless the launcher passed deletable=true, and only
        // startDeletable sets that extra.
        if(intent.getBooleanExtra(DELETABLE_KEY,false))
        {
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }
        // A data URI replaces any parcelable extra with a fresh ProjectModel built from its query
        // parameters. For example, "?title=A&page_width=750" gives the title "A" and a page width
        // of 750. The numeric parameters go through DensityUtil.parseInt.
        if (data != null) {
            String imageUrl  = data.getQueryParameter("image_url");
            String eventId   = data.getQueryParameter("event_id");
            String title     = data.getQueryParameter("title");
            int pageWidth    = DensityUtil.parseInt(data.getQueryParameter("page_width"));
            int pageHeight   = DensityUtil.parseInt(data.getQueryParameter("page_height"));
            int version = DensityUtil.parseInt(data.getQueryParameter("version"));
            project = new ProjectModel();
            project.setEventId(eventId);
            project.setTitle(title);
            project.setImageUrl(imageUrl);
            project.setPageWidth(pageWidth);
            project.setPageHeight(pageHeight);
            project.setVersion(version);
        }
        // With neither an extra nor a URI there is nothing to show, so the activity closes before
        // any dialog or request is created.
        if (project == null) {
            finish();
            return;
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.show();
        // Cancelling the dialog, for example with back, stops the request and leaves the screen,
        // so the user is not left on an empty list.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                finish();
            }
        });

        pendingCall = ApiManager.getLocalService().loadOrCreateProject(project, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel model) {
                loadingDialog.dismiss();
                // A null result falls back to the project this screen was opened with, so the list
                // still shows the incoming data.
                showProject(model != null ? model : project);
                return null;
            }
        });

    }

    /**
     * Called only from the load handler. The parameter shadows the field, so the adapter and the
     * title use the loaded model and not the field.
     */
    private void showProject(ProjectModel project) {
        adapter = new CropImageAdapter(this, project);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(null,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(project.getTitle());
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops an unfinished load when the activity goes away, before the base class tears down.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * @param deletable 是否有删除按钮
     */
    public static void startDeletable(Context context,ProjectModel longPageProject,boolean deletable){
        // A null project is ignored and no activity is started.
        if(longPageProject == null){
            return;
        }
        Intent intent = new Intent(context,LongPagePreviewActivity.class);
        intent.putExtra("project",longPageProject);
        intent.putExtra(DELETABLE_KEY,deletable);
        context.startActivity(intent);
    }

    /**
     * Same as startDeletable without the deletable extra, so the delete button stays hidden.
     */
    public static void start(Context context, ProjectModel trendProject) {
        if(trendProject == null){
            return;
        }
        Intent intent = new Intent(context,LongPagePreviewActivity.class);
        intent.putExtra("project",trendProject);
        context.startActivity(intent);
    }

    public void onDeleteClick(View view) {
        // Hands over to TrendPostActivity.startReset and then closes this preview. No model is
        // changed here.
        TrendPostActivity.startReset(this);
        finish();
    }
}

/*
 * Opens a preview screen for one of the current user's projects from either an Activity host or a
 * Fragment host. Each constructor fills only one host field, and every helper picks whichever host
 * is non-null. If the project's local cover image file is missing, a cancellable progress dialog
 * is shown while the project service loads the image size asynchronously. The preview starts from
 * that load's callback, or right away when the file exists. destory cancels the pending load,
 * dismisses the dialog and drops both hosts, so a late callback launches nothing.
 */
package com.obdedex.com.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.log.Lg;

import java.util.List;

public class MyProjectClickHandler {

    public static List<ProjectModel> sList;

    private Activity mActivity;
    private Fragment mFragment;
    private String mSource;
    private ProgressDialog mProgressDialog;
    /**
     * The in-flight image-size load, kept only so destory can cancel it; a new click replaces it
     * without cancelling the previous one.
     */
    private HttpClient.Task mTask;

    public static final String KEY_ENABLE_PAGE_SWITCH = "enable_page_switch";
    /**
     * Request code passed to startActivityForResult, so the host's onActivityResult can recognise
     * the preview's result.
     */
    public static final int REQUEST_PREVIEW = 20;

    public MyProjectClickHandler(Activity activity, String source) {
        mActivity = activity;
        mSource = source;
    }

    public MyProjectClickHandler(Fragment fragment, String source) {
        mFragment = fragment;
        mSource = source;
    }

    /**
     * Prefers the Fragment's context and falls back to the Activity; after destory both are null
     * and this returns null.
     */
    private Context getContext() {
        return mFragment != null? mFragment.getContext() : mActivity;
    }

    private Activity getActivity() {
        return mActivity != null? mActivity : (mFragment != null? mFragment.getActivity() : null);
    }

    /**
     * Does nothing for a null model or for a project whose uid differs from the logged-in user's
     * uid, so only the owner's projects open.
     */
    public void handleClick(final ProjectModel model, final View imageView) {
        if (model == null || model.getUid() != Api.getUserService().getUid()) {
            return ;
        }

        // 没有预览图时异步拉取一下
        if (!IOUtils.fileExists(model.getLocalCoverImage())) {
            // Created lazily on the first click and reused by later clicks until destory clears
            // it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
            }
            mProgressDialog.show();

            final HttpClient.Task task = Api.getProjectService().loadProjectImageSize(model, new CompleteAction<ProjectModel>() {
                @Override
                public HttpClient.Task onComplete(ProjectModel result) {
                    // mProgressDialog is null only after destory, so a callback arriving after
                    // teardown neither touches the dialog nor starts a preview.
                    if (mProgressDialog == null) {
                        return null;
                    }
                    mProgressDialog.dismiss();
                    // A null result just closes the dialog and opens nothing.
                    if (result != null) {
                        preview(result, imageView);
                    }
                    return null;
                }
            });
            mTask = task;
            // Touching outside cannot close the dialog, but the back key can, and that cancel also
            // cancels the load task.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel();
                }
            });
        } else {
            preview(model, imageView);
        }
    }

    private void preview(ProjectModel projectModel, View view) {
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("local_id", projectModel.getLocalId());
        intent.putExtra("type", 3);
        intent.putExtra("source", mSource);

        // Projects opened from search get the page-switch flag set to false in the preview.
        if(TextUtils.equals("from_search",mSource))
            intent.putExtra(KEY_ENABLE_PAGE_SWITCH, false);
        // Passes the tapped view's screen bounds, e.g. a view at (40, 300) sized 200x150 gives
        // Rect(40, 300, 240, 450).
        if (view != null) {
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            Rect startRect = new Rect(locations[0], locations[1], locations[0] + view.getWidth(), locations[1] + view.getHeight());
            intent.putExtra("start_rect", startRect);
        }
        Lg.e("MyProjectFragment","preview" + projectModel);

        // If starting the activity throws anything, it retries once without the "bg" extra; a
        // second failure propagates to the caller.
        try {
            startActivityForResult(intent, REQUEST_PREVIEW);
        } catch (Throwable e) {
            intent.removeExtra("bg");
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    /**
     * The Activity host wins when both are set; overridePendingTransition(0, 0) turns off the
     * default window animation, and with neither host nothing starts.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, requestCode);
            mActivity.overridePendingTransition(0, 0);
        } else if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
            mFragment.getActivity().overridePendingTransition(0, 0);
        }
    }

    public void destory() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mFragment = null;
        mActivity = null;
    }
}

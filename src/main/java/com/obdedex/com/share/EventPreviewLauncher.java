/*
 * Builds an intent for EventPreviewActivity carrying a project, an optional book and a source tag,
 * then starts it for a result through whichever host, activity or fragment, the launcher was built
 * with. Both openPreview overloads lead to startPreview, which merges any caller-set extras last,
 * and launchForResult picks the host and turns off the transition animation. release dismisses any
 * progress dialog and clears both host references.
 */
package com.obdedex.com.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.util.LogHelper;

import java.util.List;

/**
 * 打开手帐预览页
 */
public class EventPreviewLauncher {

    public static List<ProjectModel> projectCache;
    /**
     * Boolean extra that startPreview sets to false only when the source is "from_search".
     */
    public static final String ENABLE_PAGE_SWITCH_KEY = "enable_page_switch";
    public static final int REQUEST_CODE = 20;

    private Fragment fragment;
    private Activity activity;
    private Bundle extras;
    private ProgressDialog progressDialog;

    private String source;

    /**
     * Only one host is kept per launcher; the other stays null and the helpers below pick
     * whichever is set.
     */
    public EventPreviewLauncher(Activity activity,String source) {
        this.activity = activity;
        this.source = source;
    }

    public EventPreviewLauncher(Fragment fragment,String source) {
        this.fragment = fragment;
        this.source = source;
    }

    /**
     * The fragment wins here, while getActivity checks the activity first; with one host set, both
     * give the same host.
     */
    private Context getContext(){
        if(fragment != null){
            return fragment.getContext();
        }
        return activity;
    }

    private Activity getActivity(){
        if(this.activity != null){
            return this.activity;
        } else if(fragment != null){
            return fragment.getActivity();
        }
        return null;
    }

    /**
     * 打开手帐预览
     *
     * @param project
     * @param book
     */
    public void openPreview(ProjectModel project,Book book){
        startPreview(project,book);
    }

    /**
     * 打开手帐预览
     *  @param project
     * @param view
     */
    public void openPreview(ProjectModel project, View view) {
        // A null project is ignored here, and no book is ever passed on this path.
        if (project != null) {
            startPreview(project,null);
        }
    }

    private void startPreview(ProjectModel project,Book book){

        Intent intent = new Intent(getContext(), EventPreviewActivity.class);
        intent.putExtra("local_id", project.getLocalId());
        intent.putExtra("project", project);
        if(book!=null){
            intent.putExtra("book",book);
        }
        intent.putExtra("source", source);

        //从搜索进入时禁止翻页
        if (TextUtils.equals("from_search", source))
            intent.putExtra(ENABLE_PAGE_SWITCH_KEY, false);

        LogHelper.Logger.info("MyProjectFragment", "preview" + project);
        // Extras go in last, so a key such as "source" inside them replaces the value set above.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A failed launch is tried once more; if that also throws, the error reaches the caller.
        try {
            launchForResult(intent, REQUEST_CODE);
        } catch (Throwable t2) {
            // 启动失败时再试一次
            launchForResult(intent, REQUEST_CODE);
        }
    }

    private void launchForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);
        } else if (fragment != null) {
            // Launching through the fragment sends the result to the fragment, not only to its
            // activity.
            fragment.startActivityForResult(intent, requestCode);
            fragment.getActivity().overridePendingTransition(0, 0);
        }
    }

    public void release() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        fragment = null;
        activity = null;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Takes effect only for previews opened after this call.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}

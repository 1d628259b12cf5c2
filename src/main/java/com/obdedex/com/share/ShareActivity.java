/*
 * Lets the user set a project's title and date and share it, then returns a result to the caller.
 * onCreate resolves the project from the "project" extra or a "local_id" lookup and finishes early
 * if neither works. setContentView then triggers onContentChanged, which wires the title and date
 * views, so the project must be set first. A ProjectShareHelper drives the share buttons and
 * reports through shareListener, and a progress dialog covers tag loading. The shared flag, set by
 * a finished share or a project move, decides whether onBackPressed returns an "exit" result or
 * the project's local id.
 */
package com.obdedex.com.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.TagListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.chargeTemplate.ProjectSaver;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.share.listener.ProjectShareClickListener;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity2 implements View.OnClickListener, PagedListLoader.PageCallback<TagModel>, ChooseBookDialog.ProjectMoveListener {

    public static final String MODE_EDIT = "edit";

    private static final String TAG = "ShareActivity";
    private ProgressDialog progressDialog;
    private ProjectShareHelper shareController;
    private TextView dateView;
    private DatePickerDialog markDatePicker;
    private ProjectSaver chargeTemplateController;
    private ChooseBookDialog moveEventDialog;
    /**
     * Set by a share result or by onProjectMoved2; onBackPressed reads it to choose between the
     * "exit" and "local_id" results.
     */
    private boolean shared;// 是否分享了

    private TagListLoader tagLoader;

    // 标题最多字数
    public static final int MAX_TITLE_LENGTH = 16;
    /**
     * Kept so each new length-limit toast cancels the one before it instead of stacking.
     */
    private Toast toast;// 提示
    private ProjectModel project;

    /**
     * Created with the activity on the main thread, so the delayed dismiss and progress updates
     * posted to it run on the UI thread.
     */
    private Handler handler = new Handler();


    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Cancelling the dialog cancels the share in progress.
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    shareController.cancel();
                }
            });
            // With a known platform the dialog is also closed after 2000 ms, in case no later
            // callback dismisses it.
            if (share_media != null)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 2000l);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Marking shared before onBackPressed makes the back path return "exit" and finish.
            shared = true;
            progressDialog.dismiss();
            if (share_media != null) {
                // The rating prompt and the success toast only appear when a platform is reported.
                ScoreAlertHelper.showIfNeeded(ShareActivity.this);
                ToastUtil.show(ShareActivity.this, R.string.msg_share_success);
                onBackPressed();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (share_media != null) {
                ToastUtil.show(ShareActivity.this, R.string.msg_share_fialed);
            }
            progressDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            progressDialog.dismiss();
        }
    };

    private ProjectUploader.UploadListener uploadListener = new ProjectUploader.UploadListener() {
        @Override
        public void onStep(ProjectUploader uploader, int step) {
            LogHelper.Logger.debug(TAG, "share: ProjectSync:uploader step=" + step);
        }

        @Override
        public void onFailed(ProjectUploader uploader, int step, Throwable throwable) {
            ToastUtil.showText(null, "上传失败！");
        }

        @Override
        public void onProgress2(ProjectUploader uploader, String type, float progress) {
            // Uses the uploader's overall progress rather than the per-type value, e.g. 0.375
            // becomes 37%.
            final int percent = (int) (uploader.getProgress() * 100);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("手帐正在上传中 "+percent+"%");
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);

        // The parcelable project takes precedence; the local store is searched by id only when it
        // is missing.
        project = getIntent().getParcelableExtra("project");
        String localId = getIntent().getStringExtra("local_id");
        if (project == null && !TextUtils.isEmpty(localId)) {
            project = ApiManager.getLocalService().findByLocalId(localId);
        }
        if (project == null) {
            Toast.makeText(this, "没有要分享的手帐", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Must follow project resolution, because the onContentChanged it triggers reads the
        // project's title and dates.
        setContentView(R.layout.activity_share);
        progressDialog = new ProgressDialog(this);

        shareController = new ProjectShareHelper(this, project, findViewById(R.id.shareEditLayout), MODE_EDIT);
        // The move button replaces any open move dialog with a new one, and the trend button
        // leaves like the back key.
        shareController.setCustomClickListener(new ProjectShareClickListener(shareController, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.layout_moveEvent) {
                    if (moveEventDialog != null) {
                        try {
                            // The old dialog may already be gone or its state saved, so failures
                            // here are only logged.
                            moveEventDialog.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // This activity implements ProjectMoveListener, and its onProjectMoved2 ends
                    // the screen after a move.
                    moveEventDialog = ChooseBookDialog.newInstance(project);
                    moveEventDialog.show(getSupportFragmentManager(), "share_move_project");
                } else if (id == R.id.btnShareTrend) {
                    onBackPressed();
                }
            }
        }));
        shareController.setShareListener(shareListener);
        shareController.hideView(R.id.btnReport);
        shareController.hideView(R.id.btnShareHot);

        // The trend button is shown only for projects with no pages.
        if(project.getPageCount()>0){
            shareController.hideView(R.id.btnShareTrend);
        }


        // 应用用户头像
        applyUserThumb();

        chargeTemplateController = new ProjectSaver(this, project);
        loadTags();
    }

    private void applyUserThumb(){
        // Sets the current user's thumb on the project in memory; nothing is saved here.
        UserModel userModel = ApiManager.getUserSession().getUser();
        if(userModel != null){
            project.setThumb(userModel.getThumb());
        }
    }

    /**
     * The loader is made once and reused; the progress dialog shown here is dismissed by
     * onRefresh2 or onRefreshError.
     */
    private void loadTags(){
        if(tagLoader == null){
            tagLoader = new TagListLoader();
        }
        progressDialog.show();
        tagLoader.refresh(this);
    }


    // 出错时关闭页面
    @Override
    public boolean handle(Throwable error) {
        finish();
        return false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        findViewById(R.id.btnDone).setOnClickListener(this);

        final EditText titleView = (EditText) findViewById(R.id.titleEditView);
        titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_SAVE_TITLE");
                // Returning true for Done or Enter consumes the action, so Enter never adds a line
                // to the title; the stat is tracked on every action.
                return actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        titleView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        titleView.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);

        // 标题最多字数限制
        InputFilter filter[] = new InputFilter[1];
        filter[0] = new LengthInputFilter(MAX_TITLE_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // Under the InputFilter contract, a non-null result means the input was cut or
                // refused, which is when the limit toast appears.
                source = super.filter(source, start, end, dest, dstart, dend);
                if (source != null) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = ToastUtil.showText(ShareActivity.this, String.format(Locale.getDefault(), getString(R.string.msg_text_length_limit), MAX_TITLE_LENGTH));
                }
                return source;
            }
        };
        titleView.setFilters(filter);
        // Text is set before the watcher is added, so neither the loaded title nor the default one
        // triggers a save.
        titleView.setText(project.getTitle());
        if (titleView.length() == 0) {
            titleView.setText(R.string.text_default_event_title);
            // The default title is written to the project so it matches the view even if the user
            // never types.
            project.setTitle(titleView.getText().toString());
        }
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke writes the title and saves the project locally.
                project.setTitle(s.toString());
                ApiManager.getLocalService().save2(project);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Deferred so the cursor moves to the end once the text above is in place.
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                titleView.setSelection(titleView.length());
            }
        });
        dateView = (TextView) findViewById(R.id.dateEditView);

        refreshDateText();
    }



    private void refreshDateText() {
        // Falls back from mark time to create time to the current date, so the view always shows a
        // date.
        String markTime = project.getMarkTime();
        if (markTime == null) {
            markTime = project.getCreateTime();
        }
        Date date = EditorDateUtil.parseDate(markTime);
        if (date == null) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at zero, so this adds one: index 0 prints as month 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        dateView.setText(String.format(Locale.ENGLISH, getString(R.string.event_mark_date), year, month, day));
    }

    @Override
    protected void onDestroy() {
        // Null checks matter because onCreate can finish before these objects exist.
        if (shareController != null) {
            shareController.release();
            shareController = null;
        }
        if (tagLoader != null) {
            tagLoader.cancel();
            // Clearing the loader makes any late tag callback return at its first line.
            tagLoader = null;
        }
        if (markDatePicker != null) {
            markDatePicker.dismiss();
        }
        project = null;

        super.onDestroy();
    }

    @Override
    public void onRefresh2(List<TagModel> results) {
        // Ignores results that arrive after onDestroy cleared the loader.
        if(tagLoader == null) return;
        progressDialog.dismiss();
        if (results == null) return;

    }

    @Override
    public void onRefreshError(String message, int code) {
        if(tagLoader == null) return;
        progressDialog.dismiss();
        ToastUtil.showText(this, "加载作品标签失败");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            if (!showLoading()) return;
            StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_ONLY_SAVE");
            StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_SAVE_DONOTSHARE");
            Intent intent = new Intent();
            // Done always returns both the local id and "exit", whether or not anything was
            // shared.
            intent.putExtra("local_id", project.getLocalId());
            intent.putExtra("exit", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean showLoading() {
        return true;
    }

    public void onDateClick(View v) {

        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_SAVE_DATE");

        // The picker and its listener are built once and reused on later clicks.
        if (markDatePicker == null) {
            markDatePicker = new DatePickerDialog(this);
            markDatePicker.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 拼接为 年-月-日
                    String date = markDatePicker.getYear() + "-" + markDatePicker.getMonth() + "-"
                            + markDatePicker.getDay();
                    // Stores the picked day with the current time of day appended, in the format
                    // EditorDateUtil produces.
                    project.setMarkTime(date + " " + EditorDateUtil.formatTime(System.currentTimeMillis()));
                    // Flagged unsaved until the saver has sent the title and date and stored the project.
                    project.setSaved(false);
                    refreshDateText();
                    // Passes the new title and date to the saver right away.
                    chargeTemplateController.uploadInfo(null);
                }
            });
        }

        String date = project.getMarkTime();
        if (date == null) {
            date = project.getCreateTime();
        }
        if (!TextUtils.isEmpty(date)) {
            try {
                // Keeps the text before the first space; if there is no space, indexOf returns -1,
                // the exception is swallowed and the whole string is used.
                date = date.substring(0, date.indexOf(' '));
            } catch (Exception e) {
            }
            markDatePicker.setDate(date);
        }
        markDatePicker.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // After a share or move the caller is told to exit; otherwise it gets the local id and the
        // normal back handling, which also ends in finish.
        if (shared) {
            intent.putExtra("exit", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            intent.putExtra("local_id", project.getLocalId());
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }
    @Override
    public void finish() {
        super.finish();

        // Every way out, including super.onBackPressed, ends with a fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission grants are handed to the share helper's static check.
        ProjectShareHelper.checkPermissionResults(grantResults);
    }

    @Override
    public void onProjectMoved2(ProjectModel eventModel) {
        shared = true;
        onBackPressed();
    }
}

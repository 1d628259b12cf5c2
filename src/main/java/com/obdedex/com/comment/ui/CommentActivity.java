/*
 * Shows one published work with its comment list and a bottom bar for liking the work, adding a
 * comment, opening the work's template and optionally deleting it. The screen starts either from a
 * full project in the intent, binding it to the embedded CommentFragment at once and refreshing it
 * in the background for logged-in users, or from an event id alone, loading the project behind a
 * blocking progress dialog first. Comment actions go to a CommentActions presenter, whose
 * callbacks update the fragment and the comment count kept on the shared project field. When a
 * project is loaded, finish() returns it as the activity result so the caller sees the updated
 * counts.
 */
package com.obdedex.com.comment.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.comment.CommentLikeManager;
import com.obdedex.com.comment.adapter.CommentAdapter;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.reply.CommentResult;
import com.obdedex.com.comment.service.CommentActions;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.noticecenter.TrendCommentNoticeActivity;
import com.obdedex.com.noticecenter.TrendLikeNoticeActivity;
import com.obdedex.com.share.ShareDialog;
import com.obdedex.com.sharepreview.ui.CommentOptionFragment;
import com.obdedex.com.sharepreview.ui.CommentPostFragment;
import com.obdedex.com.sharepreview.ui.ReportFragment;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Locale;

//评论详情
@Deprecated
public class CommentActivity extends BaseProjectActivity implements View.OnClickListener
        , CommentAdapter.CommentActionListener, CommentActions.ActionListener, ProjectCreator.Callback {

    /**
     * Boolean extra read in onContentChanged; when true the delete button and its spacer are
     * shown, otherwise both are hidden.
     */
    public static final String EXTRA_DELETE_KEY = "EXTRA_DELETE"; //是否显示删除按钮
    /**
     * Fallback for the "source" extra; the source value is sent with the stat event that ends in
     * onPause.
     */
    public static final String SOURCE_HOT = "hot";

    /**
     * 从外部跳转到评论界面,且需要关闭(finish)该界面回退到指定
     * */
    public static final String FROM_OUTER_KEY = "from_outer";

    private CommentFragment commentFragment;
    private TextView useTemplateView;
    /**
     * Created in onCreate only after the argument check passes, so it stays null when the activity
     * closes early; the report listeners check it for null before use.
     */
    private CommentActions presenter;
    private ReportFragment reportDialog;
    private String eventId;
    /**
     * May stay null until loadProject completes; fetch callbacks assign it when it is null and
     * otherwise copy fields into the existing instance rather than replacing it.
     */
    private ProjectModel project;// 要评论的作品
    private TextView likeCountView;
    private TextView addCommentView;
    private CommentPostFragment addCommentDialog;
    private CommentOptionFragment optionsDialog;
    /**
     * Comment whose options dialog was opened last; the options listener is created only once, so
     * it reads this field at click time to act on the latest tapped comment.
     */
    private Comment selectedComment;
    private ValueAnimator likeAnimator;
    private ProjectCreator loadingController;
    private String source;
    /**
     * Y position of the last ACTION_DOWN, compared with the ACTION_UP position in
     * dispatchTouchEvent.
     */
    private float touchDownY;
    private View deleteTemplateView;
    private HttpService.RequestHandle likeRequest;
    private HttpService.RequestHandle collectRequest;
    /**
     * Non-null while a project fetch is in flight; both fetch callbacks set it back to null, and
     * fetchProjectThen or a cancelled share wait cancel it.
     */
    private HttpService.RequestHandle projectRequest;
    private ProgressDialog loadingDialog;
    private ShareDialog shareDialog;
    /**
     * Both a finished share and a cancelled one can trigger the score prompt, and only a result or
     * error with a known platform shows a toast.
     */
    private final UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ScoreAlertHelper.showIfNeeded(CommentActivity.this);
            if (share_media != null){
                ToastUtil.showTextRes(null, R.string.msg_share_success);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (share_media != null){
                ToastUtil.showTextRes(null, R.string.msg_share_fialed);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ScoreAlertHelper.showIfNeeded(CommentActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras are read and checked before setContentView, so a start
        // with neither a project nor an event id closes the screen before any views exist.
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTransparent(getWindow());
        loadingDialog = new ProgressDialog(this);
        Intent intent = getIntent();

        project = intent.getParcelableExtra("project");
        eventId = intent.getStringExtra("event_id");
        source = intent.getStringExtra("source");
        if(source == null){
            source = SOURCE_HOT;
        }

        // For example, startWithEventId sends only "event_id", so project is null here and
        // loadProject is used below; start and startWithComment send "project".
        if (project == null && TextUtils.isEmpty(eventId)) {
            ToastUtil.showText(this, "缺少参数:project or eventId");
            finish();
            return;
        }

        presenter = new CommentActions(this);
        // setContentView triggers onContentChanged, which finds the bottom bar views, so it must
        // run before bindProject calls refreshProjectViews.
        setContentView(R.layout.activity_comment);

        commentFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.frag_comment);

        // With only an id, the project is loaded behind a dialog. With a project, its own event id
        // replaces any id extra, the parcelled data is shown at once, and a logged-in user also
        // gets a background refresh.
        if(!TextUtils.isEmpty(eventId) && project == null){
            loadProject();
        }else{
            eventId = project.getEventId();
            bindProject();
            if (ApiManager.getUserSession().isLogin()) {
                fetchProject();
            }
        }

    }

    /**通过eventId加载作品*/
    private void loadProject() {
        // The cancel listener is cleared before deciding because loadingDialog is shared with
        // other flows, which must not close the screen. If the fetch left project null, the user
        // can retry, which re-enters this method, or cancel, which closes the screen.
        loadingDialog.show();
        fetchProjectThen(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                loadingDialog.setOnCancelListener(null);
                if(project == null){
                    new CustomDialog(CommentActivity.this)
                    .setMessage(R.string.msg_data_load_failed)
                    .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.text_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadProject();
                                }
                            }).show();
                }else{
                    bindProject();
                }
            }

        });
        // Touching outside cannot dismiss the dialog, so only a back press cancels it. With
        // nothing to show yet, that cancel closes the screen.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void bindProject(){
        // Does nothing when project is null, so it is safe to call before a load completes.
        if(project == null){
            return;
        }

        commentFragment.setProject(project); // 绑定讨论页需要的参数
        // Gives the fragment the launching intent to pick its start position; this runs only once
        // a project is bound.
        commentFragment.applyIntentPosition(getIntent());

        refreshProjectViews();
    }

    private void updateDeleteButton(boolean show) {
        // The listener is registered whether or not the button shows; the button and its spacer
        // are set together, so hiding it also removes the gap it leaves.
        deleteTemplateView = findViewById(R.id.btnDeleteTemplate);
        deleteTemplateView.setOnClickListener(this);
        deleteTemplateView.setVisibility(View.VISIBLE);
        deleteTemplateView.setVisibility(show ? View.VISIBLE : View.GONE);
        View space = findViewById(R.id.space_delete);
        space.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the end call in onPause, so each visible period is timed as one event.
        StatUtil.startEvent("EVENT_ACTIVE_OBDEDEX_PREVIEW");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.endEvent("EVENT_ACTIVE_OBDEDEX_PREVIEW","source",source);
    }

    @Override
    public void onContentChanged() {
        // Runs as setContentView completes, which is why the bar views are looked up here and not
        // in onCreate.
        super.onContentChanged();

        // 喜欢数
        likeCountView = (TextView) findViewById(R.id.text_like_count);
        // 添加评论
        addCommentView = (TextView) findViewById(R.id.btnAddComment);

        likeCountView.setOnClickListener(this);
        addCommentView.setOnClickListener(this);

        useTemplateView = (TextView) findViewById(R.id.btnUseTemplate);
        // Only a known project with fewer than one page hides the button and its spacer; in the
        // id-only case project is still null here, so the button stays visible.
        if(project != null && project.getPageCount() < 1){
            useTemplateView.setVisibility(View.GONE);
            findViewById(R.id.space_use_template).setVisibility(View.GONE);
        }else{
            useTemplateView.setVisibility(View.VISIBLE);
        }
        useTemplateView.setOnClickListener(this);

        updateDeleteButton(getIntent().getBooleanExtra(EXTRA_DELETE_KEY, false));
    }

    private void showShareDialog() {
        if(project == null)return;
        // Sharing needs the share link. When it is missing, the project is fetched again and this
        // method re-enters, but only if the dialog is still showing; a cancel by the user also
        // cancels the request.
        if(TextUtils.isEmpty(project.getShareUrl())){
            loadingDialog.show();
            fetchProjectThen(new Runnable() {
                @Override
                public void run() {
                    if(!loadingDialog.isShowing())return;
                    loadingDialog.dismiss();
                    refreshProjectViews();
                    showShareDialog();
                }
            });

            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(projectRequest != null){
                        projectRequest.cancel();
                    }
                }
            });
            return;
        }

        // The dialog is built once with the project held at that moment and reused on later share
        // taps.
        if(shareDialog == null) {
            shareDialog = new ShareDialog(this, project, "hot");
        }
        shareDialog.hideHotButton();
        // Routes the report button to this screen's report dialog, which requires login; returning
        // true consumes that click, and any other button falls through to ShareDialog's own
        // handling.
        shareDialog.setInterceptor(new ShareDialog.ShareClickInterceptor() {
            @Override
            public boolean intercept(View v) {
                int id = v.getId();
                if(id == R.id.btnReport){
                    showReportDialog();
                    return true;
                }
                return false;
            }
        });
        shareDialog.hideHotButton();
        shareDialog.show();
        shareDialog.hideHotButton();
        // The share listener is set after show() on the dialog's share controller, so results come
        // back to shareListener above.
        shareDialog.getShareController().setShareListener(shareListener);
        shareDialog.setTitle("他⼈作品分享");
    }

    /**
     * 举报
     */
    private void showReportDialog() {
        // Login is checked first. A report dialog that is already added is dismissed, and a new
        // one is built so its listener reports the current project.
        if(needLogin())return;
        if (reportDialog != null && reportDialog.isAdded()) {
            reportDialog.dismiss();
        }

        reportDialog = new ReportFragment();
        reportDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    List<String> items = reportDialog.getSelectedItems();
                    // Submits only when at least one reason is picked; the outcome comes back
                    // through onEventReported.
                    if(items != null && items.size() > 0){
                        presenter.reportEvent(project, items);
                    }
                }
            }
        });
        reportDialog.show(getSupportFragmentManager(), "project_report");
    }

    private void fetchProject() {
        // Background refresh: a null response changes nothing, and data is either assigned to
        // project or merged into it before the views are redrawn.
        projectRequest = ApiManager.getLocalService().fetchProject(eventId, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel data) {
                projectRequest = null;
                if(data != null){
                    if(project == null){
                        project = data;
                    }else{
                        BeanUtil.copyFields(data, project);
                    }
                    refreshProjectViews();
                }
                return null;
            }
        });
    }

    /**通过eventId加载作品, 完成后执行onDone*/
    private void fetchProjectThen(final Runnable onDone){
        // Only one project fetch is left in flight, since a pending one is cancelled first.
        if(projectRequest != null){
            projectRequest.cancel();
        }
        projectRequest = ApiManager.getLocalService().fetchProject(eventId, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel data) {
                projectRequest = null;
                if(data != null){
                    if(project == null){
                        project = data;
                    }else{
                        BeanUtil.copyFields(data, project);
                    }
                }
                // onDone runs even when data is null, so callers must check project themselves, as
                // loadProject does before offering a retry.
                onDone.run();
                return null;
            }
        });
    }

    /**刷新ui*/
    private void refreshProjectViews(){
        // Returns early while project is null; every count is filled from project.
        if(project == null)return;
        updateCommentCount();
        // Formatting with Locale.ENGLISH keeps the digits ASCII on any device locale.
        useTemplateView.setText(String.format(Locale.ENGLISH, getString(R.string.text_use_count), project.getUsedCount()));
        if(likeCountView != null){
            likeCountView.setSelected(project.isCollected());
        }
        likeCountView.setText(String.format(Locale.ENGLISH, getString(R.string.text_project_like_count)
                , project.getTotalLiked())); // 喜欢数
        likeCountView.setEnabled(true);
        likeCountView.setSelected(project.isCollected());
        if(commentFragment!=null){
            // Asks the fragment to reload its user data after each project refresh.
            commentFragment.loadUser();
        }
    }

    private void updateCommentCount(){
        // Expects a non-null project; an empty count is shown as "0".
        if(addCommentView != null){
            String comment = project.getCommentCount();
            if (TextUtils.isEmpty(comment)) {
                comment = "0";
            }
            addCommentView.setText(getString(R.string.text_comment_count, comment));
        }
    }

    private void animateLikeStart() {

        // Starts the endless pulse, then cuts it to one repeat. With reverse mode and a 300 ms
        // leg, alpha goes from 0.4 to 1.0 and back to 0.4, about 600 ms in all, and the end
        // listener then restores full alpha and re-enables the button.
        animateLike();
        likeAnimator.setRepeatCount(1);
        likeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                likeCountView.setEnabled(true);
                likeCountView.setAlpha(1.0f);
            }
        });
    }

    private void animateLike() {
        // 停止之前的动画
        stopLikeAnimation();
        // The button is disabled while it pulses, so repeated taps are ignored until
        // stopLikeAnimation or an end listener enables it again.
        likeCountView.setEnabled(false);
        likeAnimator = ObjectAnimator.ofFloat(likeCountView, "alpha", 0.4f, 1.0f);
        likeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        likeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        likeAnimator.setDuration(300);
        likeAnimator.setInterpolator(Interpolators.PULSE);
        likeAnimator.start();
    }

    private void stopLikeAnimation(){
        // Enabled state and alpha are reset before cancel, so the button recovers even when no
        // animator exists yet.
        likeCountView.setEnabled(true);
        likeCountView.setAlpha(1.0f);
        if (likeAnimator != null){
            likeAnimator.cancel();
        }
    }

    protected void refresh() {
        // An already liked work is not unliked; the button only pulses once.
        if (likeCountView.isSelected()) {
            animateLikeStart();
            return;
        }

        // When checkLogin returns true the method stops here. The runnable it is given likes the
        // work and then calls refresh again, which then finds the button selected and pulses once.
        if(checkLogin(new Runnable() {
            @Override
            public void run() {
                collectProject(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        })){
            return;
        }

        // If the project is already collected but the button is not selected, only the selection
        // is synced. Otherwise the button pulses until the like request answers.
        if(project.isCollected()){
            likeCountView.setSelected(true);
        }else{
            ScoreAlertHelper.showIfNeeded(this);
            animateLike();
            collectProject(new Runnable() {
                @Override
                public void run() {
                    stopLikeAnimation();
                }
            });
        }
    }

    private void collectProject(final Runnable onDone) {
        // requestCollect comes from the base activity. onDone runs only when data comes back; a
        // null answer just stops the pulse.
        final HttpService.RequestHandle request = requestCollect(project, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel data) {
                showProgressDialog(false);
                if(data != null){
                    BeanUtil.copyFields(data, project);
                    // Collected state and like total are set explicitly after the field copy,
                    // because the copy does not carry them.
                    project.setCollected(data.isCollected()); // copyFields leaves out @Ignore fields
                    project.setTotalLiked(data.getTotalLiked());
                    refreshProjectViews();
                    onDone.run();
                } else {
                    stopLikeAnimation();
                }
                return null;
            }
        });
        // Cancelling the progress dialog cancels the like request and stops the pulse, so the
        // button does not stay disabled.
        showProgressDialog(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
                stopLikeAnimation();
            }
        });

    }

    public void onShareClick(View v) {
        showShareDialog();
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the fields set in onContentChanged and
        // updateDeleteButton.
        if (v == addCommentView) {
            StatUtil.trackEvent(this, "EVENT_CLICK_OBDEDEX_COMMENT");
            requireLoginThenComment();
        } else if (v == likeCountView) {
            StatUtil.trackEvent(this, "EVENT_CLICK_OBDEDEX_LIKE");
            refresh();
        } else if (v == useTemplateView) {
            StatUtil.trackEvent(this, "EVENT_CLICK_OBDEDEX_USE");
            // A template can be opened only when the work has a template id and at least one page;
            // otherwise a notice is shown.
            if(TextUtils.isEmpty(project.getTemplateId()) || project.getPageCount() == 0){
                ToastUtil.showNotice(null, getString(R.string.text_template_from_margin));
            }else{
                openTemplate();
            }
        } else if (v == deleteTemplateView) {
            new CustomDialog(this)
                    .setMessage(getString(R.string.msg_delete_template))
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteProject();
                        }
                    }).setNegativeButton(R.string.text_cancel, null).show();
        }
    }

    protected void openTemplate() {
        // Does nothing while project is null.
        if(project != null){
            HotDetailActivity.start(this, project.getTemplateId());
        }
    }

    @Override
    public void finish() {
        // The result carries the project with its current like and comment counts back to the
        // caller that used request code 30.
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("project", project);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    // 删除创意
    private void deleteProject() {
        // Sends an HTTP DELETE to the user template URL for this work's event id and parses the
        // reply as ResultModel<Boolean>.
        if(needLogin())return;

        final HttpService.RequestHandle request = ApiManager.getDefaultRequest().requestTyped("delete",
                ApiUrls.UserUrls.getUserTemplateUrl(project.getEventId()),
                null,
                null,
                GsonProvider.getRawType(new TypeToken<ResultModel<Boolean>>() {}),
                new HttpService.ResponseCallback<ResultModel<Boolean>>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel<Boolean> body) {
                        CommentActivity.this.loadingDialog.dismiss();
                        Intent resultIntent = new Intent("delete");
                        // The boolean in the body is not read; any success marks the work with
                        // status -2 and closes the screen.
                        CommentActivity.this.project.setStatus(-2); //设置状态为已删除
                        resultIntent.putExtra("project",CommentActivity.this.project);
                        CommentActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String msg, int errorCode) {
                        CommentActivity.this.loadingDialog.dismiss();
                        return null;
                    }
                });
        // The dialog is shown only when a request handle came back. Cancelling it cancels the
        // request and closes the screen.
        if(request != null){
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.cancel();
                    finish();
                }
            });
        }
    }

    private void requireLoginThenComment(){
        // A non-null return means the login dialog was shown; its runnable re-enters this method
        // after login, so the comment box opens only for a logged-in user.
        if(LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                requireLoginThenComment();
            }
        }) != null){
            return;
        }
        // A null comment makes this a top-level comment rather than a reply.
        showAddCommentDialog(null);
    }

    /**添加评论*/
    private void showAddCommentDialog(final Comment comment) {
        // A fresh fragment is made on every call, so the submit listener captures the right reply
        // target.
        if(needLogin())return;
        if(addCommentDialog != null && addCommentDialog.isAdded()){
            addCommentDialog.dismiss();
        }
        addCommentDialog = new CommentPostFragment();
        addCommentDialog.setCommentListener(new CommentPostFragment.CommentSubmitListener() {
            @Override
            public void onSubmit(com.obdedex.com.sharepreview.model.ChildCommentBean bean) {
                // The typed text goes out as a comment on this work, a reply when one was picked.
                Comment c = new Comment();
                c.setContent(bean.getContent());
                c.setEventId(eventId);
                c.setUid(ApiManager.getUserSession().getUserId());
                // A reply carries the parent's id and nickname; without a target the comment goes
                // to the work itself.
                if (comment != null) {
                    c.setParentId(comment.getCommentId());
                    c.setParentNickname(comment.getNickname());
                }
                presenter.sendComment(c);
            }
        });
        addCommentDialog.show(getSupportFragmentManager(), "addComment");

    }

    @Override
    public void onSuccess(ProjectModel project) {
        // ProjectCreator callback: opens the editor with the created project, then closes this
        // screen.
        EditorActivity.openForResult(this, project, EditorActivity.REQUEST_EDIT, "create_from_otherpreview");
        finish();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Driven by the presenter while a request runs; hiding also clears any cancel listener
        // left by another flow.
        if (isLoading) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
            loadingDialog.setOnCancelListener(null);
        }
    }

    @Override
    public void onCommentSent(CommentResult result) {
        if(result == null){
            return;
        }

        final Comment comment = result.getData();
        // A sent comment shows at once: the author fields are filled from the session user, it is
        // added to the fragment as pending, and the count is bumped.
        if (result.getError() == 0 && comment != null) {

            UserModel user = ApiManager.getUserSession().getUser();
            if (user != null) {
                comment.setThumb(user.getThumb());
                comment.setNickname(user.getNickname());
                comment.setCreateTime(DensityUtil.formatTime(System.currentTimeMillis()));
            }

            commentFragment.addPendingComment(comment);
            // A count that parses goes up by one, so "5" becomes "6"; one that does not parse
            // gives -1, is not bumped, and is stored as "-1".
            int commentCount = DensityUtil.parseInt(project.getCommentCount(), -1);
            if(commentCount >= 0){
                commentCount++;
            }
            project.setCommentCount(String.valueOf(commentCount)); // 更新作品评论数
            updateCommentCount();

        }else if (comment != null) {
            // Error code 1103 shows the server's message as a notice and offers no retry.
            if(result.getError() == 1103){
                ToastUtil.showNotice(null, result.getMessage());
                return;
            }
            // Any other failure offers a retry that resends the comment object returned in the
            // result.
            CustomDialog customDialog = new CustomDialog(CommentActivity.this);
            customDialog.setMessage(R.string.msg_comment_post_failed);
            customDialog.setPositiveButton(R.string.text_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.sendComment(comment);
                        }
                    }).setNegativeButton(R.string.text_cancel, null);
            customDialog.show();
        }

    }

    @Override
    public void onCommentLiked(Comment comment) {
        if(comment == null){
            return;
        }
        // Only a comment with view type 1 is recorded in the shared CommentLikeManager before the
        // list item is refreshed.
        if (comment.getViewType() == 1) {
            CommentLikeManager.getInstance().likeComment(comment);
        }

        // 刷新列表
        commentFragment.updateCommentItem(comment);

        commentFragment.refreshAdapter();
    }

    @Override
    public void onCommentDeleted(Comment comment) {

        if(comment == null){
            return;
        }

        // Removes the comment the presenter reports as deleted, then lowers the work's count.
        commentFragment.removeComment(comment);

        // The count never drops below zero: "3" becomes "2", and "0" stays "0".
        int commentCount = DensityUtil.toInt(project.getCommentCount());
        if(commentCount > 0){
            commentCount --;
        }
        project.setCommentCount(String.valueOf(commentCount)); // 更新作品评论数
        updateCommentCount();
    }

    @Override
    public void onCommentReported(Comment comment, boolean success) {
        // Only a successful comment report shows a toast; a failure is silent.
        if(success){
            ToastUtil.showTextRes(this, R.string.msg_report_success);
        }
    }

    @Override
    public void onEventReported(ProjectModel project, boolean success) {
        // Same handling for a report on the whole work, made from the share dialog.
        if(success){
            ToastUtil.showTextRes(this, R.string.msg_report_success);
        }
    }

    @Override
    public void onReply(Comment model) {
        // A null comment only shows a plain toast and opens no options.
        if (model == null) {
            ToastUtil.showText(null, "null");
            return;
        }

        // A tap on a comment marks the list as touched by the user, the same flag set by a
        // vertical drag.
        commentFragment.setUserTouched(true);
        selectedComment = model;
        // Built once, so its listener must read selectedComment rather than capture model.
        if (optionsDialog == null) {
            optionsDialog = new CommentOptionFragment();
            optionsDialog.setOptionClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Option codes are: 1 reply, 2 copy decoded text, 3 delete after
                        // confirming, 4 report.
                        case 1:
                            showAddCommentDialog(selectedComment);
                            break;
                        case 2:
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            if(clipboard != null) {
                                clipboard.setText(selectedComment.getDecodedContent());
                                ToastUtil.showTextRes(null, R.string.text_copy_success);
                            }
                            break;
                        case 3:
                            confirmDeleteComment(selectedComment);
                            break;
                        case 4:
                            showCommentReportDialog(selectedComment);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // An already added dialog is dismissed first, since showing an added fragment again would
        // throw.
        if (optionsDialog.isAdded()) {
            optionsDialog.dismiss();
        }
        optionsDialog.show(getSupportFragmentManager(), "commentActivity");
    }

    private void showCommentReportDialog(final Comment comment) {
        // Mirrors showReportDialog but reports the given comment; the outcome comes back through
        // onCommentReported.
        if(needLogin())return;
        if (reportDialog != null && reportDialog.isAdded()) {
            reportDialog.dismiss();
        }

        reportDialog = new ReportFragment();
        reportDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    List<String> items = reportDialog.getSelectedItems();
                    if(items != null && items.size() > 0){
                        presenter.reportComment(comment, items);
                    }
                }
            }
        });
        reportDialog.show(getSupportFragmentManager(), "comment_report");

    }

    /**判断是否需要登录, 需要时弹出登录框*/
    public boolean needLogin() {
        // True when a login dialog was shown, and callers then return at once; no runnable is
        // given, so the action is not resumed after login.
        return LoginDialog.showLoginDialog(this, null) != null;
    }

    // activity 需要删除评论
    public void confirmDeleteComment(final Comment comment) {
        // The network check runs when the user confirms, not when the dialog opens.
        if(needLogin())return;

        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setMessage(R.string.text_comment_delete_msg);
        customDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!NetworkUtils.isConnected(getApplicationContext())){
                    ToastUtil.showTextRes(null, R.string.msg_network_error);
                    return;
                }
                // The presenter's answer (onCommentDeleted) takes the comment off the list and
                // lowers the count once.
                presenter.deleteComment(comment);
            }
        });
        customDialog.setNegativeButton(R.string.text_cancel, null);
        customDialog.show();
    }

    @Override
    public void onLike(Comment comment) {
        if(needLogin())return;
        // The like is optimistic: only a comment with view type 0 and a positive id qualifies. Its
        // view type becomes -1 and its count goes up before the request, so a second tap cannot
        // like it again.
        if (comment.getViewType() == 0 &&
                comment.getCommentId() > 0) {
            comment.setViewType(-1);
            comment.setLikedCount(comment.getLikedCount() + 1);
            commentFragment.refreshAdapter();
            presenter.likeComment(comment);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child view sees the event and always passes it on.
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A vertical move larger than the touch slop between down and up marks the list as
                // touched; with a slop of 8 pixels, down at 100 and up at 110 counts, but up at
                // 105 does not.
                if (Math.abs(this.touchDownY - y) > ViewConfiguration.getTouchSlop()) {
                    commentFragment.setUserTouched(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // Only a screen opened from a non-Activity context goes up to a notice list, and the
        // remaining cases use the default parent.
        boolean isFromOuter = getIntent().getBooleanExtra(FROM_OUTER_KEY,false);
        if (isFromOuter){
            int type = getIntent().getIntExtra("sort", -1);
            Class<?> clz;
            // A missing sort gives -1, so the like notice list is used; a positive sort, such as
            // one set by startFromComment, uses the comment notice list.
            if(type > 0){
                clz = TrendCommentNoticeActivity.class;
            }else{
                clz = TrendLikeNoticeActivity.class;
            }
            Intent intent = new Intent(this,clz);
            // CLEAR_TOP returns to an existing instance of the notice screen instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }else {
            return super.getSupportParentActivityIntent();
        }
    }

    public static void startWithComment(@NonNull Context context, @NonNull ProjectModel project, @NonNull Comment comment) {
        // The starters share one pattern: from a non-Activity context the screen needs NEW_TASK
        // and is marked as opened from outside; from an Activity it starts for result with request
        // code 30.
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("sort", comment.getSort());
        intent.putExtra("project", project);
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CommentActivity.FROM_OUTER_KEY,true);
            context.startActivity(intent);
        }else{
            ((Activity) context).startActivityForResult(intent, 30);
        }
    }

    public static void startFromComment(@NonNull Context context, @NonNull Comment comment) {
        // Passes only the event id, so the screen loads the project itself through loadProject.
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("sort", comment.getSort());
        intent.putExtra("event_id", comment.getEventId());
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CommentActivity.FROM_OUTER_KEY,true);
            context.startActivity(intent);
        }else{
            ((Activity) context).startActivityForResult(intent, 30);
        }
    }

    public static void start(@NonNull Context context, @NonNull ProjectModel project, String source) {
        Intent intent = new Intent(context, CommentActivity.class);
        // No sort extra is sent here, unlike the comment-based starters.
        intent.putExtra("project", project);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CommentActivity.FROM_OUTER_KEY,true);
            context.startActivity(intent);
        }else{
            ((Activity) context).startActivityForResult(intent, 30);
        }
    }

    public static void startWithEventId(@NonNull Context context, @NonNull String eventId, String source) {
        Intent intent = new Intent(context, CommentActivity.class);
        // Sends the id alone, which takes the loadProject path in onCreate.
        intent.putExtra("event_id", eventId);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CommentActivity.FROM_OUTER_KEY,true);
            context.startActivity(intent);
        }else{
            ((Activity) context).startActivityForResult(intent, 30);
        }
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        // This screen shows no template list, so the base activity gets null.
        return null;
    }

}

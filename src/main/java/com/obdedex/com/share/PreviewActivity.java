/*
 * Shows one ProjectModel as a vertical list of page images, with a bottom bar for share, edit,
 * copy, move, delete, like/comment pages and previous/next switching. onCreate resolves the
 * project from the intent or the local database and requires a non-zero type extra. It then builds
 * a ProjectPresenter before setContentView, because onContentChanged wires the views and starts
 * the first page sync through that presenter. setupAdapter picks a list adapter from the project's
 * pages or local cover file, and falls back to an online load; like and comment counts are fetched
 * on an IO thread. The presenter reports back through the view-contract methods, and the caller
 * gets results through setResult extras "project", "delete" and "copy".
 */
package com.obdedex.com.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.adapter.CropImageAdapter;
import com.obdedex.com.common.adapter.LocalImagePreviewAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.drawable.ScaledBitmapDrawable;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.myevents.EditTitleAndDateActivity;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.myevents.bookedit.MyBookEventsContract;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.share.listener.ProjectPresenter;
import com.obdedex.com.share.listener.ProjectShareClickListener;
import com.obdedex.com.share.adapter.CoverImageAdapter;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.share.model.LikeAndComment;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.web.WebHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PreviewActivity extends BaseProjectActivity implements View.OnClickListener, ChooseBookDialog.ProjectMoveListener, MyBookEventsContract.MyBookEventsContractView {
    public static final String EXTRA_PREVIEW_IMAGES = "preview_images";
    /**
     * Carries one of the TYPE_ values; it defaults to 0, which no constant uses, so onCreate
     * treats 0 as a missing extra and finishes.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * TYPE_EDITOR sends sharing to ShareActivity, TYPE_EDITOR and TYPE_OTHERS make back navigation
     * return the project, and TYPE_MINE enables the lock and the "mine" share title.
     */
    public static final int TYPE_EDITOR = 1;
    public static final int TYPE_OTHERS = 2;
    public static final int TYPE_MINE = 3;

    private ProjectModel project;
    private TextView titleView;
    private RecyclerView imageList;
    private BaseRecyclerAdapter adapter;
    private int screenWidth;
    private int previewType;

    private boolean restoredFromState; // 是否通过onSaveInstanceState()值恢复了状态

    /**
     * Cancelled and cleared in onDestroy, together with syncRequest.
     */
    private HttpService.RequestHandle loadRequest;

    /**
     * Built from the "bg" byte-array extra; onScrolled shifts its Y offset by each scroll delta,
     * so the background moves with the pages.
     */
    private ScaledBitmapDrawable backgroundDrawable;

    private View bottomView;
    private View backButton;
    private View shareButton;

    // 评论点赞
    private LikeAndComment likeAndComment;
    private TextView commentNumView;
    private TextView likeNumView;

    /**
     * Holds the running like/comment load; loadLikeAndComment unsubscribes any previous one before
     * starting another, and onCompleted resets the field to null.
     */
    public Subscription subscription;
    private View nextButton;
    private View prevButton;

    /**
     * Passes only the local id, so the new instance's resolveIntent reloads the project from the
     * local database; TYPE_MINE and source "create_from_copy" go with it. Returns silently when
     * either argument is null.
     */
    private static void startCopyPreview(Activity context, ProjectModel model) {
        if (model == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("local_id", model.getLocalId());
        intent.putExtra(EXTRA_TYPE, TYPE_MINE);
        intent.putExtra("source", "create_from_copy");
        context.startActivity(intent);
    }

    /**
     * Starts EventPreviewActivity, not this class, with the project's local id, TYPE_MINE and
     * source "create_from_editor"; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task
     * and clears the activities above it.
     */
    public static void startEventPreview(Activity context, ProjectModel model) {
        if (model == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, EventPreviewActivity.class);
        intent.putExtra("local_id", model.getLocalId());
        intent.putExtra(EXTRA_TYPE, TYPE_MINE);
        intent.putExtra("source", "create_from_editor");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Shown while SettingRedDots still flags the move feature; the first click on btnMove clears
     * the flag and hides the dot.
     */
    private View moveRedDot;
    /**
     * Must exist before setContentView, because onContentChanged → setupBottomView →
     * initSyncProject already calls loadPages on it.
     */
    private ProjectPresenter sharePresenter;
    /**
     * Shared by page sync, sharing, copying and presenter cancel actions; each of these replaces
     * its OnCancelListener, so only the most recently set cancel action runs.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; titleView is still null, so resolveIntent's setTitle call
        // only changes the window title.
        Intent intent = resolveIntent(getIntent());
        if (project == null) {
            ToastUtil.show(this, "缺少参数:project");
            ToastUtil.showError(null, "Error(1)");
            finish();
            return;
        }
        this.previewType = intent.getIntExtra(EXTRA_TYPE, 0);
        if (previewType == 0) {
            ToastUtil.show(this, "缺少参数:type");
            ToastUtil.showError(null, "Error(2)");
            finish();
            return;
        }
        loadingDialog = new ProgressDialog(this);
        boolean enablePageSwitch = intent.getBooleanExtra("enable_page_switch", true);
        // enable_page_switch defaults to true when the extra is absent and is passed straight to
        // the presenter.
        sharePresenter = new ProjectPresenter(project, this, this, enablePageSwitch);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // setContentView triggers onContentChanged, which finds the views, inflates the bottom bar
        // and starts the first sync; the steps below depend on those views.
        setContentView(R.layout.activity_preview);

        byte[] bytes = intent.getByteArrayExtra("bg");
        // The optional background goes on the list before applyProject, so setupLocalAdapter can
        // still replace it with a plain color.
        if (bytes != null && bytes.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            backgroundDrawable = new ScaledBitmapDrawable(bitmap);
            imageList.setBackground(backgroundDrawable);
        }
        // Has to follow setContentView, because onProjectSelected writes to imageList, nextButton
        // and prevButton.
        applyProject();

        // restoredFromState is only read by the onStart log.
        if (savedInstanceState != null) {
            // 不是一般启动参数，是从onSaveInstanceState()中恢复出来的
            restoredFromState = true;
        }
        setTitle(project.getTitle());

        //设置白色状态栏黑色字体
        StatusBarCompat.setStatusBarDarkMode(this, true);
        updateMoveRedDot();
    }

    /**
     * Looks the dot view up again on each call and sets its visibility from the persisted flag.
     */
    private void updateMoveRedDot() {
        moveRedDot = findViewById(R.id.move_red_view);
        if (SettingRedDots.isMoveEventRedDot(this)) {
            moveRedDot.setVisibility(View.VISIBLE);
        } else {
            moveRedDot.setVisibility(View.GONE);
        }
    }

    @NonNull
    private Intent resolveIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        project = (ProjectModel) intent.getParcelableExtra("project");
        source = intent.getStringExtra("source");
        // The isEmpty check is already covered by equals: a null, empty or other source is tracked
        // as "journal", and only "calendar" is tracked as itself.
        if(!TextUtils.isEmpty(source)&&TextUtils.equals("calendar",source)){
            StatUtil.trackEvent(this, "EVENT_ACTIVE_MYJOURNAL_PREVIEW", "source", source);
        }else{
            StatUtil.trackEvent(this, "EVENT_ACTIVE_MYJOURNAL_PREVIEW", "source", "journal");
        }
        if (project == null) {
            // 从database中初始化
            String id = intent.getStringExtra("local_id");
            project = ApiManager.getLocalService().getProjectByLocalId(id);
        }
        if (project != null) {
            setTitle(project.getTitle());
        }
        return intent;
    }

    @Override
    protected View getLaunchView(Rect sourceBounds) {
        // The root content view is handed to the base class as the launch view; sourceBounds is
        // not used.
        return findViewById(R.id.rootContent);
    }

    @Override
    protected void setupScrollListeners() {
        // One-shot listener: the first drag locks the adapter if it is an AbsPreviewAdapter and
        // then removes this listener, so later drags skip it. Other adapter types are never
        // locked.
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (adapter instanceof AbsPreviewAdapter) {
                        ((AbsPreviewAdapter) adapter).lock();
                    }
                    imageList.removeOnScrollListener(this);
                }
            }
        });

        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves the background by the same dy the list scrolled, so dy=40 shifts it 40
                // pixels further. Without a "bg" extra the drawable is null and nothing moves.
                if (backgroundDrawable != null) {
                    backgroundDrawable.offsetYOffset(dy);
                    LogHelper.Logger.d("BaseActivity", "dy=" + dy);
                }
            }
        });
    }

    @Override
    public void onContentChanged() {
        // Called from setContentView. The adapter is still null here, so the list stays empty
        // until setupAdapter assigns one.
        super.onContentChanged();
        titleView = (TextView) findViewById(R.id.text_title);
        imageList = (RecyclerView) findViewById(R.id.imageList);
        imageList.setLayoutManager(new MyLinearLayoutManager(null, 1, false));
        imageList.setAdapter(adapter);
        // With clipping off, items also draw inside the list's padding while they scroll.
        imageList.setClipToPadding(false);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.onBackPressed();
            }
        });
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtil.trackEvent(PreviewActivity.this, "EVENT_ACTIVE_MYJOURNAL_SHARE");
                share();
            }

        });
        // Must run before applyProject, since it assigns prevButton, nextButton and the count
        // views that later callbacks write to.
        setupBottomView();
        // Only in the "artistconsole" channel does a long press on share offer converting the
        // project into an editable template.
        if("artistconsole".equals(AppState.channel)) {
            shareButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(v.getContext()).setMessage("转为模板编辑？").setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a new model from all of the project's fields, gives it a
                            // fresh event id of uid + "_" + ten random characters (uid "u1" gives
                            // "u1_" plus ten characters), reuses that id as its local id, marks it
                            // "template", saves it and opens it in the artist editor. The
                            // previewed project is not changed.
                            ProjectModel p = new ProjectModel();
                            BeanUtil.copyFields(project, p);
                            p.setEventId(project.getUid() + "_" + DensityUtil.randomId(10));
                            p.setLocalId(p.getEventId());
                            p.setJsonData(project.getJsonData());
                            p.setType("template");
                            ApiManager.getDatabase().save(p);
                            EditorActivity.openArtist(PreviewActivity.this, p);
                        }
                    }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    private void applyProject() {
        onProjectSelected(project);
    }

    /**
     * Rebuilds the list for the current project. With pages it uses CoverImageAdapter. With no
     * pages, an existing local cover file uses LocalImagePreviewAdapter; a missing file, or any
     * Throwable while building that adapter, falls back to setupOnlineAdapter. Each call also
     * restarts the like/comment load and refreshes the title.
     */
    private void setupAdapter() {
        if (project == null){
            return;
        }

        loadLikeAndComment();

        setTitle(project.getTitle());

        if (project.getPageCount() > 0) {
            setupLocalAdapter();
        } else {
            // 没有页面时使用封面图预览
            String img = project.getLocalCoverImage();
            LogHelper.Logger.d("BaseActivity","setupAdapter:img="+img);
            if (!FileUtils.fileExists(img)) {
                setupOnlineAdapter();
            } else {
                try {
                    adapter = new LocalImagePreviewAdapter(this, project);
                    imageList.setAdapter(adapter);
                    LogHelper.Logger.d("BaseActivity","setupAdapter:use MyProjectPreviewAdapter");
                } catch (Throwable e) {
                    e.printStackTrace();
                    setupOnlineAdapter();
                }

            }
        }
    }

    private void loadLikeAndComment() {
        if (subscription != null){
            subscription.unsubscribe();
        }
        // fetchLikeAndComment blocks on HTTP, so it runs on an IO thread, and the result is
        // observed on the main thread, where the views can be touched.
        subscription = Observable.create(new Observable.OnSubscribe<LikeAndComment>() {
            @Override
            public void call(Subscriber<? super LikeAndComment> subscriber) {
                LikeAndComment likeAndComment = fetchLikeAndComment();
                if (likeAndComment == null) {
                    subscriber.onError(new RuntimeException("数据加载失败"));
                } else {
                    subscriber.onNext(likeAndComment);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LikeAndComment>() {
            @Override
            public void onCompleted() {
                subscription = null;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(LikeAndComment likeAndComment) {
                PreviewActivity.this.likeAndComment = likeAndComment;
                // The numbers are shown as plain text: likedNum 12 gives "12".
                PreviewActivity.this.likeNumView.setText(PreviewActivity.this.likeAndComment.getLikedNum() + "");
                PreviewActivity.this.commentNumView.setText(PreviewActivity.this.likeAndComment.getCommentNum() + "");
            }
        });
    }

    /**
     * Blocking call that must stay off the main thread. It GETs /api/event/<eventId>/commentlike,
     * parses the body as JSON and maps its "data" member with the shared Gson; a body
     * {"data":{...}} yields the object built from the inner {...}.
     */
    public LikeAndComment fetchLikeAndComment() {
        String content = ApiManager.getDefaultRequest().executeSync("get",
                ApiUrls.buildFormattedUrl(null, "/api/event/" + project.getEventId() + "/commentlike", new Object[0]),
                null, null).getBody();

        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.opt("data").toString();
        LikeAndComment likeAndComment = GsonProvider.getGson().fromJson(data, LikeAndComment.class);
        if (likeAndComment != null) {
            return likeAndComment;
        }
        return null;
    }


    /**
     * Asks the local service to load the project, then in the callback builds a CropImageAdapter
     * over the project field. The callback's data argument is not used, and returning null hands
     * back no follow-up request.
     */
    protected void setupOnlineAdapter() {
        LogHelper.Logger.d("BaseActivity", "setupOnlineAdapter");

        ApiManager.getLocalService().loadProject(project, new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel data) {
                adapter = new CropImageAdapter(PreviewActivity.this, project);
                imageList.setAdapter(adapter);
                updateCounters();
                return null;
            }
        });
    }

    protected void setupLocalAdapter(){
        // Pages are laid out at screen width. The solid content color replaces any background from
        // the "bg" extra, but onScrolled still offsets backgroundDrawable because the field stays
        // set.
        adapter = new CoverImageAdapter(this, project, screenWidth);
        updateCounters();
        imageList.setAdapter(adapter);
        imageList.setBackgroundResource(R.color.contentBackgroundColor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isAssistActivityOnTop is evaluated only for this log line.
        LogHelper.Logger.d("BaseActivity", "onPause:fromRestore" + this.restoredFromState + ", needRestart=" + isAssistActivityOnTop());
    }

    /**
     * Copies the signed-in user's thumbnail into the project, so project must already be non-null.
     * A ViewStub can be inflated only once, so this relies on setContentView running once.
     */
    private void setupBottomView() {

        final UserModel userModel = ApiManager.getUserSession().getCurrentUser();
        if (userModel != null) {
            project.setThumb(userModel.getThumb());
        }

        ViewStub bottomViewStub = (ViewStub) findViewById(R.id.myproject_bottom_view_stub);
        bottomView = bottomViewStub.inflate();
        ViewUtils.init(bottomView);

        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnCopy).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btnMove).setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.btn_edit_info).setOnClickListener(this);

        commentNumView = (TextView)findViewById(R.id.text_comment_num);
        likeNumView = (TextView)findViewById(R.id.text_like_num);
        prevButton = findViewById(R.id.detail_prev_img);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.detail_next_img);
        nextButton.setOnClickListener(this);
        // Starts the first page sync with no completion callback.
        initSyncProject();

        initExtras();
    }

    private void initExtras() {
    }

    private Activity getActivity() {
        return PreviewActivity.this;
    }

    private void updateCounters() {
    }

    @Override
    protected void onPause() {
        // Once the share dialog has been created, pausing fades out the buttons and shows the
        // loading dialog. This covers the screen while another app handles the share, and onResume
        // hides it again.
        super.onPause();
        backButton.animate().alpha(0).start();
        shareButton.animate().alpha(0).start();
        if (shareDialog != null) {
            showLoading();
        }
    }

    /**
     * getRunningTasks(1) returns at most the top task. The method is true only when that task's
     * top activity is in this package and has the named AssistActivity class name.
     */
    private boolean isAssistActivityOnTop() {
        ActivityManager manager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);

        if (!runningTasks.isEmpty()) {
            ComponentName componentName = runningTasks.get(0).topActivity;
            ActivityManager.RunningTaskInfo task = runningTasks.get(0);

            if (componentName.getPackageName().equals(PreviewActivity.this.getPackageName())
                    && componentName.getClassName().equals("com.tencent.connect.common.AssistActivity")) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        backButton.animate().alpha(1).start();
        shareButton.animate().alpha(1).start();
        if (shareDialog != null) {
            hideProgress();
        }
    }

    @Override
    protected void onStop() {
        // Hides the loading dialog before the base class stops.
        hideProgress();
        super.onStop();
    }

    /**
     * Rebuilds the adapter only when the local cover file exists; otherwise the current adapter
     * stays, even if the project now has pages.
     */
    private void reloadCoverAdapter() {
        if (project != null) {
            if (!FileUtils.fileExists(project.getLocalCoverImage())) {
                return;
            }
            setupAdapter();
        }
    }

    /**
     * Created on the first share and reused afterwards; while non-null, onPause and onResume also
     * show and hide the loading dialog.
     */
    private ShareDialog shareDialog;

    private void share() {

        ProjectModel myProject = project;

        // Editor previews hand sharing to ShareActivity with request code 1; onActivityResult
        // merges the returned project back into the current one.
        if (previewType == TYPE_EDITOR) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("project", myProject);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
            overridePendingTransition(android.R.anim.fade_in, 0);

            StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_SAVE");
            return;
        }

        // With no share URL yet, the project is synced first. When the sync callback runs and the
        // loading dialog is still showing (it was not cancelled), the dialog is hidden and share()
        // runs again from the top.
        if (TextUtils.isEmpty(myProject.getShareUrl())) {
            showLoading();
            syncProject(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing()) {
                        hideProgress();
                        share();
                    }
                }
            });
            // Cancelling dismisses the dialog, so the sync callback above sees it closed and does
            // not share; any pending syncRequest is cancelled too.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (syncRequest != null) {
                        syncRequest.cancel();
                    }
                }
            });
            return;
        }

        // Scrolls back to the first page if the list is not already at the top.
        if (ViewCompat.canScrollVertically(imageList, -1)) {
            imageList.smoothScrollToPosition(0);
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, myProject, "myjournal");

            final ProjectShareHelper helper = shareDialog.getShareHelper();
            shareDialog.setup();

            // The report, hot-share and move-event entries are hidden for this screen. The custom
            // click listener gets a callback that dismisses the dialog.
            helper.hideView(R.id.btnReport);
            helper.hideView(R.id.btnShareHot);
            helper.hideView(R.id.layout_moveEvent);
            helper.setCustomClickListener(new ProjectShareClickListener(helper,this,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            }));

        }

        shareDialog.show();
        // The listener is attached again on every show, after the dialog is built.
        shareDialog.getShareHelper().setShareListener(shareListener);
        // The title depends on the type: TYPE_MINE gets its own title, and every other type shares
        // the second one.
        if (previewType == TYPE_MINE) {
            shareDialog.setTitle("我的作品分享");
        } else {
            shareDialog.setTitle("他\u2f08作品分享");
        }

    }

    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Cancelling the loading dialog during a share cancels the share helper.
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    shareDialog.getShareHelper().cancel();
                }
            });
            // For a real platform, the loading dialog also closes after 2000 ms even if no
            // callback arrives. With a null platform it stays until onResult, onError or onCancel.
            if (share_media != null) {
                shareButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 2000);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            loadingDialog.dismiss();
            // Only a non-null platform counts as a real success that triggers the score prompt and
            // the toast; the share dialog is dismissed either way.
            if (share_media != null) {
                ScoreAlertHelper.onShareSuccess(PreviewActivity.this);
                ToastUtil.show(null, R.string.msg_share_success);
            }

            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            loadingDialog.dismiss();
            if (share_media != null) {
                ToastUtil.show(null, R.string.msg_share_fialed);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results for request code 1 go to the share helper's static check.
        if (requestCode == 1) {
            ProjectShareHelper.checkPermissionResults(grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 comes from ShareActivity. The returned fields are copied into the existing
        // project object rather than replacing it, so the reference already given to the presenter
        // stays current; saved and resourceUploaded are then also set explicitly.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ProjectModel myProject = (ProjectModel) data.getSerializableExtra("project");
            if (myProject != null) {
                BeanUtil.copyFields(myProject, this.project);
                project.setSaved(myProject.isSaved());
                project.setResourceUploaded(myProject.isResourceUploaded());
            }
        } else if (requestCode == 88 && resultCode == RESULT_OK) {
            project = ApiManager.getLocalService().getProjectByLocalId(project.getLocalId());
            sharePresenter.setProject(project);
            reloadCoverAdapter();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is null until onContentChanged runs; earlier calls only reach the window
        // title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Editor and others previews return the project under "project" with RESULT_OK. TYPE_MINE
        // sets no result here; delete and move set their own.
        if (previewType == TYPE_EDITOR || previewType == TYPE_OTHERS) {
            Intent data = new Intent();
            data.putExtra("project", project);
            setResult(RESULT_OK, data);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_prev_img:
                sharePresenter.showPrevious();
                break;
            case R.id.detail_next_img:
                sharePresenter.showNext();
                break;
            case R.id.layout_like:
                // Opens the like and comment web pages with the event id put in place of %s.
                WebHelper.openWebView(this, "", "event/%s/liked", new String[]{project.getEventId()});
                break;
            case R.id.layout_comment:
                WebHelper.openWebView(this, "", "event/%s/comment", new String[]{project.getEventId()});
                break;
            case R.id.btnDelete:
                StatUtil.trackEvent(this,"EVENT_CLIKE_MYJOURNAL_DELETE");
                // Deleting needs confirmation: the neutral button deletes and the positive button
                // only cancels.
                new CustomDialog(this).setTitleText(getString(R.string.text_comfirm_dele_event)).setMessage(
                        R.string.msg_delete_project_tip).setNeutralButton(R.string.text_comfirm_dele, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProject();
                    }
                }).setPositiveButton(R.string.text_cancel, null).show();
                break;
            case R.id.btnCopy:
                copyProject();
                break;
            case R.id.btnMove:
                // The first use of move clears the persisted red-dot flag for good.
                SettingRedDots.clearMoveEventRedDot(this);
                moveRedDot.setVisibility(View.GONE);
                sharePresenter.moveProject();
                break;
            case R.id.btn_edit_info:
                openEditInfo(project);
                break;
            case R.id.btnEdit:
                StatUtil.trackEvent(this,"EVENT_CLIKE_MYJOURNAL_EDIT");
                editProject();
                break;
            default:
                break;
        }
    }

    private void openEditInfo(ProjectModel project) {
        EditTitleAndDateActivity.start(this, project);
    }

    protected void copyProject() {
        StatUtil.trackEvent(this,"EVENT_CLIKE_MYJOURNAL_COPY");
        // A non-null uploader means the project is still uploading, so the copy waits until that
        // upload completes.
        final ProjectUploader uploader = ProjectSyncManager.getInstance().getUploader(project);
        LogHelper.Logger.e("BaseActivity", "share: ProjectSync:uploader=" + uploader);
        if (uploader != null) {
            // 等待上传完成后再复制
            loadingDialog.show();
            loadingDialog.setMessage("手帐正在上传中");
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling detaches both callbacks, so the end of the upload no longer
                    // triggers the copy.
                    uploader.setOnComplete((Runnable) null);
                    uploader.setListener((ProjectUploader.UploadListener) null);
                }
            });
            uploader.setListener(new ProjectUploader.UploadListener() {
                @Override
                public void onStep(ProjectUploader projectUploader, int step) {
                }

                @Override
                public void onProgress2(ProjectUploader uploader, String file, float percent) {
                    // Shows overall progress truncated to a whole percent, so getProgress() 0.456
                    // gives "45%"; the file and percent arguments are not used.
                    int progress = (int) (uploader.getProgress() * 100);
                    loadingDialog.setMessage("手帐正在上传中:" + progress + "%");
                }

                @Override
                public void onFailed(ProjectUploader projectUploader, int step, Throwable e) {
                }

            });
            uploader.setOnComplete(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    // A result code above 0 counts as a failed upload; 0 or below goes on to the
                    // copy.
                    if (uploader.getResultCode() > 0) {
                        ToastUtil.showError(null, "上传失败！");
                    } else {
                        sharePresenter.copyProject();
                    }
                }
            });

            return;
        }
        sharePresenter.copyProject();
    }

    private void editProject() {
        // Reads the launch intent; onNewIntent does not replace it, so a later intent's source is
        // ignored here. A missing source defaults to "create_from_edit".
        String from = getIntent().getStringExtra("source");
        if (from == null) {
            from = "create_from_edit";
        }
        LogHelper.Logger.e("BaseActivity", "editMyProject:" + project + "; from=" + from);
        sharePresenter.editProject(from);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the base teardown, and the share API is released
        // last.
        if (syncRequest != null) {
            syncRequest.cancel();
            syncRequest = null;
        }
        if (loadRequest != null) {
            loadRequest.cancel();
            loadRequest = null;
        }
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * Cancelled from the share loading dialog and in onDestroy.
     */
    private HttpService.RequestHandle syncRequest;

    private void initSyncProject() {
        syncProject(null);
    }

    /**
     * Delegates to the presenter's loadPages and passes the runnable through; share() uses it to
     * continue once the sync finishes.
     */
    public void syncProject(Runnable runnableOnSyncFinished) {
        sharePresenter.loadPages(runnableOnSyncFinished);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Umeng share API keep its own state alongside the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    private void deleteProject() {
        LogHelper.Logger.e("BaseActivity", "deleteProject" + project);
        // The result carrying the project under "delete" is set before the presenter deletes, so
        // the caller receives it whenever this activity finishes.
        Intent intent = new Intent();
        intent.putExtra("delete", project);
        setResult(RESULT_OK, intent);
        sharePresenter.deleteProject();
    }

    private void showLoading() {
        if (loadingDialog!=null){
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        loadingDialog.dismiss();
    }

    @Override
    public void refresh() {
        // Presenter callback: clears the loading dialog and shows each arrow only when the
        // presenter has a page in that direction.
        hideProgress();
        nextButton.setVisibility(sharePresenter.hasNext() ? View.VISIBLE : View.GONE);
        prevButton.setVisibility(sharePresenter.hasPrevious() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSyncFinished() {
        // The presenter ends the preview once its sync finishes.
        finish();
    }

    @Override
    public void onProjectMoved(final ProjectModel project) {
        final Activity activity = this;
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        try {
            CustomDialog dialog = new CustomDialog(activity);
            Intent data = new Intent();
            // The "copy" result carries this.project, the previewed project, while the parameter
            // project is what the second button opens.
            data.putExtra("copy", this.project);
            setResult(RESULT_OK, data);
            dialog.setMessage(getString(R.string.msg_copy_success));
            dialog.setTitleText(getString(R.string.text_copy_success)).setPositiveButton(getString(R.string.text_i_kown), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventMessage eventMessage = EventMessage.obtain(5);
                    eventMessage.type = EventItem.EventType.OBDEDEX;
                    EventManager.getInstance().postEvent(eventMessage);
                }
            }).setNeutralButton(getString(R.string.text_to_copied), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishes this preview before opening the copied project's own preview as
                    // TYPE_MINE.
                    activity.finish();
                    startCopyPreview(activity, project);
                }
            }).show();
        } catch (Throwable t) {
            LogHelper.Logger.e("BaseActivity", "showCopySuccessDialog", t);
        }
    }

    @Override
    public void addCancelAction(final Runnable run) {
        showLoading();
        if (run != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    run.run();
                }
            });
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public boolean handle(Throwable error) {
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses a fade-out exit, including the early exits in onCreate.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
    @Override
    protected TemplateListFragment getListFragment() {
        return null;
    }

    @Override
    protected String getPageName() {
        // An unknown type falls back to the base page name.
        switch (previewType) {
            case TYPE_EDITOR:
                return "编辑器预览";
            case TYPE_OTHERS:
                return "他\u2f08作品预览";
            case TYPE_MINE:
                return "我的作品预览";
        }
        return super.getPageName();
    }

    @Override
    protected String getPageTagName() {
        return "EVENT_ACTIVE_MYJOURNAL_PREVIEW";
    }

    @Override
    protected boolean isLockEnabled() {
        // The lock is enabled only when previewing the user's own project.
        return previewType == TYPE_MINE;
    }
    private String source;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ignored until a project exists. Otherwise the new intent's extras are resolved again
        // (which tracks another preview stat), the presenter gets the result, and the adapter is
        // rebuilt when a cover file exists; previewType keeps its old value.
        if (project == null) {
            return;
        }
        resolveIntent(intent);
        sharePresenter.setProject(project);
        reloadCoverAdapter();
    }

    @Override
    public void onProjectSelected(ProjectModel project) {
        // A null project is ignored. Otherwise the project field is replaced, the adapter and
        // counts reload, and the arrows are re-evaluated from the presenter.
        if (project ==null){
            return;
        }
        this.project = project;

        setupAdapter();

        nextButton.setVisibility(sharePresenter.hasNext() ? View.VISIBLE : View.GONE);
        prevButton.setVisibility(sharePresenter.hasPrevious() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProjectMoved2(ProjectModel project) {
        // Forwards the move notification to the presenter.
        sharePresenter.onProjectMoved();
    }


}

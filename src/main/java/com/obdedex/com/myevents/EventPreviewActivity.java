/*
 * Shows a user's journal projects as swipeable pages and loads them in pages through
 * MyBookEventsPresenter. It also sends each page's actions (share, copy, edit, move, delete,
 * remove from book) back to that presenter. onCreate first runs initFromIntent to give the
 * presenter its project and book, then builds the adapter; setContentView then triggers
 * onContentChanged, which attaches the adapter and a page listener. presenter.refresh delivers
 * results to onEventsLoaded, which fills the adapter and either jumps to the selected project or
 * asks for more pages until it appears. progressDialog is shared by the share, upload and cancel
 * flows, so each flow sets or clears its own cancel listener.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.presenter.BookEventsPresenter;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.myevents.bookedit.MyBookEventsPresenter;
import com.obdedex.com.myevents.ui.MyEventPreviewFragment;
import com.obdedex.com.myevents.ui.WebEventPreviewFragment;
import com.obdedex.com.share.ShareDialog;
import com.obdedex.com.share.listener.ProjectShareClickListener;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.sharepreview.ui.TrendViewerFragment;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves as the view for the presenter and as the listener for both fragment types, so callbacks
 * from the pages and from the presenter all arrive in this one activity.
 */
public class EventPreviewActivity extends ButterKnifeActivity implements BookEventsPresenter.EventsView,
        ChooseBookDialog.ProjectMoveListener, MyBookEventsPresenter.MyBookEventsView,
        MyEventPreviewFragment.Listener, WebEventPreviewFragment.OnRemoveEventListener{

    /**
     * Set to true by start(); initFromIntent then calls presenter.setLocked(true).
     */
    private static final String EXTRA_DISABLE_CACHE_LIST = "disableCacheList";
    /**
     * Passed to ShareDialog in onShare as its source tag.
     */
    public static final String EXTRA_MY_JOURNAL = "myjournal";
    public static final String EXTRA_BACKGROUND = "bg";

    @BindView(R.id.viewPager)
    ViewPager mViewPager = null;
    @BindView(R.id.detail_prev_img)
    View mPrevBtn = null;

    @BindView(R.id.detail_next_img)
    View mNextBtn = null;

    /**
     * One dialog shared by several flows; whichever flow shows it last decides what cancelling it
     * does.
     */
    private ProgressDialog progressDialog;
    private MyBookEventsPresenter presenter;
    private EventPagerAdapter pagerAdapter;
    private int currentPosition;
    /**
     * Covers the first load; cancelling it before the first onEventsLoaded finishes the activity.
     */
    private ProgressDialog initDialog;
    /**
     * Read from the launch intent and used only for the stats event in initFromIntent.
     */
    private String source;
    private ShareDialog shareDialog;
    /**
     * Drives progressDialog through the share lifecycle; onShare installs it on the share
     * controller.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            progressDialog.show();
            // Cancelling the progress dialog during a share cancels the share controller.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    shareDialog.getShareController().cancel();
                }
            });
            if(share_media != null){
                // Posted on a view so it runs on the UI thread; for a known platform the progress
                // dialog closes after 2000 ms even if no result callback arrives.
                mNextBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 2000);
            }
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            progressDialog.dismiss();
            // The success toast and score prompt need a known platform, but the share dialog is
            // dismissed in every case.
            if(share_media != null) {
                ScoreAlertHelper.showIfNeeded(EventPreviewActivity.this);
                ToastUtil.show(null, R.string.msg_share_success);
            }
            if(shareDialog != null) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            progressDialog.dismiss();
            if(share_media != null) {
                ToastUtil.show(null, R.string.msg_share_fialed);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            progressDialog.dismiss();
        }
    };

    /**
     * Opens the preview for a project coming from the editor, and does nothing if either argument
     * is null. Only the local id is passed, so initFromIntent finds the project through the local
     * service. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance, and
     * onNewIntent handles a delivery to that instance.
     */
    public static void start(Activity activity, ProjectModel projectModel){
        if (projectModel == null || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, EventPreviewActivity.class);
        intent.putExtra("local_id", projectModel.getLocalId());
        intent.putExtra("source", "create_from_editor");
        intent.putExtra(EXTRA_DISABLE_CACHE_LIST, true);
        Book book = BookManager.getBookOf(projectModel);
        if(book != null){
            intent.putExtra("book", book);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initFromIntent, because that method writes the project, book and flags
        // into the presenter.
        presenter = new MyBookEventsPresenter(this, this);
        Intent intent = initFromIntent(getIntent());
        // A null return means neither the parcelable nor the local id gave a project.
        if(intent == null) {
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        initDialog = new ProgressDialog(this);

        // Must exist before setContentView, because onContentChanged attaches it to the pager; the
        // book comes from the presenter after initFromIntent has set it.
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), presenter.getBook());

        setContentView(R.layout.activity_event_preview);
        initDialog.show();
        initDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        presenter.refresh();
    }

    /**
     * Resolves the project from the "project" parcelable and falls back to a lookup by "local_id".
     * It returns null when neither yields a project; otherwise it applies the title, lock flag,
     * project, book and local-only flag to the presenter.
     */
    private Intent initFromIntent(Intent intent) {
        if(intent == null){
            intent = getIntent();
        }
        ProjectModel project = intent.getParcelableExtra("project");

        source = intent.getStringExtra("source");
        //统计
        if (!TextUtils.isEmpty(source) && TextUtils.equals("calendar", source)) {
            StatUtil.trackEvent(this, "EVENT_ACTIVE_MYJOURNAL_PREVIEW", "source", source);
        } else {
            StatUtil.trackEvent(this, "EVENT_ACTIVE_MYJOURNAL_PREVIEW", "source", "journal");
        }

        if (project == null) {
            final String localId = intent.getStringExtra("local_id");
            project = ApiManager.getLocalService().findByLocalId(localId);
        }

        if (project != null) {
            setTitle(project.getTitle());
            Book book = intent.getParcelableExtra("book");
            if(intent.getBooleanExtra(EXTRA_DISABLE_CACHE_LIST, false)){
                presenter.setLocked(true);
            }
            presenter.setProject(project);
            // This extra is read from getIntent() rather than the intent parameter, and it falls
            // back to the presenter's current local-only setting when absent.
            boolean onlyMyEvents = getIntent().getBooleanExtra("onlyMyEvents", presenter.getLocalOnly());
            // book may be null here when the intent carried none.
            presenter.setBook(book);
            presenter.setLocalOnly(onlyMyEvents);
            // Stored in a static field, so the value outlives this activity.
            ProjectCreator.pendingBook = book;
        } else {
            return null;
        }
        return intent;
    }

    @Override
    protected String getPageName() {
        return "我的作品预览";
    }

    @Override
    protected String getPageTagName() {
        return "EVENT_ACTIVE_MYJOURNAL_PREVIEW";
    }

    /**
     * Runs from setContentView in onCreate; it attaches the adapter and listener and sets the
     * initial nav button state.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                presenter.selectProjectAt(position);
                // 接近列表末尾时加载更多
                if(!presenter.isEmpty() && pagerAdapter.getCount() - position < presenter.getPageSize() / 2) {
                    presenter.loadNextPage();
                }

                currentPosition = position;
                refreshNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        refreshNavButtons();
    }

    /**
     * With zero or one item both checks are false, so both buttons are hidden.
     */
    private void refreshNavButtons() {
        setNavVisibility(
                mViewPager.getCurrentItem() > 0,
                mViewPager.getCurrentItem() < pagerAdapter.getCount() - 1
        );
    }

    /**
     * The buttons are hidden at the ends, and ViewPager clamps out-of-range items anyway.
     */
    @OnClick({R.id.detail_prev_img, R.id.detail_next_img})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.detail_next_img:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.detail_prev_img:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
        }
    }

    /**
     * A resultCode of 0 replaces the whole list as a first page; any other value appends a further
     * page.
     */
    @Override
    public void onEventsLoaded(List<ProjectModel> projects, int resultCode) {
        // Cancelling finishes the activity only during the first load, so that listener is removed
        // here.
        initDialog.setOnCancelListener(null);
        if(!initDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(projects == null) {
            initDialog.dismiss();
            return;
        }
        // Taken before the adapter changes so the selection can be applied again and found in the
        // new list.
        ProjectModel tmp = presenter.getProject();
        if(resultCode == 0){
            pagerAdapter.setProjects(projects);
        } else {
            pagerAdapter.addProjects(projects);
        }

        if(tmp != null) {
            presenter.setProject(tmp);

            // indexOf relies on ProjectModel.equals to match the selected project against the
            // loaded ones.
            int p = pagerAdapter.projects.indexOf(tmp);
            if(p >= 0){
                initDialog.dismiss();
            }
            // If the project is not loaded yet, the next page is requested and this callback runs
            // again with it.
            if(p >= 0 && p != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(p, false);
            } else if(p < 0 && presenter != null){
                // 当前条目在列表中找不到,则继续加载
                presenter.loadNextPage();
            }
        }
        refreshNavButtons();
    }

    @Override
    public void onEventNumChanged(int eventNum) {

    }

    /**
     * Removes the page and returns RESULT_OK with refresh=true so the caller knows its list
     * changed.
     */
    @Override
    public void onProjectRemoved(ProjectModel projectModel) {
        pagerAdapter.projects.remove(projectModel);
        pagerAdapter.notifyDataSetChanged();
        refreshNavButtons();
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        setResult(RESULT_OK, intent);
    }

    /**
     * One page per ProjectModel; FragmentStatePagerAdapter destroys off-screen fragments and keeps
     * their saved state.
     */
    static class EventPagerAdapter extends FragmentStatePagerAdapter {

        private final List<ProjectModel> projects = new ArrayList<>();
        /**
         * Holds only MyEventPreviewFragment pages, keyed by position, for onBackPressed; entries
         * are cleared only in setProjects.
         */
        private SparseArray<BaseFragment> fragments = new SparseArray<>();

        /**
         * Used to decide whether the viewer of someone else's project is the book's admin.
         */
        private Book book;


        public EventPagerAdapter(FragmentManager fm, Book book) {
            super(fm);
            this.book = book;
        }

        public ProjectModel getProject(int i) {
            return projects.get(i);
        }

        /**
         * The user's own projects get an editable preview. Other people's projects get a viewer,
         * with isOwner true only for a logged-in uid (> 0) that equals the book's admin uid.
         */
        @Override
        public Fragment getItem(int i) {
            ProjectModel p = getProject(i);
            if(p == null) {
                return null;
            }
            int uid = ApiManager.getUserSession().getUid();
            if(p.getUid() == uid){
                MyEventPreviewFragment fragment = MyEventPreviewFragment.newInstance(p);
                fragments.put(i, fragment);
                return fragment;
            } else { // 不是自己创建的
                boolean isOwner = book != null && uid > 0 && book.getAdminUid() == uid;
                return TrendViewerFragment.newInstance(p, isOwner);
            }
        }

        public BaseFragment getFragment(int position) {
           return fragments.get(position);
        }

        @Override
        public int getCount() {
            return projects.size();
        }

        public void setProjects(List<ProjectModel> projects) {
            this.projects.clear();
            this.fragments.clear();
            if(projects != null) {
                this.projects.addAll(projects);
            }
            notifyDataSetChanged();
        }

        /**
         * Unlike setProjects, this leaves the fragments map untouched, because existing positions
         * do not change.
         */
        public void addProjects(Collection<ProjectModel> projects) {
            this.projects.addAll(projects);
            notifyDataSetChanged();
        }

        /**
         * Every branch returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild
         * its current pages.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof MyEventPreviewFragment) {
                ProjectModel projectModel = ((MyEventPreviewFragment) object).getProjectModel();
                if(!projects.contains(projectModel)) {
                    return PagerAdapter.POSITION_NONE;
                }
            } else if (object instanceof WebEventPreviewFragment) {
                ProjectModel projectModel = ((WebEventPreviewFragment) object).getProject();
                if(!projects.contains(projectModel)) {
                    return PagerAdapter.POSITION_NONE;
                }
            }
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden buttons take no layout space.
     */
    public void setNavVisibility(boolean left, boolean right) {
        mNextBtn.setVisibility(right ? View.VISIBLE : View.GONE);
        mPrevBtn.setVisibility(left ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the runnable to presenter.syncProject; onShare uses it to try again after syncing.
     */
    public void runWhenReady(Runnable runnable){
        presenter.syncProject(runnable);
    }

    @Override
    public void onShare(final ProjectModel projectModel) {
        // Without a share URL, it shows progress and calls itself again after syncing. If the user
        // has dismissed the progress dialog by then, the retry is dropped.
        if(TextUtils.isEmpty(projectModel.getShareUrl())){ // 项目尚未上传，等待上传完成时打开分享
            showProgress();
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    if(!progressDialog.isShowing()){
                        return;
                    }
                    hideProgress();
                    onShare(projectModel);
                }
            });
        } else {
            // The report, hot and move controls are hidden for this screen.
            shareDialog = new ShareDialog(this, projectModel, EXTRA_MY_JOURNAL);
            final ProjectShareHelper helper = shareDialog.getShareController();
            shareDialog.hideHotButton();
            helper.hideView(R.id.btnReport);
            helper.hideView(R.id.btnShareHot);
            helper.hideView(R.id.layout_moveEvent);
            helper.setCustomClickListener(new ProjectShareClickListener(helper, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            }));
            shareDialog.show();
            // The listener is attached after show(), and it reads shareDialog, so that field must
            // already hold this dialog.
            shareDialog.getShareController().setShareListener(shareListener);
            shareDialog.setTitle("我的作品分享");
        }

    }

    /**
     * Skipped once the activity is going away. One button refreshes the list and the other jumps
     * to the moved copy; any exception while building the dialog is logged and not thrown.
     */
    @Override
    public void onProjectMoved(final ProjectModel newValue) {
        if(isDestroyed() || isFinishing()){
            return;
        }
        try {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage(getString(R.string.msg_copy_success));
            dialog.setTitleText(getString(R.string.text_copy_success))
                    .setPositiveButton(getString(R.string.text_i_kown), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.refresh();
                        }
                    }).setNeutralButton(getString(R.string.text_to_copied), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.showProject(newValue);
                        }
                    }).show();
        } catch (Throwable e) {
            LogHelper.Logger.log("BaseActivity","showCopySuccessDialog", e);
        }
    }

    @Override
    public void onProjectMoved2(ProjectModel newValue) {
        // 不显示对话框
        presenter.refresh();
    }

    /**
     * Confirming asks the presenter to move the project out of its book.
     */
    @Override
    public void onRemoveEvent(final ProjectModel projectModel) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("确定要将该手帐\n从手帐本中移除出去吗？");
        dialog.setNeutralButton("确定移除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.moveProjectTo(projectModel);
            }
        }).setPositiveButton(R.string.text_cancel, null);
        dialog.show();
    }

    /**
     * Shows the shared progress dialog; a null runnable clears any earlier cancel action, so an
     * older flow cannot fire.
     */
    @Override
    public void addCancelAction(final Runnable runnable) {
        progressDialog.show();
        if(runnable == null) {
            progressDialog.setOnCancelListener(null);
        } else {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    runnable.run();
                }
            });
        }
    }

    private void showProgress() {
        progressDialog.show();
    }

    @Override
    public void refresh() {

    }

    /**
     * Clears the pager and selection at once, then re-reads the new intent 100 ms later. If no
     * project resolves, the activity finishes; otherwise it reloads with the init dialog shown.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        mViewPager.setCurrentItem(0, false);
        pagerAdapter.setProjects(new ArrayList<ProjectModel>());
        presenter.clearSelection();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = initFromIntent(intent);
                if(i == null) {
                    finish();
                    return;
                }
                initDialog.show();
                presenter.refresh();
            }
        },100);
    }

    /**
     * The presenter acts on its current project, so the project is set first; onEdit, onCopy and
     * onDelete follow the same order.
     */
    @Override
    public void onMove(ProjectModel projectModel) {
        presenter.setProject(projectModel);
        presenter.moveProject();
    }

    /**
     * Uses the launch intent's source, or "create_from_edit" when there is none; a null project is
     * reported to crash reporting and ignored.
     */
    @Override
    public void onEdit(ProjectModel projectModel) {
        String from = getIntent().getStringExtra("source");
        if(from == null) {
            from = "create_from_edit";
        }
        LogHelper.Logger.log("BaseActivity","editMyProject:" + projectModel + "; from=" + from);
        if(projectModel == null) {
            CrashReport.postCatchedException(new NullPointerException("projectModel is null"));
            return;
        }

        presenter.setProject(projectModel);
        presenter.editProject(from);
    }

    @Override
    public void onCopy(ProjectModel project) {
        presenter.setProject(project);
        uploadAndShare(project);
    }

    /**
     * If the project has an active uploader, the copy waits for the upload and shows a percentage.
     * A resultCode above 0 means failure and shows a toast; otherwise copyProject runs. Without an
     * uploader the copy starts at once.
     */
    protected void uploadAndShare(final ProjectModel projectModel) {
        StatUtil.trackEvent(this, "EVENT_CLIKE_MYJOURNAL_COPY");
        final ProjectUploader uploader = ProjectSyncManager.getInstance().getUploader(projectModel);
        LogHelper.Logger.log("BaseActivity","share: ProjectSync:uploader=" + uploader);
        if(uploader != null) {
            progressDialog.show();
            progressDialog.setMessage("手帐正在上传中");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling detaches both callbacks, so a later completion will not start a
                    // copy.
                    uploader.setOnComplete(null);
                    uploader.setListener((ProjectUploader.UploadListener) null);
                }
            });
            uploader.setListener(new ProjectUploader.UploadListener() {
                @Override
                public void onProgress2(ProjectUploader uploader, String data, float progress) {
                    // The uploader's 0–1 progress becomes a whole percent; for example, 0.375
                    // becomes 37.
                    int p = (int) (uploader.getProgress() * 100);
                    progressDialog.setMessage("手帐正在上传中:" + p + "%");
                }

                @Override
                public void onStep(ProjectUploader uploader, int step) {

                }

                @Override
                public void onFailed(ProjectUploader uploader, int step, Throwable e) {

                }
            });
            uploader.setOnComplete(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if(uploader.getResultCode() > 0) {
                        ToastUtil.showText(null, "上传失败！");
                    } else {
                        presenter.copyProject();
                    }
                }
            });
        } else {
            presenter.copyProject();
        }

    }

    /**
     * Also clears the cancel listener so a later show() does not run a stale action.
     */
    @Override
    public void hideProgress() {
        progressDialog.dismiss();
        progressDialog.setOnCancelListener(null);
    }

    @Override
    public void onEditInfo(ProjectModel p) {
        EditTitleAndDateActivity.start(this, p);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Goes through onBackPressed so the current fragment can still intercept the exit.
     */
    @Override
    public void onSyncFinished() {
        this.setResult(RESULT_OK);
        this.onBackPressed();
    }

    /**
     * Handed to the current fragment in onBackPressed, which decides when it runs.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * If the current page's fragment accepts finishRunnable, back handling stops here. Pages
     * without an entry in the map, such as other users' projects, take the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = pagerAdapter.getFragment(mViewPager.getCurrentItem());
        if(fragment != null && fragment.postRunnable(finishRunnable)) {
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A found project replaces its stored instance with the new one and becomes the current page
     * without animation; an unknown project triggers a full refresh.
     */
    @Override
    public void onProjectSelected(ProjectModel projectModel) {
        int index = pagerAdapter.projects.indexOf(projectModel);
        if(index < 0) {
            presenter.refresh();
        } else {
            pagerAdapter.projects.set(index, projectModel);
            mViewPager.setCurrentItem(index, false);
            initDialog.dismiss();
        }
    }

    /**
     * Deletion runs only after the user confirms in the dialog.
     */
    @Override
    public void onDelete(ProjectModel projectModel) {
        presenter.setProject(projectModel);
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText(getString(R.string.text_comfirm_dele_event))
                .setMessage(R.string.msg_delete_project_tip)
                .setNeutralButton(R.string.text_comfirm_dele, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteProject();
                    }
                })
                .setPositiveButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * pagerAdapter is null when onCreate finished early; clearing it empties both the list and the
     * fragment map.
     */
    @Override
    protected void onDestroy() {
        if(presenter != null) {
            presenter.destroy();
        }
        if(pagerAdapter != null) {
            pagerAdapter.setProjects(null);
        }
        super.onDestroy();
    }
}

/*
 * Shows the user's personal page as an outer ViewPager: a cover page with the user name and
 * project count, plus a content page when logged in. The content page holds an inner ViewPager of
 * local projects. Login state sets the outer page count to 1 or 2 through a login-change action,
 * and a broadcast receiver reloads the projects; both are registered in onStart and removed in
 * onStop. loadMyProjects reads the local list on an io thread and rebinds the inner adapter on the
 * main thread. Tapping a project reuses or downloads its JSON, opens a preview, and an OK result
 * from that preview reloads the list.
 */
package com.obdedex.com.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountActivity;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.viewpager.DepthPageTransformer;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.mine.adapter.ProjectBookPagerAdapter;
import com.obdedex.com.share.PreviewActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.log.Lg;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The hosting activity receives create-click and notice callbacks only if it implements Callbacks;
 * every use of mCallbacks is null-guarded.
 */
public class PersonalFragmentV2 extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PersonalFragmentV2";
    /**
     * Inner pager inside the content page that lists projects; it is separate from mViewPager, the
     * outer cover/content pager.
     */
    ViewPager mBookViewPager;
    /**
     * Created only inside the runnable posted in initContent, so it stays null until then;
     * loadMyProjects and onResume check for that.
     */
    ProjectBookPagerAdapter mAdapter;
    /**
     * Pending local-list load; each loadMyProjects call replaces it, and it is cleared when
     * results arrive or on detach.
     */
    private Subscription mSubscription;
    private View mBookCoverView;
    private TextView mUserNameView;
    private TextView mEventNumberView;
    private ViewPager mViewPager;
    private FrameLayout mBookContentView;
    /**
     * Outer page index saved in onStop and restored in onStart, because onStop detaches the outer
     * adapter.
     */
    private int mBookIndex;
    private EventDownloadedReceiver mReceiver;
    private Callbacks mCallbacks;
    private View mTitleBar;
    private View mLoadingView;
    private View mBookEmptyView;
    private View.OnClickListener mOnCreateClickListener;
    /**
     * Non-null while a summary request is in flight, which stops loadSummary from starting a
     * second one.
     */
    private HttpClient.Task mLoadSummaryTask;
    private BookAdapter mBookAdapter = new BookAdapter();
    /**
     * -1 means no forced position; otherwise the index of the last-edited project, which the inner
     * pager jumps to after the next load.
     */
    private int mContentIndex = -1;

    /**
     * Runs on login or logout while the fragment is started: it sets the outer page count to 1
     * (cover only) or 2 (cover and content) and refreshes the cover text.
     */
    private final Runnable mLoginChangeAction = new Runnable() {
        @Override
        public void run() {
            if(!Api.getUserService().isLogined()) {
                // 退出登录
                mBookAdapter.setCount(1);
            } else {
                // 登录
                mBookAdapter.setCount(2);
            }
            setupData();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onResume() {
        // Begins the stat event that onPause ends, so the event spans the time this page is
        // resumed.
        StatUtil.onEventBegin("EVENT_ACTIVE_ME");
        super.onResume();

        // When logged in, refreshes the cover text, reloads projects once the inner adapter
        // exists, and fetches the notice summary.
        if(Api.getUserService().isLogined()) {
            setupData();
            if(mAdapter != null) {
                loadMyProjects();
            }
            loadSummary();
        } else {
            // When logged out, clearing the adapter and removing all child views before re-setting
            // BookAdapter makes the pager rebuild pages from its current count.
            mViewPager.setAdapter(null);
            mViewPager.removeAllViews();
            mViewPager.setAdapter(mBookAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.onEventEnd("EVENT_ACTIVE_ME");
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册广播接受者
        if(mReceiver==null) {
            mReceiver = new EventDownloadedReceiver();
        }
        // Each download-complete broadcast on this action reloads the project list; the
        // registration is undone in onStop.
        getContext().registerReceiver(mReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));

        // 登录变化监听
        Api.getUserService().addLoginChangeAction(mLoginChangeAction);

        if( mViewPager != null){
            // The count is reset from the current login state because login changes made while
            // stopped were not observed; the action is removed in onStop.
            mBookAdapter.setCount(Api.getUserService().isLogined() ? 2 : 1);
            mViewPager.setAdapter(mBookAdapter);

            // Restores the saved page only if it still exists: for example, index 1 saved while
            // logged in, then a logout, gives a count of 1, so the pager stays on the cover.
            if(mBookIndex < mBookAdapter.getCount()) {
                mViewPager.setCurrentItem(mBookIndex);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消广播监听者
        if (getContext() != null && mReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered, so that exception
                // is swallowed.
                getContext().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                // ignore
            }
        }

        // 取消监听
        Api.getUserService().removeLoginChangeAction(mLoginChangeAction);

        if( mViewPager != null) {
            // The position is saved before the adapter is detached; setting a null adapter removes
            // the cover and content views through BookAdapter.destroyItem.
            mBookIndex = mViewPager.getCurrentItem();
            mViewPager.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        // Unsubscribing stops a pending project load from delivering its list to views after
        // detach.
        mCallbacks = null;
        if(mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }

        mReceiver = null;

        super.onDetach();

    }

    /**
     * Request code for the preview activity; onActivityResult reloads the projects when that
     * activity returns RESULT_OK.
     */
    public static final int REQUEST_PREVIEW = 20;
    private void preview(ProjectModel project) {
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("project", project);
        // The project travels as an extra along with type 3, and overridePendingTransition(0, 0)
        // removes the transition animation.
        intent.putExtra("type", 3);
        Lg.e("MyProjectFragment", "preview" + project);
        startActivityForResult(intent, REQUEST_PREVIEW);
        getActivity().overridePendingTransition(0, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_PREVIEW is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_PREVIEW:

                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }

                break;
        }

    }

    @Override
    protected View newView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_v2, container, false);
    }

    public int getTitleBarHeight() {
        // Returns 0 before init has found the title bar, and getHeight is also 0 until the bar has
        // been laid out.
        return mTitleBar == null ? 0 : mTitleBar.getHeight();
    }

    @Override
    protected void init() {
        findViewById(R.id.btn_calendar).setOnClickListener(this);
        findViewById(R.id.btn_account).setOnClickListener(this);

        // The cover and content views are inflated with this pager as parent for their layout
        // params but are not attached; BookAdapter adds them.
        mViewPager = ((ViewPager) findViewById(R.id.book_view));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        initCover(inflater);
        initContent(inflater);

        mTitleBar = findViewById(R.id.mine_title_bar);
        // Runs once after the title bar's first layout, then removes itself, so the pager and
        // shadow line are positioned a single time.
        mTitleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
                // Pushes the pager and the shadow line below the title bar.
                params.topMargin = mTitleBar.getMeasuredHeight();

                int containerHeight = ((ViewGroup)mTitleBar.getParent()).getMeasuredHeight();
                // 将剩余的垂直空间一半作为顶部内边距
                int paddingY = (int) (containerHeight - ValueUtil.dip2px(95) - 820 * EditorConfig.DEVICE_SCALE);
                int paddingTop = paddingY/2;
                ViewCompat.setPaddingRelative(mViewPager, 0, paddingTop, 0, 0);

                ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) findViewById(R.id.shadowLine).getLayoutParams();
                params1.topMargin = mTitleBar.getMeasuredHeight();

                mTitleBar.removeOnLayoutChangeListener(this);
            }
        });
        mViewPager.setPageTransformer(false, new DepthPageTransformer());
        // With at most two outer pages, a limit of 3 keeps both pages alive while the adapter
        // stays set.
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * Reuses the two prebuilt views instead of inflating: position 0 is the cover and any other
     * position is the content view. Because the same instances are re-added, each must be removed
     * from the container before it is added again.
     */
    class BookAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mCount;
        }

        private int mCount;

        public void setCount(int count) {
            this.mCount = count;
            // getItemPosition is not overridden, so PagerAdapter's default POSITION_UNCHANGED
            // applies: existing pages stay, and only the page count changes.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view;
            if(position == 0) {
                view = mBookCoverView;
            } else {
                view = mBookContentView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if(position == 0) {
                view = mBookCoverView;
            } else {
                view = mBookContentView;
            }
            container.removeView(view);
        }
    }

    private void initContent(LayoutInflater inflater) {
        mBookContentView = ((FrameLayout) inflater.inflate(R.layout.view_book_content, mViewPager, false));
        mLoadingView = mBookContentView.findViewById(R.id.loading_progress);

        // Shared by the create button and the empty view; it forwards to the host only when
        // callbacks exist.
        mOnCreateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallbacks!=null) {
                    mCallbacks.onShowCreateClick();
                }
            }
        };
        mBookContentView.findViewById(R.id.btn_show_create).setOnClickListener(mOnCreateClickListener);

        mBookViewPager = (ViewPager) mBookContentView.findViewById(R.id.viewPager);
        // Forwards touches on the content page to the inner pager. Returning false lets the touch
        // go on to other handlers.
        mBookContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean needConsume = false;
                if (mBookViewPager.getCurrentItem() == 0) {
                    // We're on the first item of the list,
                    // the ViewPager gets the event but it is not consumed
                    mBookViewPager.onTouchEvent(event);
                    needConsume = false;
                } else {
                    // We're on a different item than the first one,
                    // so the swipe is for the internal ViewPager
                    needConsume = mBookViewPager.onTouchEvent(event);
                    if(needConsume){
                        // Once the inner pager consumes a gesture, ancestors are asked not to
                        // intercept it, so the outer pager does not take the swipe.
                        mBookContentView.requestDisallowInterceptTouchEvent(true);
                    }
                }

                return needConsume;
            }
        });
        mBookViewPager.setPageMargin(ValueUtil.dip2px(15));
        mBookViewPager.setOffscreenPageLimit(3);

        mBookEmptyView = mBookContentView.findViewById(R.id.book_empty_view);
        mBookEmptyView.setOnClickListener(mOnCreateClickListener);

        // Posted to the view's queue, so mAdapter is created after init returns; until then
        // loadMyProjects returns early.
        mBookViewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mBookViewPager.getLayoutParams();
                // Example: with DEVICE_SCALE 1.5, items are 780 by 1230 px, and the pager gets an
                // extra dip2px(5) in each dimension for the shadow.
                int itemWidth = (int)(520 * EditorConfig.DEVICE_SCALE);
                int itemHeight = (int)(820 * EditorConfig.DEVICE_SCALE);

                final int childHeight;
                mBookViewPager.requestLayout();
                childHeight = itemHeight;

                int shadowOffset = ValueUtil.dip2px(5);
                params.height = childHeight + shadowOffset;

                params.width = (int) (itemWidth + shadowOffset);

                {
                    // The empty view is sized to the pager so that it covers the same area when
                    // the list is empty.
                    ViewGroup.LayoutParams params1 = mBookEmptyView.getLayoutParams();
                    params1.width = params.width;
                    params1.height = params.height;
                }

                mAdapter = new ProjectBookPagerAdapter(getContext(), itemWidth, childHeight);
                mAdapter.setOnPageClickListener(mOnPageClickListener);
                mBookViewPager.setAdapter(mAdapter);
                mBookViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Only logs projects flagged as needing an update; page selection and
                        // scroll state are not handled.
                        ProjectModel project = mAdapter.getDataAt(position);
                        if(project!=null && project.isNeedUpdate()){
                            Lg.i(TAG, project+": Need Update");
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // First project load, run only now that mAdapter exists.
                refresh();
            }
        });
    }

    private void initCover(LayoutInflater inflater) {
        mBookCoverView = inflater.inflate(R.layout.view_book_cover, mViewPager, false);
        TypefaceUtil.setTypeface(mBookCoverView);
        View coverContent = mBookCoverView.findViewById(R.id.view_cover_content_layout);
        mUserNameView = ((TextView) coverContent.findViewById(R.id.text_user_name));
        mEventNumberView = ((TextView) coverContent.findViewById(R.id.text_event_number));

        View coverBg = mBookCoverView.findViewById(R.id.cover_bg);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coverBg.getLayoutParams();
        // Example: with DEVICE_SCALE 1, the cover background is 596 px wide and (int)(596 *
        // 1.5948373) = 950 px tall, so scale = 950 / 948 ≈ 1.002.
        float coverBgWidth = params.width = (int)(596*EditorConfig.DEVICE_SCALE);
        params.height = (int)(params.width * 1.5948373f);

        // Most sizes below are multiplied by this scale, so they follow the cover background
        // height.
        float scale = params.height / 948f;

        TextView textUserName = ((TextView) coverContent.findViewById(R.id.label_event_num));
        // Despite its variable name, this is the label_event_num view; its size uses DEVICE_SCALE
        // directly rather than scale.
        textUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*EditorConfig.DEVICE_SCALE);

        mEventNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80*scale);
        mUserNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*scale);

        params = (ViewGroup.MarginLayoutParams) mUserNameView.getLayoutParams();
        params.bottomMargin = (int)(45 * scale);
        params.leftMargin = params.rightMargin = (int)(30 * scale);
        params = (ViewGroup.MarginLayoutParams) mEventNumberView.getLayoutParams();
        params.bottomMargin = (int)(110 * scale);
        mUserNameView.requestLayout();
        mEventNumberView.requestLayout();

        params = (ViewGroup.MarginLayoutParams) coverContent.getLayoutParams();
        params.width = (int) (234 * scale);
        // The content box is 234 * scale px wide, with height and width kept at a 429:345 ratio.
        params.height = (int)(params.width * 429f/345f);
        params.topMargin = (int)(228*scale);

        View imageRope = mBookCoverView.findViewById(R.id.imageRope);
        params = (ViewGroup.MarginLayoutParams) imageRope.getLayoutParams();
        // The rope's size comes from the cover background width rather than from scale.
        params.width = (int) (812 * coverBgWidth / 891f);
        params.height = (int)(81 * coverBgWidth / 812f);

        params.topMargin = (int)(382 * scale);
        imageRope.setTranslationX(-15 * scale);

        mBookCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out opens the login dialog; logged in moves to page 1, which exists only
                // when the count is 2.
                if(!Api.getUserService().isLogined()) {
                    showLogin();
                } else {
                    mViewPager.setCurrentItem(1);
                }
            }
        });

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) textUserName.getLayoutParams();
        param.topMargin = (int)(50 * scale);

        // Fills the cover text now, which needs mUserNameView and mEventNumberView to be assigned
        // above.
        setupData();
    }

    private void showLogin() {
        // The callback refreshes the cover text and notifies the outer adapter; the page count
        // itself is changed by mLoginChangeAction.
        LoginDialog.checkLogin(getActivity(), new Runnable() {
            @Override
            public void run() {
                setupData();
                PagerAdapter adapter = mViewPager.getAdapter();
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the tapped project in preview, downloading its JSON first when no current local copy
     * exists.
     */
    private BasePagerAdapter.OnItemClickListener mOnPageClickListener = new BasePagerAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
           final ProjectModel project = mAdapter.getDataAt(position);
            StatUtil.onEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
            final String jsonUrl = project.getJsonUrl();
            // The local copy is matched by event id; its JSON is read from disk when it is not in
            // memory, and a read failure leaves it empty.
            final ProjectModel localProject = Api.getProjectService().getByEventId(project.getEventId());
            if(localProject != null && TextUtils.isEmpty(localProject.getJsonData())) {
                try {
                    localProject.setJsonData(IOUtils.readFileAsString(ProjectService.getDataJson(localProject.getLocalId())));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Downloads when there is no local copy, the local JSON is empty, or the remote
            // version is newer; for example, remote version 3 against local version 2 downloads.
            if(localProject == null || TextUtils.isEmpty(localProject.getJsonData()) || project.getVersion() > localProject.getVersion()) {
                final ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.show();
                // Marks the downloaded project as saved and uploaded before it is previewed.
                project.setSaved(true);
                project.setResourceUploaded(true);
                // The local JSON is captured as a fallback for an empty or 404 response.
                final String localJson = localProject == null ? null : localProject.getJsonData();
                final HttpClient.Task task = Api.getHttpClient().getString(jsonUrl, null, null, new HttpClient.Callback<String>() {
                    @Override
                    public HttpClient.Task onResponse(String jsonData) {

                        // Skips all UI work if the fragment was detached during the request.
                        if(isDetached()) {
                            return null;
                        }

                        dialog.dismiss();
                        // JSON is taken from the response, then from the local copy, then "{}", so
                        // preview always gets non-empty JSON.
                        if(!TextUtils.isEmpty(jsonData)) {
                            project.setJsonData(jsonData);
                        } else {
                            if(localJson != null) {
                                project.setJsonData(localJson);
                            }
                        }
                        if(TextUtils.isEmpty(project.getJsonData())) {
                            project.setJsonData("{}");
                        }
                        preview(project);
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int code) {

                        if(isDetached()) {
                            return null;
                        }

                        dialog.dismiss();
                        // The code is compared by absolute value, so 404 and -404 both save the
                        // project with fallback JSON and preview it; other codes toast, for
                        // example "timeout(500)".
                        if(Math.abs(code) == 404) {
                            // 下载数据失败，存下project
                            if(localJson != null) {
                                project.setJsonData(localJson);
                            }
                            if(TextUtils.isEmpty(project.getJsonData())) {
                                project.setJsonData("{}");
                            }
                            Api.getProjectService().save(project);
                            preview(project);
                        } else {
                            ToastUtil.toast(getContext(), error + "(" + code + ")");
                        }
                        return null;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                // Cancelling the progress dialog cancels the download request.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel();
                    }
                });
            } else {

                // The local copy is current: it is previewed at once if its cover image file
                // exists, otherwise only after its image size has loaded.
                if (IOUtils.fileExists(localProject.getLocalCoverImage())) {
                    preview(localProject);
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.show();
                    final HttpClient.Task task = Api.getProjectService().loadProjectImageSize(localProject,
                            new CompleteAction<ProjectModel>() {
                                @Override
                                public HttpClient.Task onComplete(ProjectModel result) {
                                    progressDialog.dismiss();
                                    // A null result dismisses the dialog without opening a
                                    // preview.
                                    if (result != null) {
                                        preview(result);
                                    }
                                    return null;
                                }
                            }
                    );
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancel();
                        }
                    });
                }
            }
        }
    };

    /**
     * Logged in shows the nickname and the local project count, or "--" when the count is 0;
     * logged out shows the not-logged-in text and "0".
     */
    private void setupData() {
        UserModel user = Api.getUserService().getUser();
        if (user != null) {
            // 已经登录
            mUserNameView.setText(user.getNickname());
            long localCount = Api.getProjectService().getLocalListCount();
            if(localCount>0) {
                mEventNumberView.setText(String.format(Locale.ENGLISH ,"%d", localCount));
            } else {
                mEventNumberView.setText("--");
            }
        } else {
            // 没有登录
            mUserNameView.setText(R.string.text_not_login);
            mEventNumberView.setText("0");
        }
    }

    /**
     * Fetches the event count from the server, caches it on the given user and shows it; a null
     * user does nothing.
     */
    private void refreshEventCount(final UserModel user) {
        if(user == null) {
            return;
        }

        Api.getUserService().getEventInfo(user.getId(), new CompleteAction<UserModel>() {
            @Override
            public HttpClient.Task onComplete(UserModel result) {
                if(result!=null) {
                    user.setEventCount(result.getEventCount());
                    mEventNumberView.setText(""+result.getEventCount());
                }
                return null;
            }
        });
    }

    /**
     * onNoticeChange, called from loadSummary, is inherited from PersonalFragment.Callback.
     */
    public interface Callbacks  extends PersonalFragment.Callback{
        void onShowCreateClick();
    }

    private class EventDownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter reloads the projects.
            refresh();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // loadMyProjects itself returns early when logged out or before the inner adapter exists.
        loadMyProjects();
    }

    /**
     * 加载全部本地作品
     *
     */
    protected void loadMyProjects() {
        if(!Api.getUserService().isLogined()) {
            return;
        }
        if(mAdapter == null) {
            return;
        }

        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if(mEventNumberView!=null) {
            // Shows the count right away, before the list load; unlike setupData, a count of 0
            // shows "0" here.
            mEventNumberView.setText(String.format(Locale.ENGLISH ,"%d", Api.getProjectService().getLocalListCount()));
        }

        // Cancels the previous load so that only the latest list is applied.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                // Runs on the io scheduler, and the result is delivered on the main thread.
                List<ProjectModel> list = Api.getProjectService().getLocalList();
                if(list!=null) {
                    for (int i=0; i<list.size(); i++) {
                        ProjectModel bookModel = list.get(i);
                        // Clearing the static id once it matches means the jump to the last-edited
                        // project happens only once.
                        if(bookModel!=null && TextUtils.equals(bookModel.getLocalId(), ProjectService.sLastEditProjectId)){
                            ProjectService.sLastEditProjectId = null;
                            mContentIndex = i;
                            break;
                        }
                    }
                }

                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProjectModel>>() {
                    @Override
                    public void call(List<ProjectModel> projectModels) {

                        // Keeps the current item unless a forced index was found, then clamps the
                        // position: for example, item 5 with a new 3-item list becomes 2.
                        int position = mBookViewPager.getCurrentItem();
                        if(mContentIndex >= 0 ) {
                            position = mContentIndex;
                        }
                        mContentIndex = -1;
                        // Detaching and re-setting the adapter rebuilds every inner page for the
                        // new data.
                        mBookViewPager.setAdapter(null);
                        mAdapter.setData(projectModels);
                        mBookViewPager.setAdapter(mAdapter);
                        if(position > mAdapter.getCount()-1) {
                            position = mAdapter.getCount()-1;
                        }
                        mBookViewPager.setCurrentItem(position, false);

                        if(mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        if(mBookEmptyView!=null) {
                            // The empty view appears only when the list has no projects.
                            mBookEmptyView.setVisibility(projectModels.size()<=0 ? View.VISIBLE : View.GONE);
                        }
                        // Cleared so that onDetach has nothing left to unsubscribe once the load
                        // has finished.
                        mSubscription = null;
                    }
                });
    }

    private void loadSummary() {
        if (!Api.getUserService().isLogined()) {
            return;
        }

        if (mLoadSummaryTask != null) {
            // "正在下载接口"
            return;
        }

        mLoadSummaryTask = Api.getHttpClient().getModel(SummaryResultModel.class, ApiUrl.UserUrl.summary(),
                null, null, new HttpClient.Callback<SummaryResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(SummaryResultModel res) {
                        // Cleared before the detach check, so a later loadSummary call can still
                        // start a new request.
                        mLoadSummaryTask = null;
                        if (isDetached() || getContext() == null) {
                            return null;
                        }

                        // A notice flag is forwarded only for error 0 with data; any other
                        // response reports no notice.
                        if (res.getError() == 0 && res.getData() != null) {
                            if (mCallbacks != null) {
                                mCallbacks.onNoticeChange(res.getData().isHasNotice());
                            }
                        } else {
                            if (mCallbacks != null) {
                                mCallbacks.onNoticeChange(false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int code) {
                        mLoadSummaryTask = null;
                        if (isDetached() || getContext() == null) {
                            return null;
                        }
                        if (mCallbacks != null) {
                            mCallbacks.onNoticeChange(false);
                        }
                        return null;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The account and calendar buttons each open their own activity; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_account:
                AccountActivity.open(getContext());
                break;
            case R.id.btn_calendar:
                EventCalendarActivity.open(getContext());
                break;
        }
    }
}

/*
 * A two-page book pager for the personal screen: page 0 is a cover showing the user's name and
 * event count, and page 1 holds an inner pager of the user's local projects. onStart registers a
 * download-complete receiver and a login-change action, and attaches BookAdapter with one page
 * when logged out or two when logged in. onStop undoes both registrations and saves the current
 * page. onResume rewrites the cover text, reloads projects and asks the server for the notice
 * flag. The project list is read on an io thread, then applied on the main thread. Tapping a
 * project opens PreviewActivity, and a RESULT_OK result from it reloads the list.
 */
package com.obdedex.com.myevents;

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
import com.obdedex.com.myevents.adapter.ProjectBookPagerAdapter;
import com.obdedex.com.share.PreviewActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.BCFeedbackUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.log.Lg;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *
 * 登录的时候显示事件本
 */
@Deprecated
public class PersonalFragmentV2 extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed by preview and matched in onActivityResult.
     */
    public static final int REQUEST_PREVIEW = 20;
    private static final String TAG = "PersonalFragmentV2";
    private TextView mEventNumberView;
    private TextView mUserNameView;
    private ViewPager mViewPager;
    /**
     * Outer pager adapter; its count (1 or 2) decides whether the content page can be reached at
     * all.
     */
    private BookAdapter mBookAdapter = new BookAdapter();
    /**
     * Outer page index saved in onStop and restored in onStart only while it is below the adapter
     * count; e.g. index 1 saved before a logout is dropped when the count becomes 1.
     */
    private int mBookIndex;
    private FrameLayout mBookContentView;
    /**
     * Inner pager of projects; mAdapter stays null until the runnable posted in initContent runs,
     * which is why loadMyProjects and onResume check it.
     */
    ViewPager mBookViewPager;
    ProjectBookPagerAdapter mAdapter;
    private View mBookCoverView;
    private View mLoadingView;
    private View.OnClickListener mOnCreateClickListener;
    private View mBookEmptyView;

    private Callbacks mCallbacks;
    /**
     * Non-null while a summary request is in flight, so loadSummary never starts a second one;
     * both the response and error callbacks clear it.
     */
    private HttpClient.Task mLoadSummaryTask;
    private EventDownloadedReceiver mReceiver;
    private View mTitleBar;

    /**
     * Registered in onStart and removed in onStop; on a login change it resizes the outer pager to
     * 1 page (logged out) or 2 pages (logged in) and rewrites the cover text.
     */
    private final Runnable mLoginChangeAction = new Runnable() {
        @Override
        public void run() {
            if (!Api.getUserService().isLogined()) {
                mBookAdapter.setCount(1);
            } else {
                mBookAdapter.setCount(2);
            }
            setupData();
        }
    };
    private View mAccountRedView;
    private Subscription mSubscription;


    /**
     * Subscribed in onResume and unsubscribed in onPause. When the login or active-count condition
     * fails, the dot's current visibility is left unchanged rather than hidden.
     */
    private final Runnable mOnUnreadFeedback = new Runnable() {
        @Override
        public void run() {
            BCFeedbackUtil instance = BCFeedbackUtil.getInstance();
            int unReadCount = instance.getUnReadCount();
            // App 活跃次数小于 4 时才根据未读数显示小红点
            if (mAccountRedView != null) {
                if (Api.getUserService().isLogined()
                        && instance.getAppActiveCount() < 4) {
                    setAccountRedVisible(unReadCount>0);
                }
            }
        }
    };
    /**
     * Index of the last-edited project found during a load; -1 means none. The load's main-thread
     * callback consumes it and resets it.
     */
    private int mContentIndex = -1;

    /**
     * Implemented by the host; onAttach keeps it only when the context implements it. The create
     * button and the empty view fire onShowCreateClick, and loadSummary reports through
     * onNoticeChange.
     */
    public interface Callbacks extends PersonalFragment.Callback{
        void onShowCreateClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onResume() {
        StatUtil.onEventBegin("EVENT_ACTIVE_ME");
        super.onResume();
        // Logged in: refresh the cover, reload projects once the inner adapter exists, and fetch
        // the notice flag.
        if (Api.getUserService().isLogined()) {
            setupData();
            if (mAdapter != null) {
                loadMyProjects();
            }
            loadSummary();
        } else {
            // Clearing the adapter and removing all child views before re-setting it makes
            // BookAdapter add its pages again from scratch.
            mViewPager.setAdapter(null);
            mViewPager.removeAllViews();
            mViewPager.setAdapter(mBookAdapter);
        }
        // Subscribe before requesting a refresh so the new unread count reaches mOnUnreadFeedback.
        BCFeedbackUtil.getInstance().subscribe(mOnUnreadFeedback);
        BCFeedbackUtil.getInstance().refreshUnReadCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.onEventEnd("EVENT_ACTIVE_ME");
        BCFeedbackUtil.getInstance().unSubscribe(mOnUnreadFeedback);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mReceiver == null) {
            mReceiver = new EventDownloadedReceiver();
        }
        // Registered on each onStart and unregistered in onStop; every matching broadcast reloads
        // the project list through refresh.
        getContext().registerReceiver(mReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
        Api.getUserService().addLoginChangeAction(mLoginChangeAction);

        if (mViewPager != null) {
            // The count is recomputed because the login state may have changed while the fragment
            // was stopped.
            mBookAdapter.setCount(Api.getUserService().isLogined() ? 2 : 1);
            mViewPager.setAdapter(mBookAdapter);
            if (mBookIndex < mBookAdapter.getCount()) {
                mViewPager.setCurrentItem(mBookIndex);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() !=null) {
            if (mReceiver != null) {
                try {
                    // Unregistering a receiver that is not registered throws, which is why the
                    // call is wrapped.
                    getContext().unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    // ignore for prevent crash
                }

            }
        }
        Api.getUserService().removeLoginChangeAction(mLoginChangeAction);

        if (mViewPager != null) {
            // The current page is read before the adapter is cleared, so onStart can restore it.
            mBookIndex = mViewPager.getCurrentItem();
            mViewPager.setAdapter(null);
        }

    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        // Cancels a pending project load so its main-thread callback does not run after detach.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        // Dropped so the next onStart builds a fresh receiver.
        mReceiver = null;
        super.onDetach();
    }

    /**
     * Opens the preview for one project with type 3, waiting for a result under REQUEST_PREVIEW;
     * the transition animation is turned off right after the start.
     */
    private void preview(ProjectModel projectModel) {
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("project", projectModel);
        intent.putExtra("type", 3);
        Lg.e("MyProjectFragment", "preview" + projectModel);
        startActivityForResult(intent, REQUEST_PREVIEW);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PREVIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // 重新加载数据
                    refresh();
                }
                break;
            default:

                break;
        }
    }

    @Override
    protected View newView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_v2, container, false);
    }

    /**
     * Returns 0 until init has found the title bar or before it has been laid out.
     */
    public int getTitleBarHeight() {
        return mTitleBar == null ? 0 : mTitleBar.getHeight();
    }

    @Override
    protected void init() {
        // mViewPager must be set before initCover and initContent, because both use it as the
        // inflation parent for the page views.
        findViewById(R.id.btn_store).setOnClickListener(this);
        findViewById(R.id.btn_account).setOnClickListener(this);
        mAccountRedView = findViewById(R.id.account_red_view);
        mViewPager = (ViewPager) findViewById(R.id.book_view);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        initCover(inflater);
        initContent(inflater);

        mTitleBar = findViewById(R.id.mine_title_bar);
        // One-shot listener: after the first layout it places the pager and shadow line below the
        // title bar, then removes itself.
        mTitleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = mTitleBar.getMeasuredHeight();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
                layoutParams.topMargin = height;

                int measuredHeight = ((ViewGroup) mTitleBar.getParent()).getMeasuredHeight();
                // Free vertical space = parent height − 95dp − the scaled 820 book height; half of
                // it becomes top padding to centre the book. E.g. 1800px parent, 95dp = 285px at
                // 3x density, DEVICE_SCALE 1: 1800 − 285 − 820 = 695, so paddingTop = 347. A
                // parent shorter than the sum gives negative padding.
                float pvHeight = (float) (measuredHeight - ValueUtil.dip2px(95) - EditorConfig.DEVICE_SCALE * (820));
                int paddingTop = (int) (pvHeight / 2);

                ViewCompat.setPaddingRelative(mViewPager, 0, paddingTop, 0, 0);
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) findViewById(R.id.shadowLine).getLayoutParams();
                layoutParams1.topMargin = mTitleBar.getMeasuredHeight();
                mTitleBar.removeOnLayoutChangeListener(this);
            }
        });

        // An offscreen limit of 3 with at most 2 pages keeps both the cover and content views
        // attached.
        mViewPager.setPageTransformer(false, new DepthPageTransformer());
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * INVISIBLE rather than GONE, so hiding the dot keeps its layout space.
     */
    public void setAccountRedVisible(boolean visible) {
        if (mAccountRedView != null) {
            mAccountRedView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    private void initContent(LayoutInflater inflater) {
        mBookContentView = (FrameLayout) inflater.inflate(R.layout.view_book_content, mViewPager, false);
        mLoadingView = mBookContentView.findViewById(R.id.loading_progress);

        mOnCreateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onShowCreateClick();
                }
            }
        };

        mBookContentView.findViewById(R.id.btn_show_create).setOnClickListener(mOnCreateClickListener);

        mBookViewPager = mBookContentView.findViewById(R.id.viewPager);
        // Forwards touches on the content frame to the inner pager, so swipes outside the book
        // still scroll it. On the first inner page the result is ignored and false returned,
        // letting the outer pager take the swipe back to the cover. On later pages a consumed
        // event stops the parent from intercepting.
        mBookContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean tmp = false;
                if (mBookViewPager.getCurrentItem() == 0) {
                    mBookViewPager.onTouchEvent(event);
                } else {
                    tmp = mBookViewPager.onTouchEvent(event);
                    if (tmp) {
                        mBookContentView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return tmp;

            }
        });
        mBookViewPager.setPageMargin(ValueUtil.dip2px(15));

        mBookViewPager.setOffscreenPageLimit(3);
        mBookEmptyView = mBookContentView.findViewById(R.id.book_empty_view);
        mBookEmptyView.setVisibility(View.GONE);
        mBookEmptyView.setOnClickListener(mOnCreateClickListener);
        // Posted so sizing runs after the pager is attached. The inner adapter is created here,
        // and the first project load is triggered from here as well.
        mBookViewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams1 = mBookViewPager.getLayoutParams();
                // Book pages are 520×820 design units scaled by DEVICE_SCALE; the pager adds 5dp
                // to both sides. E.g. DEVICE_SCALE 1.5 and 3x density: book 780×1230, pager
                // 795×1245, empty view 795×1230.
                int bWidth = (int) (520 * EditorConfig.DEVICE_SCALE);
                int bHeight = (int) (820 * EditorConfig.DEVICE_SCALE);

                mBookViewPager.requestLayout();
                int vW = ValueUtil.dip2px(5);
                layoutParams1.height = bHeight + vW;
                layoutParams1.width = bWidth + vW;

                ViewGroup.LayoutParams layoutParams2 = mBookEmptyView.getLayoutParams();
                layoutParams2.width = layoutParams1.width;
                layoutParams2.height = bHeight;

                mAdapter = new ProjectBookPagerAdapter(mBookViewPager.getContext(), bWidth, bHeight);
                mAdapter.setOnPageClickListener(mOnPageClickListener);
                mBookViewPager.setAdapter(mAdapter);
                mBookViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Selecting a page only logs when the project's needUpdate exceeds its
                        // version; nothing else changes.
                        ProjectModel projectModel = mAdapter.getDataAt(position);
                        if (projectModel != null) {
                            if (projectModel.getNeedUpdate() > projectModel.getVersion()) {
                                Lg.i(TAG, projectModel + ": Need Update");
                            }
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                refresh();
            }
        });
    }

    /**
     * Previews at once when the local cover file exists. Otherwise it shows a progress dialog,
     * loads the image size and previews the returned model; a null result only dismisses the
     * dialog.
     */
    private BasePagerAdapter.OnItemClickListener mOnPageClickListener = new BasePagerAdapter.OnItemClickListener() {
        @Override
        public void OnItemClick(View view, int position) {
            ProjectModel projectModel = mAdapter.getDataAt(position);
            StatUtil.onEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
            if (projectModel != null) {
                if (IOUtils.fileExists(projectModel.getLocalCoverImage())) {
                    preview(projectModel);
                } else {

                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.show();
                    final HttpClient.Task task = Api.getProjectService().loadProjectImageSize(projectModel, new CompleteAction<ProjectModel>() {
                        @Override
                        public HttpClient.Task onComplete(ProjectModel result) {
                            progressDialog.dismiss();
                            if (result != null) {
                                preview(result);
                            }
                            return null;
                        }
                    });

                    // Back cancels the dialog but an outside touch does not; cancelling also
                    // cancels the image-size request held in task.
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
     * All cover sizes derive from DEVICE_SCALE. The background is 596 units wide with a fixed
     * aspect ratio, and scale maps a 948-unit design height onto it. E.g. DEVICE_SCALE 1: width
     * 596, height (int)950.52 = 950, scale ≈ 1.0021, so the event number text is ≈ 80.2px.
     */
    private void initCover(LayoutInflater inflater) {
        mBookCoverView = inflater.inflate(R.layout.view_book_cover, mViewPager, false);

        TypefaceUtil.setTypeface(mBookCoverView);
        View cView = mBookCoverView.findViewById(R.id.view_cover_content_layout);
        mUserNameView = cView.findViewById(R.id.text_user_name);
        mEventNumberView = cView.findViewById(R.id.text_event_number);

        View coverBg = mBookCoverView.findViewById(R.id.cover_bg);
        ViewGroup.MarginLayoutParams coverBgLayoutParams = (ViewGroup.MarginLayoutParams) coverBg.getLayoutParams();
        coverBgLayoutParams.width = (int) (596f * EditorConfig.DEVICE_SCALE);
        coverBgLayoutParams.height = (int) (coverBgLayoutParams.width * 1.5948373f);

        float scale = ((float) coverBgLayoutParams.height) / 948.0f;

        TextView eventLabel = cView.findViewById(R.id.label_event_num);
        eventLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0f * EditorConfig.DEVICE_SCALE);
        mEventNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.0f * scale);
        mUserNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.0f * scale);

        ViewGroup.MarginLayoutParams textLayoutParams = (ViewGroup.MarginLayoutParams) mUserNameView.getLayoutParams();
        textLayoutParams.bottomMargin = (int) (45f * (scale));
        textLayoutParams.leftMargin = textLayoutParams.rightMargin = (int) (30f * (scale));
        ViewGroup.MarginLayoutParams eventNumberLayoutParams = (ViewGroup.MarginLayoutParams) mEventNumberView.getLayoutParams();
        eventNumberLayoutParams.bottomMargin = (int) (110f * (scale));

        mUserNameView.requestLayout();
        mEventNumberView.requestLayout();

        ViewGroup.MarginLayoutParams tipslayoutParams = (ViewGroup.MarginLayoutParams) cView.getLayoutParams();
        // The tips box is 234 design units wide, with height kept at a 429:345 ratio to that
        // width.
        tipslayoutParams.width = (int) (234 * scale);
        tipslayoutParams.height = (int) (tipslayoutParams.width * 429f / 345f);
        tipslayoutParams.topMargin = (int) (228f * scale);

        View rope = mBookCoverView.findViewById(R.id.imageRope);
        ViewGroup.MarginLayoutParams ropeLayoutParams = (ViewGroup.MarginLayoutParams) rope.getLayoutParams();
        // Rope width is 812/891 of the cover width and its height is 81/812 of it; e.g. a 596px
        // cover gives a rope of 543×59px, pulled 15 units left.
        ropeLayoutParams.width = (int) (812f * coverBgLayoutParams.width / 891f);
        ropeLayoutParams.height = (int) (81f * coverBgLayoutParams.width / 812f);
        ropeLayoutParams.topMargin = (int) (382f * scale);
        rope.setTranslationX(-15 * scale);

        mBookCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in: jump to the content page. Logged out: the content page does not
                // exist, so ask for login instead.
                if (Api.getUserService().isLogined()) {
                    mViewPager.setCurrentItem(1);
                } else {
                    showLogin();
                }
            }
        });

        ViewGroup.MarginLayoutParams cLayoutParams = (ViewGroup.MarginLayoutParams) eventLabel.getLayoutParams();
        cLayoutParams.topMargin = (int) (50 * scale);

        // Fills the cover text as soon as the name and count views exist.
        setupData();

    }

    private void showLogin() {
        // The runnable rewrites the cover text and notifies the outer adapter so its pages are
        // rebuilt.
        LoginDialog.checkLogin(getActivity(), new Runnable() {
            @Override
            public void run() {
                setupData();
                PagerAdapter adapter = mViewPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Chooses by whether a user model exists. With a user it shows the nickname and the local
     * project count, or "--" when the count is 0. Without one it shows the not-logged-in text and
     * "0".
     */
    private void setupData() {
        UserModel user = Api.getUserService().getUser();
        if (user != null) {
            mUserNameView.setText(user.getNickname());

            long localListCount = Api.getProjectService().getLocalListCount();
            if (localListCount > 0) {
                mEventNumberView.setText(String.format(Locale.ENGLISH, "%d", localListCount));
            } else {
                mEventNumberView.setText("--");
            }
        } else {
            mUserNameView.setText(R.string.text_not_login);
            mEventNumberView.setText("0");
        }
    }

    /**
     * Fetches the server-side event count for the user, stores it on the given model and shows it;
     * a null result leaves both unchanged.
     */
    private void refreshEventCount(final UserModel user) {
        if (user != null) {
            Api.getUserService().getEventInfo(user.getId(), new CompleteAction<UserModel>() {
                @Override
                public HttpClient.Task onComplete(UserModel result) {
                    if (result != null) {
                        user.setEventCount(result.getEventCount());
                        mEventNumberView.setText("" + result.getEventCount());
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Every refresh path (preview result, download broadcast, first layout) ends in a project
        // reload.
        loadMyProjects();

    }

    protected void loadMyProjects() {
        // Does nothing unless logged in and the inner adapter exists, i.e. until the posted setup
        // in initContent has run.
        if (Api.getUserService().isLogined() && mAdapter !=null) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            if (mEventNumberView != null) {
                // Writes the local count at once, including 0; setupData shows "--" for zero
                // instead.
                mEventNumberView.setText(String.format(Locale.ENGLISH, "%d", Api.getProjectService().getLocalListCount()));
            }

            // Cancels a still-running load so only the latest list is applied.
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
            mSubscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
                @Override
                public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                    List<ProjectModel> localList = Api.getProjectService().getLocalList();
                    if (localList != null) {
                        for (int i = 0; i < localList.size(); i++) {
                            ProjectModel projectModel = localList.get(i);
                            // Runs on the io thread. It finds the project whose local id matches
                            // ProjectService.sLastEditProjectId and clears that static id, so the
                            // jump to the last edited project happens once.
                            if (projectModel != null && TextUtils.equals(projectModel.getLocalId(), ProjectService.sLastEditProjectId)) {
                                ProjectService.sLastEditProjectId = null;
                                mContentIndex = i;
                                break;
                            }
                        }
                    }
                    subscriber.onNext(localList);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ProjectModel>>() {
                @Override
                public void call(List<ProjectModel> projectModels) {
                    // Main thread: the target is the last-edited index if one was found, else the
                    // current page.
                    int item = mBookViewPager.getCurrentItem();

                    if (mContentIndex >= 0) {
                        item = mContentIndex;
                    }
                    mContentIndex = -1;

                    // Detaching and reattaching the adapter around setData makes the inner pager
                    // rebuild every page for the new list.
                    mBookViewPager.setAdapter(null);
                    mAdapter.setData(projectModels);
                    mBookViewPager.setAdapter(mAdapter);

                    // Clamps to the last page; e.g. current item 4 with a new list of 3 projects
                    // selects 2.
                    if (item > mAdapter.getCount() - 1) {
                        item = mAdapter.getCount() - 1;
                    }
                    mBookViewPager.setCurrentItem(item, false);


                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mBookEmptyView != null) {
                        // The empty view replaces the book when the list has no projects, and its
                        // click opens creation.
                        mBookEmptyView.setVisibility(projectModels.size() <= 0 ? View.VISIBLE : View.GONE);
                    }
                    // Marks that no load is pending.
                    mSubscription = null;
                }
            });

        }

    }

    private void loadSummary() {
        // Runs only when logged in and no summary request is pending.
        if (Api.getUserService().isLogined() && mLoadSummaryTask == null) {
            mLoadSummaryTask = Api.getHttpClient().getModel(SummaryResultModel.class, ApiUrl.UserUrl.summary(), null, null, new HttpClient.Callback<SummaryResultModel>() {
                @Override
                public HttpClient.Task onResponse(SummaryResultModel data) {
                    mLoadSummaryTask = null;
                    if (!isDetached() && getContext() !=null) {
                        // Error code 0 with data reports the server's notice flag; any other
                        // response, like onError, reports false. Both callbacks skip reporting
                        // once detached or without a context.
                        if (data.getError() == 0 && data.getData() != null) {
                            mCallbacks.onNoticeChange(data.getData().isHasNotice());
                        } else {
                            mCallbacks.onNoticeChange(false);
                        }
                    }
                    return null;
                }

                @Override
                public HttpClient.Task onError(String msg, int error_code) {
                    mLoadSummaryTask = null;
                    if (!isDetached() && getContext() !=null) {
                        mCallbacks.onNoticeChange(false);
                    }
                    return null;
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The account button opens AccountActivity; the store button opens EventCalendarActivity.
        if (id == R.id.btn_account) {
            AccountActivity.open(getContext());
        } else if (id == R.id.btn_store) {
            EventCalendarActivity.open(getContext());
        }
    }

    /**
     * Reloads the project list whenever the download-complete broadcast arrives.
     */
    private class EventDownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    /**
     * Serves two fixed views, the cover at position 0 and the content frame at any other position,
     * so its count must stay at most 2. The view itself is the page key, hence identity in
     * isViewFromObject. A view can have only one parent, so destroyItem must remove it before it
     * is added again.
     */
    class BookAdapter extends PagerAdapter {
        private int mCount;

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Notifies the pager so a count change (login or logout) takes effect at once.
         */
        public void setCount(int count) {
            this.mCount = count;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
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
            if (position == 0) {
                view = mBookCoverView;
            } else {
                view = mBookContentView;
            }
            container.removeView(view);
        }
    }
}

/*
 * Builds a two-page profile screen: an outer ViewPager whose page 0 is a cover card with the
 * user's name and project count, and whose page 1 holds an inner ViewPager of the user's local
 * projects. Login state sets the outer page count, one when logged out and two when logged in,
 * through refreshRunnable and onStart. Projects are read from the local service on an IO thread
 * and shown on the main thread by showProjects, keeping or moving the selection. onStart and
 * onStop pair the download receiver, the login listener and the outer adapter; onResume reloads
 * projects and a summary whose notice flag goes to the host activity.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.transform.FadeScalePageTransformer;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.adapter.ProjectBookPagerAdapter;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
@Deprecated
public class PersonalFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used when a selected project reports that it needs an update; its text differs from
     * the class name.
     */
    private static final String TAG = "PersonalFragmentV2";

    /**
     * Passed to startActivityForResult in openPreview; onActivityResult reloads projects only for
     * this code with RESULT_OK.
     */
    public static final int PREVIEW_REQUEST_CODE = 20;

    /**
     * Page 1 of the outer pager, inflated once in initContentView and re-added by BookPagerAdapter
     * each time that page is instantiated.
     */
    private FrameLayout contentLayout;
    /**
     * Page 0 of the outer pager, inflated once in initCoverView and reused in the same way as
     * contentLayout.
     */
    private View coverView;
    private TextView userNameView;
    private TextView eventCountView;
    private View titleBar;
    private View loadingView;
    private View emptyView;
    private ViewPager bookPager;
    ViewPager contentPager;
    /**
     * Outer adapter; its page count is 1 when logged out and 2 when logged in, so the project page
     * exists only for a logged-in user.
     */
    private BookPagerAdapter pagerAdapter = new BookPagerAdapter();
    /**
     * Created only when the runnable posted in initContentView runs, so it is null before that;
     * onResume and loadProjects check for null.
     */
    ProjectBookPagerAdapter bookAdapter;
    /**
     * Index to select after the next project load, or -1 for none; written on the IO thread in
     * loadProjects and read and reset in showProjects.
     */
    private int pendingIndex = -1;
    /**
     * Outer page saved in onStop and restored in onStart only if still in range; e.g. page 1
     * saved, then logout leaves a count of 1, so it is not restored.
     */
    private int savedPage;
    private View.OnClickListener showCreateListener;
    private OnCreateListener listener;
    private ContentReceiver receiver;
    private View accountRedView;
    /**
     * Handle of the summary request in flight; while non-null loadSummary starts no new request,
     * and both callbacks clear it.
     */
    private HttpService.RequestHandle summaryCall;

    /**
     * Registered as a login-state listener from onStart to onStop; sets the outer page count
     * first, so a logout removes the project page, then refreshes the cover text.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ApiManager.getUserSession().isLoggedIn()) {
                pagerAdapter.setPageCount(1);
            } else {
                pagerAdapter.setPageCount(2);
            }
            updateUserInfo();
        }
    };

    /**
     * Registered as a feedback refresh listener while resumed; when logged in and the active count
     * is below 4 it shows the red dot only if unread count is above zero, otherwise it leaves the
     * dot as it is.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            FeedbackUtil util = FeedbackUtil.getInstance();
            int cnt = util.getUnreadCount();
            if (accountRedView != null && ApiManager.getUserSession().isLoggedIn()) {
                if (util.getActiveCount() < 4) {
                    setAccountRedVisible(cnt > 0);
                }
            }
        }
    };

    /**
     * Current project load; unsubscribed before a new load starts and in onDetach, so an older
     * result cannot replace a newer one or touch views after detach.
     */
    private Subscription loadSubscription;

    /**
     * Handles a tap on a project page. A project whose cover image exists locally opens at once;
     * otherwise it is loaded through the local service behind a progress dialog, and a null result
     * just closes the dialog.
     */
    private BasePagerAdapter.OnItemClickListener itemClickListener = new BasePagerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            final ProjectModel event = bookAdapter.getItemAt(position);
            // The event is tracked before the null check, so taps at a position with no item are
            // counted too.
            StatUtil.trackEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
            if (event == null) {
                return;
            }
            if (FileUtils.fileExists(event.getLocalCoverImage())) {
                openPreview(event);
                return;
            }

            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.show();
            final HttpService.RequestHandle handle =
                    ApiManager.getLocalService().loadProject(event, new ResponseHandler<ProjectModel>() {
                        @Override
                        public HttpService.RequestHandle handle(ProjectModel event) {
                            dialog.dismiss();
                            if (event != null) {
                                openPreview(event);
                            }
                            return null;
                        }
                    });
            // The cancel listener needs the handle returned by loadProject, so the dialog is
            // configured after the request has started; cancelling it cancels that request.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    handle.cancel();
                }
            });

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Create requests and summary state reach the host only if the activity implements
        // OnCreateListener; otherwise listener stays null.
        if (context instanceof OnCreateListener) {
            listener = (OnCreateListener) context;
        }
    }

    @Override
    public void onResume() {
        // Started before super and ended in onPause, so the event spans the resumed period.
        StatUtil.startEvent("EVENT_ACTIVE_ME");
        super.onResume();
        // When logged in, bookAdapter is null until the posted setup runs, and that setup performs
        // the first load itself. When logged out, detaching, clearing and reattaching the outer
        // adapter rebuilds its single page.
        if (ApiManager.getUserSession().isLoggedIn()) {
            updateUserInfo();
            if (bookAdapter != null) {
                loadProjects();
            }
            loadSummary();
        } else {
            bookPager.setAdapter(null);
            bookPager.removeAllViews();
            bookPager.setAdapter(pagerAdapter);
        }

        // Added here and removed in onPause, so red-dot updates arrive only while resumed; it is
        // registered before the unread count is refreshed.
        FeedbackUtil.getInstance().addRefreshListener(updateRunnable);
        FeedbackUtil.getInstance().refreshUnreadCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.endEvent("EVENT_ACTIVE_ME");
        FeedbackUtil.getInstance().removeRefreshListener(updateRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver object is kept across start and stop cycles and dropped only in onDetach.
        if (receiver == null) {
            receiver = new ContentReceiver();
        }
        // Any download-complete broadcast received while started triggers refresh().
        getContext().registerReceiver(receiver,
                new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
        ApiManager.getUserSession().addLoginStateListener(refreshRunnable);
        // bookPager is null before initView; the adapter is reattached here because onStop sets it
        // to null.
        if (bookPager != null) {
            pagerAdapter.setPageCount(ApiManager.getUserSession().isLoggedIn() ? 2 : 1);
            bookPager.setAdapter(pagerAdapter);
            if (savedPage < pagerAdapter.getCount()) {
                bookPager.setCurrentItem(savedPage);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws, so the exception is swallowed.
        try {
            if (getContext() != null && receiver != null) {
                getContext().unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            // the receiver may already be unregistered
        }
        ApiManager.getUserSession().removeLoginStateListener(refreshRunnable);
        if (bookPager != null) {
            // The current page is read before the adapter is detached, and onStart restores it.
            savedPage = bookPager.getCurrentItem();
            bookPager.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        // Cancelling the pending load stops its callback from updating views after detach;
        // clearing receiver makes the next onStart create a new one.
        listener = null;
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        receiver = null;
        super.onDetach();
    }

    /**
     * Sends the project as the "project" extra; passing 0, 0 to overridePendingTransition turns
     * off the switch animation. The result comes back through onActivityResult.
     */
    private void openPreview(ProjectModel project) {
        Intent i = new Intent(getContext(), EventPreviewActivity.class);
        i.putExtra("project", project);
        Logger.d("MyProjectFragment", "preview" + project);
        startActivityForResult(i, PREVIEW_REQUEST_CODE);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_v2, container, false);
    }

    /**
     * Returns 0 before initView has set titleBar, and the bar's height before it is laid out.
     */
    public int getTitleBarHeight() {
        if (titleBar == null) {
            return 0;
        }
        return titleBar.getHeight();
    }

    /**
     * bookPager must be found before initCoverView and initContentView, which inflate their pages
     * with it as parent for layout params.
     */
    @Override
    protected void initView() {
        findView(R.id.btn_store).setOnClickListener(this);
        findView(R.id.btn_account).setOnClickListener(this);
        accountRedView = findView(R.id.account_red_view);
        bookPager = (ViewPager) findView(R.id.book_view);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        initCoverView(inflater);
        initContentView(inflater);

        titleBar = findView(R.id.mine_title_bar);
        // One-shot listener: it removes itself after the first layout, placing the pager below the
        // title bar and centring leftover space above the book.
        titleBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bookPager.getLayoutParams();
                int barHeight = titleBar.getMeasuredHeight();
                layoutParams.topMargin = barHeight;

                // 重设底部间距
                ViewGroup parent = (ViewGroup) titleBar.getParent();
                // Leftover height after 95dp and the book height of 820 * scale; e.g. parent
                // 1600px, 95dp = 285px at 3x density and scale 1 gives 495, so top padding is 247.
                int bottomH = (int) (parent.getMeasuredHeight() - DensityUtil.dpToPx(95) - 820f * EditorConfig.scale);
                int paddingTop = bottomH / 2;
                ViewCompat.setPaddingRelative(bookPager, 0, paddingTop, 0, 0);

                // 重设titlebar下阴影的位置
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findView(R.id.shadowLine).getLayoutParams();
                // The shadow line sits directly under the title bar.
                marginLayoutParams.topMargin = titleBar.getMeasuredHeight();

                titleBar.removeOnLayoutChangeListener(this);
            }
        });

        bookPager.setPageTransformer(false, new FadeScalePageTransformer());
        bookPager.setOffscreenPageLimit(3);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the dot keeps its space; does nothing before initView.
     */
    public void setAccountRedVisible(boolean visible) {
        if (accountRedView != null) {
            accountRedView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds page 1; the inner adapter is created in a runnable posted to contentPager, and that
     * runnable ends with refresh() for the first load.
     */
    private void initContentView(LayoutInflater inflater) {
        contentLayout = (FrameLayout) inflater.inflate(R.layout.view_book_content, bookPager, false);

        loadingView = contentLayout.findViewById(R.id.loading_progress);
        // Shared by the create button and the empty view; does nothing when the host did not
        // implement OnCreateListener.
        showCreateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCreateRequested();
                }
            }
        };
        contentLayout.findViewById(R.id.btn_show_create).setOnClickListener(showCreateListener);

        contentPager = (ViewPager) contentLayout.findViewById(R.id.viewPager);

        // On the first project, events are fed to the inner pager but false is returned so the
        // outer pager can still act, such as a swipe back to the cover. On later projects, a
        // consumed event stops parents from intercepting, so the outer pager does not take the
        // swipe.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentPager.getCurrentItem() == 0) {
                    contentPager.onTouchEvent(event);
                    return false;
                } else {
                    boolean consumed = contentPager.onTouchEvent(event);
                    if (consumed) {
                        contentLayout.requestDisallowInterceptTouchEvent(true);
                    }
                    return consumed;
                }
            }
        });
        contentPager.setPageMargin(DensityUtil.dpToPx(15));
        contentPager.setOffscreenPageLimit(3);

        emptyView = (View) contentLayout.findViewById(R.id.book_empty_view);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(showCreateListener);

        contentPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = contentPager.getLayoutParams();
                // With scale 1 the book is 520 by 820px; adding a 5dp shadow, 15px at 3x density,
                // makes the pager 535 by 835. The empty view gets the pager's width but the book
                // height without shadow.
                int bookW = (int) (520 * EditorConfig.scale);
                int bookH = (int) (820 * EditorConfig.scale);
                contentPager.requestLayout();
                int shadowSize = DensityUtil.dpToPx(5);
                int extral = shadowSize;
                params.height = bookH + extral;
                params.width = bookW + extral;

                ViewGroup.LayoutParams params1 = emptyView.getLayoutParams();
                params1.width = params.width;
                params1.height = bookH;

                // Set Adapter
                bookAdapter = new ProjectBookPagerAdapter(contentPager.getContext(), bookW, bookH);
                bookAdapter.setListener(itemClickListener);
                contentPager.setAdapter(bookAdapter);

                contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ProjectModel e = bookAdapter.getItemAt(position);
                        // A project whose needed version is above its current version is only
                        // logged here.
                        if (e != null && e.getNeedUpdate() > e.getVersion()) {
                            Logger.info(TAG, e + ": Need Update");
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
     * Cover sizes come from EditorConfig.scale: the background is 596 * scale wide with a fixed
     * aspect ratio, and s1 scales text sizes and margins from its height. With scale 1 the height
     * is (int)(596 * 1.5948373) = 950, so s1 is about 1.0021 and the count text is about 80.2px.
     */
    private void initCoverView(LayoutInflater inflater) {
        coverView = inflater.inflate(R.layout.view_book_cover, bookPager, false);
        ViewUtils.setup(coverView);
        View cover = coverView.findViewById(R.id.view_cover_content_layout);
        userNameView = (TextView) cover.findViewById(R.id.text_user_name);
        eventCountView = (TextView) cover.findViewById(R.id.text_event_number);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverView.findViewById(R.id.cover_bg).getLayoutParams();
        float scale = EditorConfig.scale;
        float w = (int) (596 * scale);
        layoutParams.width = (int) w;
        layoutParams.height = (int) (layoutParams.width * 1.5948373f);

        float s1 = layoutParams.height / (float) 948;
        TextView textView = (TextView) cover.findViewById(R.id.label_event_num);
        // This label is sized from scale directly, not from s1.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        eventCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80 * s1);
        userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * s1);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) userNameView.getLayoutParams();
        params1.bottomMargin = (int) (45 * s1);
        params1.leftMargin = params1.rightMargin = (int) (30 * s1);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) eventCountView.getLayoutParams();
        params2.bottomMargin = (int) (110 * s1);
        userNameView.requestLayout();
        eventCountView.requestLayout();

        // 名片
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        // Card width 234 * s1 with height kept at a 345:429 ratio; with s1 about 1.0021 it is 234
        // by (int)(234 * 429 / 345f) = 290.
        params3.width = (int) (234 * s1);
        params3.height = (int) (params3.width * 429 / 345f);
        params3.topMargin = (int) (228 * s1);

        View imageRope = coverView.findViewById(R.id.imageRope);
        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) imageRope.getLayoutParams();
        // Rope size follows the background width w; with w = 596 it is (int)(596 * 812 / 891) =
        // 543 wide and (int)(596 * 81 / 812) = 59 high.
        params4.width = (int) (w * 812 / 891);
        params4.height = (int) (w * 81 / 812);
        params4.topMargin = (int) (382 * s1);
        imageRope.setTranslationX(-15 * s1);


        // Tapping the cover moves to the project page when logged in, otherwise opens the login
        // dialog.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApiManager.getUserSession().isLoggedIn()) {
                    bookPager.setCurrentItem(1);
                } else {
                    openLogin();
                }
            }
        });

        // Margin Top
        TextView tipText = (TextView) cover.findViewById(R.id.label_event_num);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tipText.getLayoutParams();
        lp.topMargin = (int) (50 * s1);
        // Fills the cover text right away, since userNameView and eventCountView exist only from
        // this point.
        updateUserInfo();
    }

    /**
     * After login the cover text is refreshed and the outer adapter notified; the page count
     * itself is set by refreshRunnable, which is registered as a login-state listener.
     */
    private void openLogin() {
        LoginDialog.showLoginDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                updateUserInfo();
                PagerAdapter adapter = bookPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Logged in: nickname, plus the local project count or "--" when it is zero or less. Logged
     * out: the not-logged-in text and "0". Needs the views from initCoverView.
     */
    private void updateUserInfo() {
        UserModel user = ApiManager.getUserSession().getCurrentUser();
        if (user != null) {
            userNameView.setText(user.getNickname());
            long localEventCount = ApiManager.getLocalService().getProjectCount();
            if (localEventCount > 0) {
                // Locale.ENGLISH keeps Western digits whatever the device locale is.
                eventCountView.setText(String.format(Locale.ENGLISH, "%d", localEventCount));
            } else {
                eventCountView.setText("--");
            }
        } else {
            userNameView.setText(R.string.text_not_login);
            eventCountView.setText("0");
        }
    }

    /**
     * Fetches the user's info, copies its event count onto the given user and shows it; a null
     * user or null response does nothing.
     */
    private void loadEventCount(final UserModel user) {
        if (user == null) return;
        ApiManager.getUserSession().loadUserInfo(user.getId(), new ResponseHandler<UserModel>() {
            @Override
            public HttpService.RequestHandle handle(UserModel model) {
                if (model == null) return null;
                user.setEventCount(model.getEventCount());
                eventCountView.setText("" + model.getEventCount());
                return null;
            }
        });
    }

    /**
     * Called by the download receiver, by an OK preview result and by the first posted setup.
     */
    @Override
    public void refresh() {
        super.refresh();
        loadProjects();
    }

    /**
     * No-op when logged out or before bookAdapter exists. Otherwise it shows the spinner and the
     * local count at once, cancels any earlier load, reads the list on the IO thread and shows it
     * on the main thread.
     */
    protected void loadProjects() {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        if (bookAdapter == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (eventCountView != null) {
            eventCountView.setText(String.format(Locale.ENGLISH, "%d", ApiManager.getLocalService().getProjectCount()));
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                // The first project whose local id equals ProjectService.cacheRoot is chosen for
                // selection and cacheRoot is cleared, so that match is used by one load only.
                List<ProjectModel> list = ApiManager.getLocalService().getProjects();
                // 记录最新创建的项目的位置，加载完成后选中它。
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ProjectModel e = list.get(i);
                        if (e != null && TextUtils.equals(e.getLocalId(), ProjectService.cacheRoot)) {
                            ProjectService.cacheRoot = null;
                            pendingIndex = i;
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
                    public void call(List<ProjectModel> userProjects) {
                        showProjects(userProjects);
                        // Cleared when done, so onDetach unsubscribes only a load that is still
                        // pending.
                        loadSubscription = null;
                    }
                });
    }

    /**
     * Keeps the current selection unless pendingIndex is set, then clamps it to the new list; e.g.
     * item 5 selected and a list of 3 gives item 2. Detaching the adapter first makes the pager
     * rebuild every page.
     */
    private void showProjects(List<ProjectModel> list) {
        int oldIndex = contentPager.getCurrentItem();
        if (pendingIndex >= 0) {
            oldIndex = pendingIndex;
        }
        pendingIndex = -1;

        // ReSet Adapter
        contentPager.setAdapter(null);
        bookAdapter.setItems(list);
        contentPager.setAdapter(bookAdapter);
        if (oldIndex > bookAdapter.getCount() - 1) {
            oldIndex = bookAdapter.getCount() - 1;
        }
        contentPager.setCurrentItem(oldIndex, false);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            // The empty view, which also opens create, appears only when the list has no projects.
            emptyView.setVisibility(list.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the store and account buttons wired in initView.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_account) {
            AccountActivity.start(getContext());
        } else if (id == R.id.btn_store) {
            EventCalendarActivity.start(getContext());
        }
    }

    /**
     * Any broadcast matching the filter from onStart triggers a full project reload.
     */
    private class ContentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    /**
     * onStateChanged, which loadSummary calls with the notice flag, comes from the parent
     * interface.
     */
    public interface OnCreateListener extends PersonalFragment.OnPersonalListener {
        void onCreateRequested();
    }


    /**
     * Serves the two prebuilt views instead of creating new ones: position 0 is coverView and any
     * other position is contentLayout. destroyItem removes that same view, so it can be added
     * again later.
     */
    class BookPagerAdapter extends PagerAdapter {

        private int pageCount;

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Notifies at once, so a drop from 2 to 1 on logout removes the project page straight
         * away.
         */
        public void setPageCount(int count) {
            pageCount = count;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = position == 0 ? coverView : contentLayout;
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(position == 0 ? coverView : contentLayout);
        }
    }

    /**
     * Skips when logged out or when a request is in flight. Each callback clears summaryCall
     * before checking for detach, so a later resume can ask again; success with error 0 and data
     * sends hasNotice to the host, and every other outcome sends false.
     */
    private void loadSummary() {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        if (summaryCall != null) {
            return;
        }
        summaryCall = ApiManager.getDefaultRequest().requestObject(SummaryResultModel.class,
                ApiUrls.UserUrls.getEventSummaryUrl(), null, null,
                new HttpService.ResponseCallback<SummaryResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(SummaryResultModel response) {
                        summaryCall = null;
                        if (isDetached() || getContext() == null) {
                            return null;
                        }
                        if (response.getError() == 0 && response.getData() != null) {
                            listener.onStateChanged(response.getData().isHasNotice());
                        } else {
                            // error
                            listener.onStateChanged(false);
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int statusCode) {
                        summaryCall = null;
                        if (isDetached() || getContext() == null) {
                            return null;
                        }
                        listener.onStateChanged(false);
                        return null;
                    }
                });
    }
}

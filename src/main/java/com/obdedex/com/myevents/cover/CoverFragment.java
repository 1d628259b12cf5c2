/*
 * Deprecated home cover screen: it shows the current book together with the user's nickname, event
 * count and download progress, and has account and store buttons with red-dot badges. Listeners
 * are paired with lifecycle steps: the lock listener runs from onCreateView to onDestroyView, the
 * login listener from onAttach to onDetach, the BookManager subscription from onViewCreated to
 * onDestroyView, and the broadcast receiver, feedback listener, host callback and cover config
 * from onResume to onPause. Opening the book and launchIntent both go through the password check.
 * The account badge is set from SettingRedDots and, when that shows nothing, from a friend red-dot
 * request made in the background.
 */
package com.obdedex.com.myevents.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountActivity;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.book.view.CoverView;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.ChangeBookStyleActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.cover.model.CoverResult;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.myevents.setting.lock.PasswordDialogFragment;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.store.ui.StoreActivity;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.StatUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class CoverFragment extends BaseFragment implements View.OnClickListener,
        LockManager.LockStateListener {

    public interface CoverHostCallback {
        void onVisibilityChanged(boolean visible);
    }

    private CoverView coverView;
    private View accountButton, accountRedView, titleBar, storeRedView;
    /**
     * Set in onResume only when the context implements CoverHostCallback; cleared in onPause and
     * onDetach.
     */
    private CoverHostCallback host;
    /**
     * Only one password dialog is kept; showPasswordIfLocked dismisses the old one before showing
     * a new one.
     */
    private PasswordDialogFragment passwordDialog;
    /**
     * The in-flight friend red-dot request, which is cancelled before a new one starts.
     */
    private Subscription redDotSubscription;
    private int pendingCount;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_cover, container, false);
        return contentView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the view is built and removed in onDestroyView.
        LockManager.getInstance(getContext()).addLockListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        coverView = (CoverView) findView(R.id.cover_layout);
        coverView.setOnBookOpenListener(bookOpenListener);
        findView(R.id.btn_store).setOnClickListener(this);
        accountButton = findView(R.id.btn_account);
        accountButton.setOnClickListener(this);
        accountRedView = findView(R.id.account_red_view);
        titleBar = findView(R.id.mine_title_bar);
        storeRedView = findView(R.id.store_red_view);

        refreshCover();
        ((ViewGroup) coverView.getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int bookHeight = coverView.getBookHeight();
                coverView.setTranslationY((bottom - top - bookHeight) / 2 - coverView.getPaddingTop());
            }
        });
        setAccountRedVisible(SettingRedDots.hasAnyRedDot(getContext().getApplicationContext()));
    }

    public void setAccountRedVisible(boolean show) {
        if (accountRedView != null) {
            accountRedView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Logged-in users see download progress, their nickname and the stored event count, and the
     * account button is selected for "male". Signed-out users see no progress, 0 events and the
     * not-logged-in text.
     */
    private void refreshCover() {
        UserModel user = ApiManager.getUserSession().getUser();
        coverView.setBook(BookManager.getCurrentBook());
        if (null != user) {
            coverView.setProgressVisible(!ProjectDownloadService.isFinished());
            coverView.setNickname(user.getNickname());
            long totalCount = ApiManager.getEventStore().getEventCount();
            coverView.setEventNumber(totalCount);
            accountButton.setSelected("male".equals(user.getGender()));
        } else {
            coverView.setProgressVisible(false);
            coverView.setEventNumber(0);
            coverView.setNickname(getString(R.string.text_not_login));
        }
        setAccountRedVisible(SettingRedDots.hasAnyRedDot(getContext().getApplicationContext()));
        refreshRedDot();
    }


    private void refreshRedDot() {

        // Skips the request when the badge is already showing. Otherwise the friend count is
        // fetched on the io scheduler and applied on the main thread: a count above 0 shows the
        // badge, while null, 0 or an error hides it.
        if (accountRedView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (redDotSubscription != null) {
            redDotSubscription.unsubscribe();
        }
        // 在后台线程请求好友红点数量，在主线程更新红点
        redDotSubscription =
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object subscriber) {
                        emit((Subscriber<? super Integer>) subscriber);
                    }

                    public void emit(Subscriber<? super Integer> subscriber) {
                        subscriber.onNext(fetchFriendRedDotCount());
                        subscriber.onCompleted();
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        redDotSubscription.unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        accountRedView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer != null && integer > 0) {
                            accountRedView.setVisibility(View.VISIBLE);
                        } else {
                            accountRedView.setVisibility(View.INVISIBLE);
                        }

                    }
                });


    }

    /**
     * Makes a blocking GET and parses the body with Gson; refreshRedDot runs it on an io thread. A
     * null parse result returns null, which onNext treats as no red dot.
     */
    private Integer fetchFriendRedDotCount() {
        String data = ApiManager.getDefaultRequest().request("get", ApiUrls.buildFormattedUrl(null, "/api/message/reddot/friend"), null, null).getBody();
        CoverResult coverResult = GsonProvider.getInstance().fromJson(data, CoverResult.class);
        if (coverResult == null) {
            return null;
        }
        return coverResult.getData().getCount();

    }

    private void ensureFriendData() {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_account) {
            if (ApiManager.getUserSession().isLoggedIn()) {
                MyTrendsActivity.start(getContext());
                StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_me");
            } else {
                AccountActivity.start(getContext());
            }
        } else if (id == R.id.btn_store) {
            SettingRedDots.clearStoreRedDot(getContext());
            StoreActivity.launch(getContext());
        }else if(id == R.id.book_setting){
            startActivity(new Intent(getContext(), BookSettingActivity.class));
        }
    }

    /**
     * When a login dialog is shown, its runnable calls launchIntent again with the same intent and
     * this call stops. Next the lock check may stop it. A null intent passes both checks but
     * starts nothing.
     */
    public void launchIntent(final Intent intent) {
        if (getActivity() == null) {
            return;
        }
        Object dialog = LoginDialog.showLoginDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                launchIntent(intent);
            }
        });
        if (dialog != null)
            return;

        if (showPasswordIfLocked()) {
            return;
        }

        if (intent != null) {
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.scale_in, 0);
        }
    }

    /**
     * Returns true whenever the app is locked, even if show throws. Cancelling resets the lock
     * icon from the current lock state; on a successful verification the listener removes itself
     * and hides the icon.
     */
    protected boolean showPasswordIfLocked() {
        if (LockManager.getInstance(getContext()).isLocked()) {
            if (null != passwordDialog) {
                passwordDialog.dismissAllowingStateLoss();
                passwordDialog = null;
            }
            passwordDialog = new PasswordDialogFragment();
            passwordDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    coverView.setLockVisible(LockManager.getInstance(getContext()).isLocked());
                }
            });
            passwordDialog.setOnVerifiedListener(new Runnable() {
                @Override
                public void run() {
                    passwordDialog.setOnVerifiedListener(null);
                    if (coverView != null) {
                        coverView.setLockVisible(false);
                    }
                }
            });
            try {
                passwordDialog.show(getFragmentManager(), "cover_password");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;


        }
        return false;
    }

    /**
     * Returns 0 until initView has found the title bar.
     */
    public int getTitleBarHeight() {
        if (null == titleBar)
            return 0;
        return titleBar.getHeight();
    }

    @Override
    public void onAttach(Context context) { // 该方法始终在 onResume前执行
        super.onAttach(context);
        // Removed again in onDetach.
        ApiManager.getUserSession().addLoginListener(refreshOnLoginRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        ApiManager.getUserSession().removeLoginListener(refreshOnLoginRunnable);
        super.onDetach();
        host = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LockManager.getInstance(getContext()).removeLockListener(this);
        BookManager.unregisterSubscriber(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookManager.registerSubscriber(this);
    }

    @Subscribe
    public void onBookUpdateEvent(BookUpdateEvent e) {
        if (null == coverView)
            return;
        coverView.setBook(BookManager.getCurrentBook());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() instanceof CoverHostCallback) {
            host = (CoverHostCallback) getContext();
        }
        // Registered on every resume and unregistered in onPause, where the call is wrapped
        // because Android throws if the receiver is not registered.
        getContext().registerReceiver(downloadReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
        refreshCover();
        if (ApiManager.getUserSession().isLoggedIn()) {
            ensureFriendData();
        }
        // The listener is added before startRefresh so the first refresh reaches it.
        FeedbackUtil.getInstance().addRefreshListener(redDotRunnable);
        FeedbackUtil.getInstance().startRefresh();
        coverView.setLockVisible(LockManager.getInstance(getContext()).isLocked());
        // Paired with detachConfig in onPause.
        coverView.attachConfig();
        if (SettingRedDots.isStoreRedDot(getContext())) {
            storeRedView.setVisibility(View.VISIBLE);
        } else {
            storeRedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (coverView != null) {
            coverView.detachConfig();
        }
        try {
            getContext().unregisterReceiver(downloadReceiver);
        } catch (Throwable e) {
        }
        host = null;
        FeedbackUtil.getInstance().removeRefreshListener(redDotRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null == accountButton)
            return;
        accountButton.setVisibility(isVisibleToUser ? View.VISIBLE : View.INVISIBLE);
    }


    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCover();
        }
    };

    /**
     * The password check runs first for every type; "cover" opens the style screen, and any type
     * not matched opens the current book's events.
     */
    private final CoverView.OnBookOpenListener bookOpenListener = new CoverView.OnBookOpenListener() {
        @Override
        public void onBookOpen(View view, String type) {
            if(showPasswordIfLocked())
                return;

            Log.i("test_type","onBookOpen: " + type);
            if ("calendar".equals(type)) {
                CalendarActivity.start(getContext());
            } else if ("schedule".equals(type)) {
                ScheduleActivity.start(getContext());
            } else if ("setting".equals(type)) {
                Intent settingIntent = new Intent(getContext(),BookSettingActivity.class);
                startActivity(settingIntent);
            } else if ("cover".equals(type)) {
                ChangeBookStyleActivity.start(getContext(), BookManager.getCurrentBook());
            } else {
                MyNewEventActivity.start(getContext(), BookManager.getCurrentBook());
            }
        }
    };

    /**
     * Does nothing before the view exists or on logout.
     */
    private final Runnable refreshOnLoginRunnable = new Runnable() {
        @Override
        public void run() {
            if (null == coverView)
                return;
            if (ApiManager.getUserSession().isLoggedIn()) { // 已登录
                refreshCover();
            }
        }
    };

    @Override
    public void onLockChanged(boolean lock) {

    }

    /**
     * Always refreshes the unread count first. It then stops if the view is unbound, the user is
     * logged out, or getActiveCount() is 4 or more; otherwise it sets the badge from
     * SettingRedDots and asks refreshRedDot, which skips the request if that badge is now visible.
     */
    private final Runnable redDotRunnable = new Runnable() {
        @Override
        public void run() {

            FeedbackUtil instance = FeedbackUtil.getInstance();
            instance.refreshUnreadCount();
            if (null == accountRedView)
                return;
            if (!ApiManager.getUserSession().isLoggedIn()) {
                return;
            }
            if (instance.getActiveCount() >= 4)
                return;
            boolean hasRedDot = SettingRedDots.hasAnyRedDot(getContext().getApplicationContext());
            setAccountRedVisible(hasRedDot);
            refreshRedDot();
        }

    };

}

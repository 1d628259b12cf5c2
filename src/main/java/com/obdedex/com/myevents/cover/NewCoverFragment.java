/*
 * Runs the home cover screen: a pager of book covers with page dots, a header with avatar and
 * name, an optional event-entrance badge and first-use tips. refreshData builds the book list on
 * an IO thread and hands it, on the main thread, to updateBooks, which feeds BookPageAdapter; the
 * adapter's data observer then rebuilds the dots. Book events from BookManager, session changes
 * through refreshTask and download broadcasts all lead back into refreshData or refreshUser.
 * Listeners are added in onCreateView, onViewCreated and onResume, and removed again in
 * onDestroyView and onPause.
 */
package com.obdedex.com.myevents.cover;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.book.model.StatusEvent;
import com.obdedex.com.book.view.BooksViewPager;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.FloatTipManager;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.myevents.sharebook.model.EventEntranceModel;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 封面主界面
 */
public class NewCoverFragment extends BaseFragment implements LockManager.LockStateListener {

    @BindView(R.id.viewPager)
    BooksViewPager mViewPager;

    // 顶部
    // 头像
    @BindView(R.id.avatarImage)
    ImageView mAvatarImage;
    // 名称
    @BindView(R.id.text_name)
    TextView mTextName;

    @BindView(R.id.page_dot_indicator)
    ViewGroup mPageIndicator;

    @BindView(R.id.content_bg)
    View mContentBG;
    /**
     * Created in initView; several callbacks check it for null because they can run before the
     * view exists.
     */
    private BookPageAdapter pagerAdapter;
    /**
     * Latest entrance passed to showEventEntrance, kept so that onViewCreated can show it once the
     * views are bound.
     */
    private EventEntranceModel eventEntrance;
    @BindView(value = R.id.fl_event_entrance)
    FrameLayout mEventEntrance;

    @BindView(R.id.iv_entrance_icon)
    ImageView mEntranceIcon;
    @BindView(value = R.id.v_entrance_red_dot)
    View mEntraceRedDot;
    /**
     * The load currently running from refreshData; each new call replaces it, and onDestroyView
     * cancels it.
     */
    private Subscription refreshSubscription;
    private FloatTipManager tipManager;

    private static final String TAG = "NewCoverFragment";

    //第一次操作
    public static final String TIP_SPACE_ENTER = "home_space_enter";
    /**
     * These names are passed to dismissTip later, so they must match the names set on each
     * FloatTipView in initView.
     */
    public static final String TIP_BOOK_SLIDE_LEFT = "home_book_page_slide_left";
    public static final String TIP_SLIDE_LEFT_CREATE_SHARE="home_book_page_slide_left_create_share_book";
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_new_cover,container,false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the view is built, and removed in onDestroyView.
        LockManager.getInstance(getContext()).addLockListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setTipManager(FloatTipManager tipManager) {
        this.tipManager = tipManager;
    }

    @Override
    protected void initView() {
        // Keeps one page on either side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        // A single CoverConfig is shared by the pager and by the adapter that builds the pages.
        CoverConfig coverConfig = new CoverConfig();
        mViewPager.setCoverConfig(coverConfig);
        pagerAdapter = new BookPageAdapter(getChildFragmentManager(),coverConfig);

        // Starts the async load before the adapter is attached; the result arrives later on the
        // main thread through updateBooks.
        refreshData();
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the background colour using the fractional position; for example, halfway
                // from page 1 to page 2 passes 1.5 to getColorAt.
                int c = pagerAdapter.getColorAt(position + positionOffset);
                mContentBG.setBackgroundColor(c);
            }

            @Override
            public void onPageSelected(int position) {

                // Marks as selected only the dot at the selected index.
                for (int i=0;i<mPageIndicator.getChildCount();i++){
                    View view = mPageIndicator.getChildAt(i);
                    view.setSelected(i==position);
                }
                //第一引导手势左滑
                if(tipManager!=null){
                    tipManager.dismissTip(TIP_BOOK_SLIDE_LEFT);
                    tipManager.dismissTip(TIP_SLIDE_LEFT_CREATE_SHARE);
                }
                // A pending current book makes the pager jump to it without animation. Clearing it
                // afterwards stops later selections from jumping again. A book not found in the
                // adapter stays pending.
                Book book = BookManager.getCurrentBook();
                if (book != null) {
                    int p = pagerAdapter.indexOfBook(book);
                    if (p >= 0 ) {
                        mViewPager.setCurrentItem(p, false);
                        BookManager.setCurrentBook(null);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps the dot row in step with every change to the adapter's data.
        pagerAdapter.registerDataSetObserver(dataObserver);
        updatePageIndicator();
        refreshUser();

        {
            // The same red-dot state is applied again on each refreshUser.
            applyAccountSetting(SettingRedDots.hasAnyRedDot(getContext().getApplicationContext()));
        }

        // 第一次提示
        if(tipManager != null) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            //第一步提示进入空间
            FloatTipView tip1 = tipManager.prependTip();
            tip1.setName(TIP_SPACE_ENTER);
            tip1.setText("试试从这里进入「我的空间」吧");
            tip1.setDisplayContainer((ViewGroup) getView());
            // Anchored to the avatar; tapping the avatar dismisses this tip by its name.
            tip1.showAnchored(mAvatarImage, 0, 0);
            tip1.setTipDirection(1);

            //第二步提示  手势左滑
            FloatTipView tip2 = tipManager.prependTip();
            tip2.setName(TIP_BOOK_SLIDE_LEFT);
            // When canShow reports false under the slide-left name, the same view is renamed and
            // given the create-shared-book text. Page changes dismiss either name.
            if(!tip2.canShow()) {
                tip2.setName(TIP_SLIDE_LEFT_CREATE_SHARE);
                tip2.setText("试试左滑，创建共享手帐本");
            }else {
                tip2.setText("试试左滑，创建多手帐本");
            }
            tip2.setTipDirection(2);
            tip2.setDisplayContainer((ViewGroup) getView());

            // Shown at a fixed point one fifth across and half down the display; for example, at
            // 216,960 on a 1080x1920 screen.
            tip2.showAtPosition((ViewGroup) getView(), width / 5, height / 2);
        }
    }

    private void updatePageIndicator() {
        // Rebuilds every dot from scratch; with zero or one page the row stays empty.
        mPageIndicator.removeAllViews();
        int cnt = pagerAdapter.getCount();
        if(cnt <= 1) {
            return;
        }
        for(int i=0;i<cnt;i++) {
            View.inflate(getContext(), R.layout.view_page_dot_indicator, mPageIndicator);
        }
        // The current item can be past the new page count until the pager clamps it.
        View dot = mPageIndicator.getChildAt(mViewPager.getCurrentItem());
        if (dot != null) {
            dot.setSelected(true);
        }
    }

    @OnClick(R.id.avatarImage)
    public void avatarImageCliked() {
        // 头像
        if(tipManager!=null) {
            tipManager.dismissTip(TIP_SPACE_ENTER);
        }

        // A null result takes the branch that opens the trends screen at once; otherwise the
        // callback opens it after login.
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                // 登录后，进入动态
                Context context = getContext();
                // The callback can run after the fragment has detached, when getContext() returns
                // null.
                if (context == null) {
                    return;
                }
                MyTrendsActivity.start(context);
            }
        });

        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            MyTrendsActivity.start(getContext());
        }
    }

    /**
     * Last avatar URL loaded, so refreshUser reloads the image only when the URL differs.
     */
    private String thumbUrl;

    private void refreshUser() {
        UserModel user = ApiManager.getUserSession().getUser();
        // Returns early while the views are unbound, because refreshTask and the receiver can call
        // this at any time.
        if (mTextName == null) {
            return;
        }
        if (user != null) {
            mTextName.setText(user.getNickname());
            String thumbUrl = user.getThumbDisplay();
            if(!TextUtils.equals(thumbUrl,this.thumbUrl)) {
                ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
                options.noCache = false;
                // Shows the default head while the new image loads.
                mAvatarImage.setImageResource(R.drawable.default_head);
                this.thumbUrl = thumbUrl;
                getImageLoader().display(this.thumbUrl, mAvatarImage, options);
            }
        } else {
            mTextName.setText(getString(R.string.text_not_login));
            mAvatarImage.setImageResource(R.drawable.default_head);
        }
        applyAccountSetting(SettingRedDots.hasAnyRedDot(getContext().getApplicationContext()));
        resetRefreshState();
    }

    @OnClick({ R.id.fl_event_entrance})
    public void onClick(View view) {
        // 活动入口
        if (view.getId() == R.id.fl_event_entrance) {
            // Optional stat key stored with the entrance; an empty key means no event is sent.
            String key = PrefsUtil.getStringPref("file_event_entrance",getContext(),
                                                 "statKey","");
            if(!TextUtils.isEmpty(key))
            StatUtil.trackEvent(getContext(), key, "source", "homepage");

            // One tap hides the red dot for good, because showEventEntrance checks this flag.
            PrefsUtil.putBooleanPref("file_event_entrance",getContext(),"key_click_red_dot",true);
            mEntraceRedDot.setVisibility(View.GONE);
            // 打开
            WebHelper.openWebView(getContext(), "", eventEntrance.getUrl());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // refreshTask is removed at three lifecycle points, so whichever of them runs first stops
        // the session callbacks.
        ApiManager.getUserSession().removeListener(refreshTask);
    }

    @Override
    public void onDetach() {
        ApiManager.getUserSession().removeListener(refreshTask);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApiManager.getUserSession().removeListener(refreshTask);
        // Undoes what was registered for the view: lock listener, book-event subscription, any
        // load in flight and the adapter observer.
        LockManager.getInstance(getContext()).removeLockListener(this);
        BookManager.unregisterSubscriber(this);
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(dataObserver);
            KeyboardUtils.release(pagerAdapter);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Book events start arriving from here on and stop in onDestroyView.
        BookManager.registerSubscriber(this);
        ApiManager.getUserSession().addListener(refreshTask);
        // Shows an entrance that arrived before the views were bound.
        showEventEntrance(eventEntrance);
    }

    /**
     * 书籍刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookUpdateEvent(BookUpdateEvent event) {
        // Only add, delete and update events matter. An update that carries a book patches one
        // page in place; the others reload the whole list.
        if(event.action == BookUpdateEvent.ACTION_ADD
                || event.action == BookUpdateEvent.ACTION_DELETE
                || event.action == BookUpdateEvent.ACTION_UPDATE
                ) {
            if(event.action == BookUpdateEvent.ACTION_UPDATE
                    && event.target != null) {
                int pos = pagerAdapter.updateBook(event.target);
                // Repaints the background only when the updated book is the page on screen.
                if(mViewPager != null && pos == mViewPager.getCurrentItem()) {
                    mContentBG.setBackgroundColor(event.target.getColor());
                }
            } else {
                refreshData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadStatusChange(StatusEvent statusEvent) {
        Logger.debug(TAG,"onBookDownloadStatusChange: status=" + statusEvent.status);
        // A non-zero download status reloads only while fewer than two pages are shown, such as
        // the single fallback page from onError.
        if(statusEvent.status != 0
                && pagerAdapter.getCount() < 2){
            refreshData();
        }
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUser();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, which swallows any error from
        // unregistering.
        getContext().registerReceiver(downloadReceiver,
                new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
        // 用户状态重置
        refreshUser();

        FeedbackUtil.getInstance().refreshUnreadCount();

        if(mViewPager != null) {
            // Swiping the pager is enabled only between onResume and onPause.
            mViewPager.setEnabled(true);
        }
        // 开始下载书籍封面
        BookManager.downloadBooks();

    }

    @Override
    public void onPause() {
        if(mViewPager != null) {
            mViewPager.setEnabled(false);
        }
        super.onPause();
        try{
            getContext().unregisterReceiver(downloadReceiver);
        }catch (Throwable t) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Both a change and an invalidation rebuild the dots against the new count.
            updatePageIndicator();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updatePageIndicator();
        }
    };

    /**
     * On a session change, reloads books and header, and hides the event entrance when logged out.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (pagerAdapter != null) {
                refreshData();
            }
            refreshUser();
            if (!ApiManager.getUserSession().isLogin()) {
                if (mEventEntrance != null) {
                    mEventEntrance.setVisibility(View.GONE);
                }
            }
        }
    };

    protected void updateBooks(List<Book> books) {
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setBooks(books);
        if(mViewPager != null) {
            // The adapter is set again so that every page is rebuilt, and then the previous index
            // is restored.
            int curPos = mViewPager.getCurrentItem();
            // 强制重新设置
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setCurrentItem(curPos);
        }

        Book book = BookManager.getCurrentBook();
        if (book != null) {
            // A pending book at index 0 causes no jump. Unlike onPageSelected, this path does not
            // clear the pending book.
            int p = books.indexOf(book);
            if (p > 0) {
                mViewPager.setCurrentItem(p);
            }
        }
    }

    public void refreshData() {
        Logger.debug(TAG,"refreshData");
        // Cancels any earlier load, so an older result cannot overwrite a newer one.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        refreshSubscription = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                List<Book> books;
                if (ApiManager.getUserSession().isLogin()) {
                    books = BookManager.listBooks();
                    // An empty list for a logged-in user goes to onError, which shows a fallback
                    // page instead.
                    if (books.size() == 0) {
                        subscriber.onError(new RuntimeException());
                    } else {
                        // A logged-in list ends with a new-book page followed by a new-shared-book
                        // page.
                        books.add(BookManager.createBook(ApiManager.getUserSession().getUserId()));
                        books.add(BookManager.createBookOfType(ApiManager.getUserSession().getUserId(),true));
                    }
                } else {
                    // Logged out, the list is a placeholder plus the same two create pages, built
                    // with user id -1.
                    books = new ArrayList<>();
                    books.add(BookManager.getPlaceholderBook());
                    // 新增手帐本
                    books.add(BookManager.createBook(-1));
                    // 新增共享手帐本
                    books.add(BookManager.createBookOfType(-1,true));
                }
                subscriber.onNext(books);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Book>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        List<Book> books = new ArrayList<Book>();
                        // The fallback is one create page with book id -1. Its title reads as
                        // loading while covers download, and a download error shows a toast
                        // instead.
                        Book book = BookManager.createBook(ApiManager.getUserSession().getUserId());
                        books.add(book);
                        book.setBookId(-1);
                        if (BookManager.downloadStatus == BookManager.ERROR) {
                            ToastUtil.showToast(null,"当前网络不佳，封面加载失败");
                        } else if (BookManager.downloadStatus == BookManager.LOADING) {
                            book.setTitle("封面加载中…");
                        }

                        updateBooks(books);
                    }

                    @Override
                    public void onNext(List<Book> books) {
                        updateBooks(books);
                    }
                });
    }

    private void resetRefreshState() {
    }

    public void applyAccountSetting(boolean active) {
    }

    @Override
    public void onLockChanged(boolean locked) {
    }

    public void showEventEntrance(EventEntranceModel entrance) {
        // A null entrance leaves both the stored entrance and the views untouched.
        if (entrance == null) {
            return;
        }
        eventEntrance = entrance;
        if (mEventEntrance == null) {
            // the page has no view yet: onViewCreated shows it
            return;
        }
        boolean showRedDot = false;
        int dotCount = PrefsUtil.getIntPref("file_event_entrance",getContext(),"key_entrance_dot_count",0);
        boolean dotClick = PrefsUtil.getBooleanPref("file_event_entrance",getContext(),"key_click_red_dot",false);

        // The red dot shows on at most three showings and never after a tap. Each showing bumps
        // the stored count, so counts 0, 1 and 2 show it and 3 does not.
        if(dotCount<3 &&!dotClick) {
            showRedDot = true;
        }
        if(mEntraceRedDot!=null){
            if(showRedDot) {
                mEntraceRedDot.setVisibility(View.VISIBLE);
                PrefsUtil.putIntPref("file_event_entrance",getContext(),"key_entrance_dot_count",dotCount+1);
            } else {
                mEntraceRedDot.setVisibility(View.GONE);
            }
        }
        //优先使用自定义 gif
        if (entrance.getIconBytes().length > 0) {
            try {
                GifDrawable gifDrawable = new GifDrawable(entrance.getIconBytes());
                mEntranceIcon.setImageDrawable(gifDrawable);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            ImageLoaderFactory.get(getContext()).display(entrance.getIcon(), mEntranceIcon);
        }
        // Visibility follows the entrance's enable flag, whatever the red-dot state.
        mEventEntrance.setVisibility(entrance.isEnable() ? View.VISIBLE : View.GONE);
    }
}

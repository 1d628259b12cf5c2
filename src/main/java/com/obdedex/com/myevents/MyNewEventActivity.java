/*
 * Shows the projects of one book on three pager pages (list, card and thumbnail grid), and lets
 * the user switch books, show only their own events in a shared book, edit or move a project and
 * open the template center. The book comes from the launching intent. setupBook builds the
 * presenter, views and fragments, either directly in onCreate or later from the login dialog's
 * callback. BaseMyBookEventsPresenter loads the data and calls back into onEventsLoaded and
 * onShareMessagesLoaded, which wrap the results and push them to every fragment in mFragments.
 * Book list changes arrive through the BookManager subscription, and a download-complete broadcast
 * is relayed as an event-bus message that triggers reloadMyProjects.
 */
package com.obdedex.com.myevents;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.BookProjectInfo;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.book.presenter.BookEventsPresenter;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.SZSyncService;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.FloatTipManager;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.adapter.BookSelectAdapter;
import com.obdedex.com.myevents.bookedit.BaseMyBookEventsPresenter;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.eventbase.EventBaseFragment;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.myevents.view.ShareMessageHeaderView;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.ui.UnsavedWorkPrompter;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.Subscription;

/**
 * 我的手帐活动列表
 */
public class MyNewEventActivity extends BaseActivity2 implements View.OnClickListener, BookEventsPresenter.EventsView, EventBaseFragment.EventHost, BaseMyBookEventsPresenter.ShareMessagesCallback {

    /**
     * Log tag for Logger calls in this activity.
     */
    private static final String TAG = "MyNewEventActivity";

    /**
     * Extra passed to the preview launcher, carrying the presenter's local-only flag at the time
     * of the click.
     */
    public static final String KEY_ONLY_MY_EVENTS = "onlyMyEvents";
    /**
     * Also serves as the source string given to the template center and the preview launcher.
     */
    public static final String KEY_CREATE_FROM_JOURNAL = "create_from_journal";
    /**
     * Name of the float tip anchored to the title; clicking the title or its arrow dismisses it.
     */
    public static final String KEY_BOOK_CHANGE_TIP = "my_events_book_change_tip"; // 重要提示key
    /**
     * Name of the long-press tip; it is added only when projects are loaded and is dismissed once
     * a project's edit sheet opens.
     */
    public static final String TIP_PLANNER_LONG_PRESS = "planner_list_long_press";
    /**
     * Group name given to FloatTipManager for this screen's tips.
     */
    public static final String KEY_BOOK_EVENTS_TIP_GROUP = "book_events_tip_group"; // 提示列组
    /**
     * Request code for book settings; onActivityResult closes this screen when that result carries
     * close=true.
     */
    private static final int REQUEST_CODE_BOOK_SETTING = 0x3;
    /**
     * Intent extra read in setupBook; when true, the title arrow is hidden and the title is not
     * clickable, so the book cannot be switched.
     */
    private static final String KEY_DISABLE_BOOK_CHANGE = "disable_book_change";
    /**
     * Preference key for the last selected pager page; written on every page selection and read in
     * initData with a default of 1.
     */
    public static final String KEY_SELECTED_PAGE_INDEX = "event_selected_page_index";

    @BindView(R.id.image_edit_book)
    ImageView imageEditBook;

    @BindView(R.id.fragments)
    MyViewPager mFragmentsViewPager;

    @BindView(R.id.list_book)
    ListView mListView;

    @BindView(R.id.image_title_down)
    ImageView mImageTitleDown;

    @BindView(R.id.text_title)
    TextView mTextTitle;

    @BindView(R.id.text_event_size)
    TextView mTextEventSize;

    @BindView(R.id.img_event_list)
    ImageView imgEventList;
    @BindView(R.id.img_event_card)
    ImageView imgEventCard;
    @BindView(R.id.img_event_pic)
    ImageView imgEventPic;

    /**
     * Red dot on the event-count label; visible only for shared books whose dot BookManager
     * reports as shown, and hidden after the label is clicked.
     */
    @BindView(R.id.my_events_toggle_red)
    View mMyEventsToggleRed;

    /**
     * Overlay holding the book ListView; its visibility (GONE or VISIBLE) is the state that
     * toggleBookChooser switches on.
     */
    @BindView(R.id.layout_choose_book)
    FrameLayout mLayoutChooseBook;

    @BindView(R.id.title_layout)
    View mTitleLayout;

    /**
     * Hosts mShareMessageView; visible for shared books after setBook, then only while there are
     * unread messages.
     */
    @BindView(R.id.share_book_message_container)
    ViewGroup mShareMessageContainer;
    /**
     * Created in initViews and added to mShareMessageContainer.
     */
    private ShareMessageHeaderView mShareMessageView;

    /**
     * Shown while a load or a background download is pending; dismissed in onEventsLoaded and by
     * the download receiver.
     */
    private ProgressDialog mLoadingDialog;

    private BookSelectAdapter mBookAdapter;
    /**
     * Book currently shown; replaced by setBook and by onBookUpdated when the selected book
     * changes.
     */
    private Book mBook;
    /**
     * Pager adapter built in initData and dropped in onDestroy.
     */
    FragmentStatePagerAdapter mPagerAdapter;

    /**
     * Tab icons indexed by pager position: 0 list, 1 card, 2 thumbnail. Filled in initViews.
     */
    private View[] mTabViews = new View[3];
    /**
     * One fragment per page, in the same order as mTabViews; null until initData runs, which
     * setBook and onShareMessagesLoaded check.
     */
    List<EventBaseFragment> mFragments;
    private int mLastPosition;
    private Subscription mSubscriptions;
    /**
     * Counts sync restarts made by onDataLoaded; capped at two per activity.
     */
    private int mSyncRetryCount;
    private BaseMyBookEventsPresenter mPresenter;

    /**
     * Created once, by showTips; a non-null value means the tips were already set up.
     */
    FloatTipManager mTipManager;

    private boolean mDisableBookChange;
    /**
     * Move-to-book dialog; any previous instance is dismissed before a new one is shown.
     */
    private ChooseBookDialog mMoveBookDialog;
    /**
     * Bottom sheet with edit and move actions, built on first use and reused afterwards.
     */
    private Dialog mEditTitleDialog;
    private ValueAnimator mAnimator;
    /**
     * Preview launcher, created on the first item click and reused.
     */
    private EventPreviewLauncher mShareDialog;

    /**
     * Keeps the tab icons, the stored page index and the fragments' visibility in line with the
     * pager.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Page last reported visible; -1 until the first settle, so no fragment is told it became
        // hidden at that point.
        int lastScrolledPage = -1;

        @Override
        public void onPageSelected(int currentPage) {
            // Clears all three tabs before selecting one; this relies on the tab index equalling
            // the page index.
            resetTabSelection();
            View v = mTabViews[currentPage];
            if (v != null) {
                v.setSelected(true);
            }
            // Persists the page so the next launch restores it in initData.
            PrefsUtil.putIntPref(MyNewEventActivity.this, KEY_SELECTED_PAGE_INDEX, currentPage);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
            int currentPage = mFragmentsViewPager.getCurrentItem();
            // State 0 is the idle state, so this acts only when the pager settles on a page other
            // than the last one. Example: from page 0 to page 2, fragment 2 gets true, fragment 0
            // gets false and lastScrolledPage becomes 2.
            if (i == 0 && lastScrolledPage != currentPage) {
                Fragment f = mFragments.get(currentPage);
                if (f != null) {
                    ((BaseFragment)f).onVisibilityChanged(true);
                }

                if (lastScrolledPage >= 0) {
                    Fragment lastFragment = mFragments.get(lastScrolledPage);
                    if (lastFragment != null) {
                        ((BaseFragment)lastFragment).onVisibilityChanged(false);
                    }
                }

                lastScrolledPage = currentPage;
            }
        }
    };
    /**
     * Used by the edit-book image; opens the template center bound to the current book.
     */
    private View.OnClickListener mCreateFromJournalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openTemplateCenter(true, KEY_CREATE_FROM_JOURNAL);
        }
    };

    /**
     * Registered in initData for the download-complete action and unregistered in onDestroy.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            intent.getIntExtra("error", 0);
            intent.getStringExtra("msg");

            // The broadcast is turned into a OBDEDEX event. onEvent receives it and reloads the
            // projects.
            EventMessage message = EventMessage.obtain(EventMessage.ACTION_REFRESH);
            // Type OBDEDEX is what makes onEvent call reloadMyProjects.
            message.type = EventItem.EventType.OBDEDEX;
            EventManager.getInstance().postEvent(message);

            // Closes the dialog that initData showed while the download was unfinished.
            mLoadingDialog.dismiss();
        }
    }
    private DownloadCompleteReceiver mDownloadReceiver = new DownloadCompleteReceiver();

    @Override
    public List<ProjectModel> getProjects() {
        if (mPresenter == null) {
            return null;
        }
        return mPresenter.getProjects();
    }

    @Override
    public void showProgress() {
        reloadMyProjects();
    }

    @Override
    public void hideProgress() {
        mPresenter.loadNextPage();
    }

    @Override
    public void onModelSelected(final ProjectModel selected) {
        if (selected == null) {
            return;
        }

        if (ApiManager.getUserSession().getUid() != selected.getUid()){
            return;
        }

        mTipManager.dismissTip(TIP_PLANNER_LONG_PRESS);

        // The sheet and its cancel handler are built once; on later calls a sheet still showing is
        // dismissed before its handlers are rebound.
        if (mEditTitleDialog == null) {
            mEditTitleDialog = new BottomCardDialog(this);
            mEditTitleDialog.setContentView(R.layout.dialog_edit_event_title);
            View btnClose = mEditTitleDialog.findViewById(R.id.text_cancel);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditTitleDialog.dismiss();
                }
            });
        } else {
            mEditTitleDialog.dismiss();
        }
        // The edit and move handlers are reattached on every call so they capture the current
        // selected project instead of the first one.
        View btnEdit = mEditTitleDialog.findViewById(R.id.text_edit_title);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTitleAndDateActivity.start(MyNewEventActivity.this, selected);
                mEditTitleDialog.dismiss();
            }
        });
        View btnMove = mEditTitleDialog.findViewById(R.id.text_move);
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTitleDialog.dismiss();
                // Exceptions from dismissing the old dialog are ignored so that a new one can
                // still be shown.
                if (mMoveBookDialog != null) {
                    try {
                        mMoveBookDialog.dismissAllowingStateLoss();
                    } catch (Exception e) {

                    }
                }
                mMoveBookDialog = ChooseBookDialog.newInstance(selected);
                mMoveBookDialog.show(getSupportFragmentManager(), "move");
            }
        });

        mEditTitleDialog.show();
    }

    @Override
    public boolean onItemClicked(int position, ProjectModel model) {
        if (mShareDialog == null) {
            mShareDialog = new EventPreviewLauncher(this, KEY_CREATE_FROM_JOURNAL);
        }
        Bundle args = new Bundle();
        args.putBoolean(KEY_ONLY_MY_EVENTS, mPresenter.getLocalOnly());
        mShareDialog.setExtras(args);
        mShareDialog.openPreview(model, mBook);
        return true;
    }

    @Override
    public void onEventsLoaded(List<ProjectModel> models, int remote) {
        mLoadingDialog.dismiss();
        if (models != null) {
            onDataLoaded(models, remote);
        } else {
            ToastUtil.show(null, "加载失败！");
            BookProjectInfo info = new BookProjectInfo();
            info.projects = null;
            info.position = remote;
            notifyFragments(info);
        }
    }

    @Override
    public void onShareMessagesLoaded(List<ShareMessageModel> messages, int newMessageCount) {
        if (mFragments == null) {
            return;
        }
        if (messages != null) {
            mShareMessageView.setMessages(messages);
        }
        mShareMessageView.setUnreadCount(newMessageCount);
        mShareMessageContainer.setVisibility(newMessageCount > 0 ? View.VISIBLE : View.GONE);
        for (EventBaseFragment f : mFragments) {
            ShareMessageHeaderView headerView = f.getEventView();
            f.setVisible(newMessageCount == 0);
            if (headerView != null) {
                headerView.setUnreadCount(0);
                if (messages != null) {
                    if (messages.size() > 1) {
                        // The list is cut once; later loop passes already see one element. The
                        // copy keeps the header from holding a view onto the caller's list.
                        messages = new ArrayList<>(messages.subList(0, 1));
                    }
                    headerView.setMessages(messages);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_new_event);
        ButterKnife.bind(this);
        // Created before setupBook because initData and setBook both show it.
        mLoadingDialog = new ProgressDialog(this);

        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                setupBook();
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            return;
        }

        // false means the activity is finishing for lack of a book, so the unsaved-work prompt is
        // skipped.
        if (!setupBook()) {
            return;
        }

        // The unsaved-work prompt runs as a posted task with zero delay rather than inline in
        // onCreate.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                // 弹出显示未保存的作品
                new UnsavedWorkPrompter(MyNewEventActivity.this).promptUnsavedProject();
            }
        }, 0L);
    }


    /**
     * Reads the book from the intent and builds the screen around it. Without a book the screen
     * closes and false is returned.
     */
    private boolean setupBook() {
        // Reads the book and the disable-book-change flag from the intent, then builds the screen;
        // returns false and finishes when no book is present.
        Intent intent = getIntent();
        mBook = (Book) intent.getParcelableExtra("book");

        Logger.debug(TAG, "onCreate:mBook=" + mBook);

        if (mBook == null) {
            // A missing book is reported to the crash reporter before finishing.
            CrashReport.postCatchedException(new RuntimeException("mBook=null,没有本子"));
            finish();
            return false;
        }
        mDisableBookChange = intent.getBooleanExtra(KEY_DISABLE_BOOK_CHANGE, false);


        // Created before initViews and initData because click handlers, tips and setBook all use
        // the presenter.
        mPresenter = new BaseMyBookEventsPresenter(this, this, this);

        // Order matters: initViews creates mShareMessageView and fills mTabViews, initData creates
        // mFragments and mBookAdapter, and setBook needs both (it returns early while mFragments
        // is null).
        initViews();
        initData();
        setBook(mBook);
        return true;
    }

    /**
     * Wires click handlers, fills the tab array, sets up the book list and creates the share
     * message header.
     */
    private void initViews() {
        // add the listeners.
        imgEventCard.setOnClickListener(this);
        imgEventPic.setOnClickListener(this);
        imgEventList.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mImageTitleDown.setOnClickListener(this);
        imageEditBook.setOnClickListener(mCreateFromJournalListener);

        // add views
        mTabViews[0] = imgEventList;
        mTabViews[1] = imgEventCard;
        mTabViews[2] = imgEventPic;

        // The list tab starts selected; restoring another page in initData fires onPageSelected,
        // which moves the selection.
        imgEventList.setSelected(true);

        // Choosing a book marks it selected in the adapter, switches the screen to it and fades
        // the chooser out.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_SWITCH", "source", "from_works");
                Book book = mBookAdapter.getBook(position);
                mBookAdapter.setSelectedBook(book);
                setBook(book);
                hideBookChooser();
            }
        });

        // Tapping outside the list hides the chooser at once, without the fade.
        findViewById(R.id.layout_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutChooseBook.setVisibility(View.GONE);
            }
        });

        mShareMessageView = new ShareMessageHeaderView(this,mShareMessageContainer);
        // Clicking the header clears the book's message count, saves the book, then calls
        // onShareMessagesLoaded(null, 0), which hides the container and resets the fragment
        // headers.
        mShareMessageView.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBook.setMsgCount(0);
                BookManager.saveBook(mBook);
                onShareMessagesLoaded(null, 0);
            }
        });
        mShareMessageContainer.addView(mShareMessageView.getContainer());

        mTextEventSize.setOnClickListener(this);
    }

    /**
     * Runs once per activity: a non-null mTipManager returns early. The book-switch tip is added
     * only with more than one book, and the long-press tip only when projects are loaded; showNext
     * is posted after 200 ms.
     */
    private void showTips() {
        if (mTipManager != null) {
            return;
        }

        mTipManager = new FloatTipManager(this, KEY_BOOK_EVENTS_TIP_GROUP);

        if (mBookAdapter.getCount() > 1) {
            FloatTipView tv = mTipManager.addTip();
            tv.setTipDirection(1);
            tv.setName(KEY_BOOK_CHANGE_TIP);
            tv.setText("从这里可以快速切换手帐本喔");
            tv.showAnchored(mTitleLayout, 0, 0);
        }

        List<ProjectModel> models = mPresenter.getProjects();
        if (models != null && models.size() > 0) {
            FloatTipView tv = mTipManager.addTip();
            tv.setName(TIP_PLANNER_LONG_PRESS);
            tv.setText(R.string.text_list_long_press_edit_tip);
            tv.setIndicatorPosition(0.5f);
            // Placed at half the screen width, 120 dp plus the tip's measured height from the top
            // of the root view.
            tv.showAtPosition((ViewGroup) mListView.getRootView(),
                    getResources().getDisplayMetrics().widthPixels / 2,
                    DensityUtil.dp2px(120.0F) + tv.getMeasuredHeight());
        }

        postDelayedTask(new Runnable() {

            @Override
            public void run() {
                if (mTipManager != null) {
                    mTipManager.showNext();
                }
            }
        }, 200L);
    }

    /**
     * Registers listeners, builds the three page fragments and the pager, restores the last page
     * and fills the book chooser list.
     */
    private void initData() {

        // Subscriptions for onEvent and onBookUpdated; onDestroy unregisters both.
        EventManager.getInstance().register(this);
        BookManager.registerSubscriber(this);

        registerReceiver(mDownloadReceiver,new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));

        // While the background project download is unfinished, the dialog stays up until the
        // receiver dismisses it.
        if (!ProjectDownloadService.isFinished()) {
            mLoadingDialog.show();
        }

        mFragments = new ArrayList<>();

        // 三种模式，从左到右依次为
        // 列表模式，卡片模式，九宫格模式
        CardPicFragment fragment2 = new CardPicFragment();
        MinPicFragment fragment3 = new MinPicFragment();
        ListPicFragment fragment1 = new ListPicFragment();
        fragment3.setBook(mBook);
        fragment2.setBook(mBook);
        fragment1.setBook(mBook);
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);


        mFragmentsViewPager.addOnPageChangeListener(mPageChangeListener);
        // instantiateItem records restored fragments, so the book, visibility and loaded events
        // reach the fragments the pager shows.
        mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Called only for positions the pager has no saved fragment for.
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                mFragments.set(position, (EventBaseFragment) item);
                ((EventBaseFragment) item).setBook(mBook);
                return item;
            }
        };
        // A failure in setAdapter is logged and reported instead of crashing; the rest of the
        // setup still runs.
        try {
            mFragmentsViewPager.setAdapter(mPagerAdapter);
        }catch (Throwable e){
            Logger.debugError(TAG, "initPageAdapter", e);
            CrashReport.postCatchedException(e);
        }
        // A limit of 4 is above the page count of 3, so every page is kept alive once created.
        mFragmentsViewPager.setOffscreenPageLimit(4);
        // Restores the last page without animation; the default of 1 opens the card page on a
        // first launch.
        mFragmentsViewPager.setCurrentItem(PrefsUtil.getIntPref(this, KEY_SELECTED_PAGE_INDEX, 1), false);

        // With at most one book, or when the intent disables it, the arrow becomes INVISIBLE,
        // which toggleBookChooser treats as "do nothing".
        if (BookManager.countAllBooks() <= 1 || mDisableBookChange) {
            mImageTitleDown.setVisibility(View.INVISIBLE);
            mTitleLayout.setClickable(false);
        } else {
            mImageTitleDown.setVisibility(View.VISIBLE);
            mTitleLayout.setClickable(true);
        }

        // The adapter starts with the current book selected.
        mBookAdapter = new BookSelectAdapter(this, mBook);
        List<Book> books = BookManager.listBooks();
        mBookAdapter.setBooks(books);
        mListView.setAdapter(mBookAdapter);
    }

    @Override
    public void onEventNumChanged(int n) {
        int size = mPresenter.getProjects().size();
        if (n < size) {
            n = size;
        }

        if (mPresenter.isShareBook()) {
            if (mPresenter.getLocalOnly()) {
                mTextEventSize.setText(String.format("%s %d", "我的手帐", n));
            } else {
                mTextEventSize.setText(String.format("%s %d", getString(R.string.text_event_size), n));
            }
        } else {
            mTextEventSize.setText(String.format("%s %d", getString(R.string.text_event_size), n));
        }
    }

    /**
     * Delegates to onBackPressed, so it gets the same exception guard.
     */
    public void onBackButtonClicked(View v) {
        onBackPressed();
    }
    /**
     * 点击了搜索按钮
     * @param v
     */
    public void OnSearchBookClick(View v) {
        // 搜索手帓
        Intent intent = new Intent(this, SearchEventActivity.class);
        intent.putExtra("book", mBook);
        startActivity(intent);
        StatUtil.trackEvent(this, "EVENT_CLICK_JOURNAL_SEARCH");
    }

    public void onSettingClick(View v) {
        // Opened for a result so that onActivityResult can close this screen.
        CreateNewBookActivity.launchForResult(this, mBook, REQUEST_CODE_BOOK_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BOOK_SETTING: {
                // Finishes only when the result is OK and carries close=true.
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("close", false)) {
                    finish();
                }
                break;
            }
            case 20:
                if (resultCode == RESULT_OK) {
                    reloadMyProjects();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
            case R.id.image_title_down: {
                if (mTipManager != null) {
                    mTipManager.dismissTip(KEY_BOOK_CHANGE_TIP);
                }
                toggleBookChooser();
                break;
            }
            case R.id.img_event_list:
            {
                mFragmentsViewPager.setCurrentItem(0, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_LIST");
            }
             break;

            case R.id.img_event_card:
            {
                mFragmentsViewPager.setCurrentItem(1, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_CARD");
            }
            break;

            case R.id.img_event_pic:
            {
                mFragmentsViewPager.setCurrentItem(2, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_THUMBNAIL");
            }
                break;

            case R.id.text_event_size: {
                // Only shared books toggle the local-only mode: the loading dialog shows, the flag
                // flips, and the red dot is hidden and recorded as shown.
                if (mPresenter.isShareBook()) {
                    mLoadingDialog.show();
                    mPresenter.setLocalOnly(!mPresenter.getLocalOnly());
                    mMyEventsToggleRed.setVisibility(View.GONE);
                    BookManager.setRedDotShown(this, mBook);
                }
            }
        }

    }

    /**
     * INVISIBLE arrow means book change is disabled, so nothing happens; GONE opens the chooser
     * with a fade; VISIBLE fades it out.
     */
    private void toggleBookChooser() {
        if (mImageTitleDown.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (mLayoutChooseBook.getVisibility() == View.GONE) {
            showLoading();
            return;
        }
        if (mLayoutChooseBook.getVisibility() == View.VISIBLE) {
            hideBookChooser();
            return;
        }
    }

    /**
     * Shows the book chooser overlay: made visible at alpha 0, then faded to 1 over 240 ms.
     */
    protected void showLoading() {
        mLayoutChooseBook.setVisibility(View.VISIBLE);
        mLayoutChooseBook.setAlpha(0);
        mLayoutChooseBook.animate().alpha(1).setDuration(240).start();
    }

    public void hideBookChooser() {
        // Visibility turns GONE only when the fade ends, so a click during the fade still sees
        // VISIBLE.
        mLayoutChooseBook.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                mLayoutChooseBook.setVisibility(View.GONE);
            }
        }).setDuration(240).start();
    }

    /**
     * Clears the selected state of all three tab icons.
     */
    public void resetTabSelection() {
        imgEventCard.setSelected(false);
        imgEventList.setSelected(false);
        imgEventPic.setSelected(false);
    }

    /**
     * 跳转到模版中心
     */
    private void openTemplateCenter(final boolean show_vertify, final String source) {

        if (mBook.isShare() && mBook.getMemberCount() < 2) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage("只有成功邀请成员，才可以\n创作手帐喔");
            dialog.setNeutralButton("马上邀请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InvateMemberActivity.start(MyNewEventActivity.this,mBook);
                }
            });
            dialog.show();
            return;
        }

        // 没有登录提示
        if (  !ApiManager.getUserSession().isLoggedIn() ) {
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.setOwnerActivity(this);
            loginDialog.showIfNotLoggedIn();
            ToastUtil.showRes(this, R.string.msg_login_please);
            loginDialog.setCallback(new LoginDialog.LoginResultListener() {
                @Override
                public void onLoginResult(String message) {
                    // A null message counts as a successful login and repeats the call with the
                    // same arguments.
                    if (message == null) {
                        openTemplateCenter(show_vertify, source);
                    } else {
                        ToastUtil.show(null, message);
                    }
                }
            });
            return;
        }


        if (show_vertify) {
            TemplateCenterActivity.startWithBook(this, source, "long", mBook);
        } else {
            TemplateCenterActivity.startPaging(this, source);
        }
    }

    @Override
    protected void onDestroy() {
        if (mTipManager != null) {
            mTipManager.release();
        }
        EventManager.getInstance().unregister(this);
        BookManager.unregisterSubscriber(this);

        if (mDownloadReceiver != null) {
            try {
                unregisterReceiver(mDownloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        // Clears the fragment list after super.onDestroy.
        if (mFragments != null) {
            mFragments.clear();
        }
        if (mPagerAdapter != null ) {
            mPagerAdapter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        if (msg.type == EventItem.EventType.OBDEDEX) {
            reloadMyProjects();
        }
    }

    /**
     * 手帐本列表发生改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookUpdated(BookUpdateEvent event) {
        // Reloads the chooser list. A deletion switches to the first book of the new list. An
        // update to the selected book adopts the new instance and its title, then refreshes; a
        // null target refreshes; updates to other books are ignored.
        if (mBookAdapter == null) {
            return;
        }
        mBookAdapter.setBooks(BookManager.listBooks());
        if (event.action == BookUpdateEvent.ACTION_DELETE) {
            setBook(mBookAdapter.getBook(0));
        } else {
            if (event.target != null && event.target.equals(mBookAdapter.getSelectedBook())) {
                mBook = event.target;
                mTextTitle.setText(mBook.getTitle());
                mPresenter.refresh();
            } else if (event.target == null) {
                mPresenter.refresh();
            }
        }
    }

    /**
     * 重新加载我的手帐
     */
    protected void reloadMyProjects() {
        // Does nothing when logged out; otherwise each fragment gets onDataReady before the
        // presenter refreshes.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            Logger.info(TAG, "loadMyProjects not login");
            return;
        }
        if (mFragments != null) {
            for (int i=0; i < mFragments.size(); i++) {
                mFragments.get(i).onDataReady();
            }
        }
        mPresenter.refresh();
    }

    private void onDataLoaded(List<ProjectModel> models, int remote) {
        // For a non-shared book, an empty result while the download service reports an error
        // restarts the sync, only with network and at most twice. Example: the first two such
        // loads restart it, the third does not.
        if (!mBook.isShare() && (models == null || models.size() == 0) && ProjectDownloadService.isError()) {
            Logger.warn(TAG, "onDataLoaded no projects, download failed");
            if (mSyncRetryCount < 2 && NetworkUtils.isNetworkAvailable(this)) {
                SZSyncService.startDownload(this);
                mSyncRetryCount++;
            }
        }

        // A null list still gets the retry check above but is not passed to the fragments.
        if (models == null) {
            return;
        }
        BookProjectInfo info = new BookProjectInfo();
        info.projects = models;
        // selected is true only for an empty list.
        info.selected = models.size() != 0 ? false : true;
        info.position = remote;
        notifyFragments(info);
        showTips();

        if (info.selected) {
            // For an empty list, the count label is refreshed from the presenter's loaded
            // projects.
            onEventNumChanged(mPresenter.getProjects().size());
        }
    }

    private void notifyFragments(BookProjectInfo info) {
        // Logs and returns if the fragments were never created; otherwise every fragment receives
        // the same info object.
        if (mFragments == null) {
            Logger.error(TAG, "notifyFragment fragment list is null, event size = " + info.projects.size());
            return;
        }
        for (int i=0; i < mFragments.size(); i++) {
            mFragments.get(i).onEvent(info);
        }
    }

    public static void start(Context context,Book book){
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is not an
        // Activity.
        Intent intent = new Intent(context, MyNewEventActivity.class);
        intent.putExtra("book", book);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithBookChange(Context context, Book book, boolean disableBookChange) {
        // Same as start, plus the flag that can lock the screen to this book.
        Intent intent = new Intent(context, MyNewEventActivity.class);
        intent.putExtra("book", book);
        intent.putExtra(KEY_DISABLE_BOOK_CHANGE, disableBookChange);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 这里会调到三个fragment的onDataReady
    protected void setBook(Book book) {
        // Returns until initData has created the fragments.
        if (mFragments == null) {
            return;
        }
        mBook = book;
        mTextTitle.setText(mBook.getTitle());
        if (mFragments != null) {
            for (int i=0; i < mFragments.size(); i++) {
                mFragments.get(i).onDataReady();
            }
        }

        // The presenter is switched to the new book after the fragments get onDataReady.
        mPresenter.changeBook(book);

        mShareMessageView.stopRotation();
        mShareMessageView.setBook(book);
        // The cast picks the list overload of setMessages; this clears old messages from the
        // previous book.
        mShareMessageView.setMessages((List<ShareMessageModel>) null);
        if (book.isShare()) {
            mShareMessageContainer.setVisibility(View.VISIBLE);
            mMyEventsToggleRed.setVisibility(BookManager.isRedDotShown(this, book) ? View.VISIBLE : View.GONE);
        } else {
            mShareMessageContainer.setVisibility(View.GONE);
            mMyEventsToggleRed.setVisibility(View.GONE);
        }
        // Fragments are hidden until onShareMessagesLoaded reports no unread messages.
        for (EventBaseFragment f : mFragments) {
            f.setBook(mBook);
            f.setVisible(false);
        }
        // Stays up until onEventsLoaded dismisses it.
        mLoadingDialog.show();
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}

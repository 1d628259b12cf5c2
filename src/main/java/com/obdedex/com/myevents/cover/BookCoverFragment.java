/*
 * Shows one Book on a CoverView and opens a different screen depending on which part of the cover
 * is tapped. The book comes from the arguments written by newInstance, or from setBook, which also
 * rewrites those arguments so a recreated fragment gets the latest book back. While the view
 * exists, and only if the book is null or belongs to the signed-in user, the fragment listens to
 * BookManager and EventManager: onBookUpdate swaps in an updated book and onEvent refreshes the
 * event count. A CoverConfig passed to setConfig is kept until the view is bound and is then
 * applied in initView.
 */
package com.obdedex.com.myevents.cover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.dialog.BookShareDialog;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.book.view.CoverView;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.CreateNewBookActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCoverFragment extends BaseFragment {
    private static final String tag = "BookCoverFragment";
    public static final String bookIdKey = "bookId";
    /**
     * Argument key that both newInstance and setBook use to store the Parcelable book.
     */
    private static final String bookKey = "book";

    /**
     * May already be set by setBook before the view exists, in which case initView keeps it and
     * does not read the arguments.
     */
    private Book book;
    /**
     * Held so that a config set before binding can still reach mCoverView in initView.
     */
    private CoverConfig config;

    /**
     * Assigned by BookCoverFragment_ViewBinding and set back to null on unbind, so code that can
     * run outside the view's lifetime checks it for null.
     */
    @BindView(R.id.cover_view)
    CoverView mCoverView;

    private int currentUserId;

    public static BookCoverFragment newInstance(Book book) {
        Bundle args = new Bundle();
        args.putParcelable(bookKey, book);
        BookCoverFragment fragment = new BookCoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_book_cover, container, false);
        return contentView;
    }

    @Override
    protected void initView() {
        // Arguments are read only when no book was set directly; the config is applied before the
        // book is handed to the view.
        if (null == book)
            book = getArguments().getParcelable(bookKey);
        if (null != config)
            mCoverView.setConfig(config);

        if (null != book)
            mCoverView.setBook(book);
        mCoverView.setOnBookOpenListener(bookOpenListener);
    }

    private final CoverView.OnBookOpenListener bookOpenListener = new CoverView.OnBookOpenListener() {
        @Override
        public void onBookOpen(View view, String type) {
            Log.i("test_type","onBookOpen: " + type);
            // Negative ids never open anything: -1 starts BookManager.downloadBooks() and then
            // returns, and any other negative id, for example -2, just returns.
            if (book.getBookId() < 0) {
                if (book.getBookId() == -1) {
                    BookManager.downloadBooks();
                }
                return;
            }

            if ("calendar".equals(type)) {
                CalendarActivity.start(getContext());
            } else if ("schedule".equals(type)) {
                ScheduleActivity.start(getContext());
            } else if ("setting".equals(type)) {
                CreateNewBookActivity.launch(getContext(), book);
            }else if("share".equals(type)){
                // The share path records an extra stat for shared books, shows the share dialog,
                // and then tags the click by comparing the book's uid with the session user's id.
                if(book.isShare()){
                    StatUtil.trackEvent(null,"EVENT_CLICK_SHARE_SHAREBOOK");
                }
                BookShareDialog dialog = new BookShareDialog(getContext(),book);
                dialog.show();
                currentUserId = ApiManager.getUserSession().getUserId();
                if(book.getUid()==currentUserId){
                    StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_BOOK_SHARE", "source", "from_myjournal");
                }else {
                    StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_BOOK_SHARE", "source", "from_others");
                }
            } else {
                // Default path: for a shared book, both the owner id and the book passed on come
                // from BookManager's ShareBook record when one exists, and otherwise from the book
                // itself. Example: a shared book with uid 7 whose ShareBook has ownId 3, opened by
                // user 3, goes to MyNewEventActivity with the ShareBook.
                int userId = ApiManager.getUserSession().getUserId();
                boolean isShare = book.isShare();//是否是共享日记
                int ownId = book.getUid();//拥有者
                Book bookTemp = book;
                if (isShare) {
                    ShareBook shareBook = BookManager.getShareBookById(book.getBookId());
                    if (shareBook != null) {
                        ownId = shareBook.getOwnId();
                        bookTemp = shareBook;
                    }
                }
                if (ownId == userId) {
                    StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_BOOK", "source", "from_me");
                    MyNewEventActivity.start(getContext(), bookTemp);
                } else {
                    StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_BOOK", "source", "from_others");
                    BookEventsActivity.start(getContext(), bookTemp);
                }
            }
        }
    };

    /**
     * Works before or after the view exists: the field is always updated, the arguments only if
     * the fragment has any, and the view only once it is bound.
     */
    public void setBook(Book book) {
        this.book = book;
        Bundle arg = getArguments();
        if (null != arg)
            arg.putParcelable(bookKey, book);
        if (null != mCoverView)
            mCoverView.setBook(this.book);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 只有当前用户自己的书籍才需要监听数据更新
        if (null == book || book.getUid() == ApiManager.getUserSession().getUserId()) {
            BookManager.registerSubscriber(this);
            EventManager.getInstance().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(tag, "onDestroyView");
        try {
            BookManager.unregisterSubscriber(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            EventManager.getInstance().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.getInstance().getStatsTracker().watch(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookUpdate(BookUpdateEvent be) {
        if (null == book || book.getUid() != ApiManager.getUserSession().getUserId())
            return;
        LogHelper.Logger.d(tag, "onBookUpdate:obdedex");
        if (be.action == BookUpdateEvent.ACTION_UPDATE && book.equals(be.target)
                || be.action == BookUpdateEvent.ACTION_UPDATE_ALL) {
            if (be.target != null) {
                book = be.target;
            }
            if (mCoverView != null) {
                mCoverView.setBook(book);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // Only OBDEDEX events refresh the count; the book itself is not reloaded.
        if (eventMessage.type == EventItem.EventType.OBDEDEX) {
            LogHelper.Logger.d(tag, "onEvent:obdedex");
            if (mCoverView != null) {
                mCoverView.updateEventNumber();
            }
        }
    }

    /**
     * Safe to call before binding; the config is then applied in initView.
     */
    public void setConfig(CoverConfig config) {
        this.config = config;
        if (mCoverView != null) {
            mCoverView.setConfig(config);
        }
    }
}

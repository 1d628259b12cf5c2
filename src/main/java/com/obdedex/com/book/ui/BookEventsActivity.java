/*
 * Shows a journal book's events in three switchable views, with an optional chooser for moving
 * between the owner's books. onCreate resolves an owner id and a book id from a Book extra or a
 * launch URI. When the book belongs to the signed-in user, it hands off to MyNewEventActivity
 * instead. Otherwise BooksPresenter loads the owner's books, onBooksLoaded picks the matching one,
 * and selectBook passes it to BookEventsPresenter. Each batch of events arriving in onEventsLoaded
 * is added to projects and sent to all three pager fragments through dispatchEventsLoaded.
 */
package com.obdedex.com.book.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.BookProjectInfo;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.presenter.BookEventsPresenter;
import com.obdedex.com.book.presenter.BooksPresenter;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.CardPicFragment;
import com.obdedex.com.myevents.EditTitleAndDateActivity;
import com.obdedex.com.myevents.ListPicFragment;
import com.obdedex.com.myevents.MinPicFragment;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.adapter.BookSelectAdapter;
import com.obdedex.com.myevents.eventbase.EventBaseFragment;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class BookEventsActivity extends ButterKnifeActivity
        implements View.OnClickListener, BookEventsPresenter.EventsView, BooksPresenter.BooksView,
        EventBaseFragment.EventHost {

    @BindView(R.id.img_event_card)
    ImageView imgEventCard;
    @BindView(R.id.img_event_list)
    ImageView imgEventList;
    @BindView(R.id.img_event_pic)
    ImageView imgEventPic;
    @BindView(R.id.fragments)
    MyViewPager mFragmentsViewPager;
    @BindView(R.id.text_event_size)
    TextView mTextEventSize;
    @BindView(R.id.text_title)
    TextView mTextTitle;
    @BindView(R.id.image_title_down)
    ImageView mImageTitleDown;
    @BindView(R.id.layout_choose_book)
    FrameLayout mLayoutChooseBook;
    @BindView(R.id.list_book)
    ListView mListView;
    @BindView(R.id.book_title_layout)
    View mBookTitleLayout;

    /**
     * Pager pages in tab order: index 0 is the list, 1 the card view and 2 the thumbnail view.
     * tabViews and onClick use the same indices, so all three must stay aligned.
     */
    List<EventBaseFragment> pageFragments;
    FragmentStatePagerAdapter pagerAdapter;
    /**
     * Tab icons indexed by page position, so onPageSelected can highlight the tab for the selected
     * page.
     */
    private View[] tabViews = new View[3];
    BookEventsPresenter eventPresenter;
    BooksPresenter bookPresenter;

    public static final String EXTRA_SELECTED_PAGE_INDEX = "event_selected_page_index";
    public static final String EXTRA_CREATE_FROM_JOURNAL = "create_from_journal";
    private static final String DISABLE_BOOK_CHANGE = "disableBookChange";
    /**
     * Every event loaded for the current book so far, in order. onItemClicked hands the whole list
     * to the viewer, while the fragments receive only each new batch.
     */
    private List<ProjectModel> projects;
    private BottomCardDialog titleDialog;
    private ChooseBookDialog moveEventDialog;

    private BookSelectAdapter bookChooserAdapter;
    private ProgressDialog progressDialog;
    /**
     * Book and owner ids resolved in onCreate; both must be positive or the activity finishes
     * before any view is set up.
     */
    private int bookId;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_events);
        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A Book extra takes precedence; the URI is read only when no Book is passed.
        Book book = intent.getParcelableExtra("book");
        boolean isShare = false;
        if (book == null) {
            if (uri != null) {
                // The book id comes from the last path segment, falling back to the book_id query
                // parameter when that parses to 0. For example, a last segment of 42 with uid=7
                // gives bookId 42 and uid 7.
                int parsedBookId = DensityUtil.parseInt(uri.getLastPathSegment());
                if (parsedBookId == 0) {
                    parsedBookId = DensityUtil.parseInt(uri.getQueryParameter("book_id"));
                }
                int id = DensityUtil.parseInt(uri.getQueryParameter("uid"));
                // Both ids are stored only as a pair. If either is not positive, both fields keep
                // 0 and the check below ends the activity.
                if (parsedBookId > 0 && id > 0) {
                    uid = id;
                    bookId = parsedBookId;
                }
                isShare = uri.getBooleanQueryParameter("share_book", false);
            }
        } else {
            // For a shared book the owner id, not the book's own uid, decides whose books are
            // loaded.
            if (book instanceof ShareBook) {
                uid = ((ShareBook) book).getOwnId();
            } else {
                uid = book.getUid();
            }
            bookId = book.getBookId();
            isShare = book.isShare();
        }
        if (uid <= 0 || bookId <= 0) {
            //参数错误
            ToastUtil.show(null, "参数错误");
            finish();
            return;
        }
        // The signed-in user's own books are shown by MyNewEventActivity instead. A shared book is
        // redirected only when BookManager finds it; otherwise it falls through to this screen.
        if (isShare == false && uid == ApiManager.getUserSession().getUid()) {
            MyNewEventActivity.start(this, BookManager.getBookById(bookId));
            finish();
            return;
        }
        if (isShare && uid == ApiManager.getUserSession().getUid()) {
            ShareBook sharedBook = BookManager.getShareBookById(bookId);
            if (sharedBook != null) {
                MyNewEventActivity.start(this, sharedBook);
                finish();
                return;
            }
        }


        // Views and pager must exist before showLoading, because in the single-book case
        // onBooksLoaded runs right away and touches them.
        initViews();
        initPager();

        showLoading();
    }

    protected void showLoading() {
        eventPresenter = new BookEventsPresenter(this, this);
        bookPresenter = new BooksPresenter(uid, this, this);
        // With the flag set there is no network load: the Book extra becomes a one-item list,
        // which hides the chooser arrow in onBooksLoaded and selects that book if its id matches
        // bookId. A missing extra gives an empty list, and nothing is selected.
        if (!getIntent().getBooleanExtra(DISABLE_BOOK_CHANGE, false)) {
            progressDialog.show();
            bookPresenter.loadBooks();
        } else {
            List<Book> books = new ArrayList<>();
            Book book = getIntent().getParcelableExtra("book");
            if (book != null) {
                books.add(book);
            }
            onBooksLoaded(books);
        }
    }

    private void initViews() {
        imgEventCard.setOnClickListener(this);
        imgEventPic.setOnClickListener(this);
        imgEventList.setOnClickListener(this);
        mBookTitleLayout.setOnClickListener(this);

        tabViews[0] = imgEventList;
        tabViews[1] = imgEventCard;
        tabViews[2] = imgEventPic;

        // The list tab starts highlighted to match the default page 0.
        imgEventList.setSelected(true);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a book reloads events for it through selectBook, then fades the chooser
                // out.
                Book book = bookChooserAdapter.getBook(i);
                selectBook(book);

                hideBookChooser();
            }
        });
        findViewById(R.id.layout_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the list hides the chooser at once, without the fade used by
                // hideBookChooser.
                mLayoutChooseBook.setVisibility(View.GONE);
            }
        });

    }

    private void initPager() {
        pageFragments = new ArrayList<>();
        CardPicFragment cardFragment = new CardPicFragment();
        MinPicFragment minFragment = new MinPicFragment();
        ListPicFragment listFragment = new ListPicFragment();
        // Insertion order defines the page indices and must match tabViews and onClick.
        pageFragments.add(listFragment);
        pageFragments.add(cardFragment);
        pageFragments.add(minFragment);
        mFragmentsViewPager.addOnPageChangeListener(pageChangeListener);
        // getItem returns the pre-built instances, and instantiateItem records restored ones, so
        // the pager shows the same fragments that dispatchEventsLoaded feeds.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt fragment, which instantiateItem may since have replaced
                // with a restored instance.
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                // The cast requires every page to be an EventBaseFragment.
                pageFragments.set(position, (EventBaseFragment) item);
                return item;
            }
        };

        // An adapter failure is logged and reported to the crash service instead of ending the
        // activity.
        try {
            mFragmentsViewPager.setAdapter(pagerAdapter);
        } catch (Throwable e) {
            Logger.error("BaseActivity", "initPageAdapter", e);
            CrashReport.postCatchedException(e);
        }
        // A limit of 4 is more than the three pages, so no page is torn down when the user jumps
        // between distant tabs.
        mFragmentsViewPager.setOffscreenPageLimit(4);
        // Reopens on the page last chosen, as stored by onPageSelected; the default 0 is the list
        // view.
        int index = PrefsUtil.getIntPref(this, EXTRA_SELECTED_PAGE_INDEX, 0);
        mFragmentsViewPager.setCurrentItem(index, false);
    }

    @Override
    public void onEventNumChanged(int numEvents) {
        mTextEventSize.setText(String.format("%s %d", getString(R.string.text_event_size), numEvents));
        // With zero events the progress dialog stays up until onEventsLoaded dismisses it.
        if (numEvents > 0) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onEmpty() {

    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Tab clicks jump without animation to page 1 (card), 0 (list) or 2 (thumbnail) and log a
        // stats event.
        switch (view.getId()) {
            case R.id.book_title_layout:
                toggleBookChooser();
                break;
            case R.id.img_event_card:
                mFragmentsViewPager.setCurrentItem(1, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_CARD");
                break;
            case R.id.img_event_list:
                mFragmentsViewPager.setCurrentItem(0, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_LIST");
                break;
            case R.id.img_event_pic:
                mFragmentsViewPager.setCurrentItem(2, false);
                StatUtil.trackEvent(this, "EVENT_ACTIVE_JOURNAL_THUMBNAIL");
                break;
            default:
                break;
        }
    }

    private void toggleBookChooser() {
        // An invisible arrow means onBooksLoaded found at most one book, so the tap is ignored.
        // During a fade-out the layout is still VISIBLE, so a tap then calls hideBookChooser
        // again.
        if (mImageTitleDown.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (mLayoutChooseBook.getVisibility() == View.GONE) {
            showBookChooser();
        } else if (mLayoutChooseBook.getVisibility() == View.VISIBLE) {
            hideBookChooser();
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Page last reported visible. It is -1 until the first idle state, so at first only the
        // current page is notified.
        int lastPageIndex = -1;

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            clearTabSelection();
            // pageIndex indexes tabViews directly, so the pager cannot have more than three pages.
            View tabView = tabViews[pageIndex];
            if (tabView != null) {
                tabView.setSelected(true);

            }
            // 保存页面
            PrefsUtil.putIntPref(BookEventsActivity.this, EXTRA_SELECTED_PAGE_INDEX, pageIndex);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

            int currentIndex = mFragmentsViewPager.getCurrentItem();

            // Visibility is reported only after scrolling settles on a different page. Swiping
            // from page 0 to 2 tells fragment 2 it is visible and fragment 0 it is hidden, then
            // records 2.
            if (i == ViewPager.SCROLL_STATE_IDLE && lastPageIndex != currentIndex) {
                BaseFragment fragment = pageFragments.get(currentIndex);
                if (fragment != null) {
                    fragment.onVisibilityChanged(true);
                }
                if (lastPageIndex >= 0) {
                    BaseFragment last = pageFragments.get(lastPageIndex);
                    if (last != null) {
                        last.onVisibilityChanged(false);
                    }
                }

                lastPageIndex = currentIndex;
            }
        }
    };

    protected void showBookChooser() {
        mLayoutChooseBook.setVisibility(View.VISIBLE);
        // Starting from alpha 0 makes the chooser fade in over 240 ms even if a fade-out left it
        // partly visible.
        mLayoutChooseBook.setAlpha(0);
        mLayoutChooseBook.animate().alpha(1f).setDuration(240).start();
    }

    public void hideBookChooser() {
        mLayoutChooseBook.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The end action runs after the 240 ms fade, so the field is checked in case the
                // views were unbound meanwhile.
                if (mLayoutChooseBook != null) {
                    mLayoutChooseBook.setVisibility(View.GONE);
                }
            }
        }).setDuration(240).start();
    }

    public void clearTabSelection() {
        imgEventCard.setSelected(false);
        imgEventList.setSelected(false);
        imgEventPic.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenters are released here. Nulling pageFragments makes any later dispatchEventsLoaded
        // skip the fragments.
        if (bookPresenter != null) {
            bookPresenter.detach();
        }
        if (eventPresenter != null) {
            eventPresenter.destroy();
        }
        if (pageFragments != null) {
            pageFragments = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }


    }

    private void dispatchEventsLoaded(List<ProjectModel> projects, int offset) {
        BookProjectInfo projectInfo = new BookProjectInfo();
        projectInfo.projects = projects;
        projectInfo.position = offset;
        // selected is true only for a non-null, empty batch; a null list gives false.
        projectInfo.selected = projects != null && projects.size() == 0;
        if (pageFragments != null) {
            for (int i = 0; i < pageFragments.size(); i++) {
                EventBaseFragment fragment = pageFragments.get(i);
                // All fragments get the same BookProjectInfo instance, so a change one fragment
                // makes to it is seen by the rest.
                fragment.onEvent(projectInfo);
            }
        }
    }

    public static void start(Context context, Book book) {
        Intent intent = new Intent(context, BookEventsActivity.class);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    /**
     * Passing true for showTitle sets DISABLE_BOOK_CHANGE, so showLoading skips loading the book
     * list and shows only the passed book.
     */
    public static void start(Context context, Book book, boolean showTitle) {
        Intent intent = new Intent(context, BookEventsActivity.class);
        intent.putExtra("book", book);
        intent.putExtra(DISABLE_BOOK_CHANGE, showTitle);
        context.startActivity(intent);
    }

    @Override
    public void onEventsLoaded(List<ProjectModel> projects, int offset) {
        progressDialog.dismiss();
        // A null batch still dismisses the progress dialog but leaves projects and the fragments
        // untouched.
        if (projects == null) {
            return;
        }
        // Offset 0 starts over; any other offset appends. For example, a first batch of 20 at
        // offset 0 becomes projects, and 10 more at offset 20 grow it to 30. The fragments receive
        // only those 10, with position 20.
        if (offset != 0 && this.projects != null) {
            this.projects.addAll(projects);
        } else {
            this.projects = projects;
        }
        // Fragments get a copy, so later appends to projects do not change a list they already
        // hold.
        dispatchEventsLoaded(new ArrayList<>(projects), offset);
    }

    @Override
    public List<ProjectModel> getProjects() {
        return projects;
    }

    @Override
    public void showProgress() {
        eventPresenter.refresh();
    }

    @Override
    public void hideProgress() {
        eventPresenter.loadNextPage();
    }

    @Override
    public void onModelSelected(final ProjectModel model) {
        // The edit menu opens only for events owned by the signed-in user; other taps do nothing.
        if (model != null && model.getUid() == ApiManager.getUserSession().getUid()) {
            if (titleDialog == null) {
                titleDialog = new BottomCardDialog(this);
                titleDialog.setContentView(R.layout.dialog_edit_event_title);
                titleDialog.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        titleDialog.dismiss();
                    }
                });
            } else {
                // The dialog is reused. It is dismissed, and its edit and move listeners are
                // rebound below so they act on the newly selected model.
                titleDialog.dismiss();
            }
            titleDialog.findViewById(R.id.text_edit_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditTitleAndDateActivity.start(BookEventsActivity.this, model);
                    titleDialog.dismiss();
                }
            });
            titleDialog.findViewById(R.id.text_move).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleDialog.dismiss();
                    if (moveEventDialog != null) {
                        // Any earlier move dialog is dismissed with state loss allowed and its
                        // exceptions ignored, so a new one can be shown under the same tag.
                        try {
                            moveEventDialog.dismissAllowingStateLoss();
                        } catch (Exception e) {
                        }
                    }
                    moveEventDialog = ChooseBookDialog.newInstance(model);
                    moveEventDialog.show(getSupportFragmentManager(), "move");
                }
            });
            titleDialog.show();
        }
    }

    @Override
    public boolean onItemClicked(int position, ProjectModel model) {
        // The viewer receives every loaded event plus the presenter's current page, so position
        // indexes the accumulated list. Returning true marks the click as handled.
        EventViewerActivity.start(this, eventPresenter.getBook(), projects, eventPresenter.getCurrentPage(), position);
        return true;
    }

    @Override
    public void onBooksLoaded(List<Book> books) {
        progressDialog.dismiss();

        // A new adapter is built on each load, replacing any earlier selection state.
        bookChooserAdapter = new BookSelectAdapter(this, null);
        bookChooserAdapter.setBooks(books);
        mListView.setAdapter(bookChooserAdapter);

        // The chooser opens only with two or more books; toggleBookChooser checks the arrow's
        // visibility to decide this.
        if (books != null && books.size() > 1) {
            mImageTitleDown.setVisibility(View.VISIBLE);
            mBookTitleLayout.setClickable(true);
        } else {
            mImageTitleDown.setVisibility(View.INVISIBLE);
            mBookTitleLayout.setClickable(false);
        }
        if (books != null) {
            // Every book whose id equals bookId is selected in turn. If none matches, no events
            // load and the progress dialog, already dismissed, stays down.
            for (Book book : books) {
                if (book.getBookId() == bookId) {
                    selectBook(book);
                }
            }
        }

    }

    protected void selectBook(Book book) {
        if (book == null) {
            return;
        }
        if (bookChooserAdapter != null) {
            bookChooserAdapter.setSelectedBook(book);
        }
        // The progress dialog stays up until onEventsLoaded or a positive onEventNumChanged
        // dismisses it.
        progressDialog.show();
        mTextTitle.setText(book.getTitle());
        if (eventPresenter != null) {
            eventPresenter.changeBook(book);
        }
    }

}

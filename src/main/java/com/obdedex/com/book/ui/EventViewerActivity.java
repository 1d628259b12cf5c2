/*
 * Pages through a book's events one at a time, starting from an already loaded list and a starting
 * index. The list comes in through a static field, and the book and page number come through the
 * intent. BookEventsPresenter loads further pages as the user nears the end, and onEventsLoaded
 * replaces or appends the pager's data. The prev and next buttons move one item and are shown only
 * where an item exists on that side. Back presses go to the current TrendViewerFragment first.
 */
package com.obdedex.com.book.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.presenter.BookEventsPresenter;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.sharepreview.ui.TrendViewerFragment;

import java.util.ArrayList;
import java.util.List;

public class EventViewerActivity extends ButterKnifeActivity implements BookEventsPresenter.EventsView {

    public static final String EXTRA_CURRENT_PAGE = "currentPage";
    public static final String EXTRA_CURRENT_INDEX = "currentIndex";
    @BindView(R.id.detail_next_img)
    View mNextBtn;
    @BindView(R.id.detail_prev_img)
    View mPrevBtn;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    private static final String EXTRA_BOOK = "book";

    /**
     * Hands the starting list from start to onCreate, which sets it back to null once the adapter
     * has copied it.
     */
    private static List<ProjectModel> pendingProjects;

    private BookEventsPresenter presenter;
    private EventPagerAdapter pagerAdapter;
    private int currentIndex;

    /**
     * currentPage is the presenter page the list belongs to, and currentIndex is the position to
     * open on.
     */
    public static void start(Context context, Book book, List<ProjectModel> pendingProjects, int currentPage, int currentIndex){
        Intent intent = new Intent(context, EventViewerActivity.class);
        intent.putExtra(EXTRA_CURRENT_INDEX, currentIndex);
        intent.putExtra(EXTRA_CURRENT_PAGE, currentPage);
        intent.putExtra(EXTRA_BOOK, book);
        EventViewerActivity.pendingProjects = pendingProjects;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer);

        // When the extras are missing, the defaults of 0 open the first item of page 0.
        currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        presenter = new BookEventsPresenter(this, this);
        presenter.setCurrentPage(getIntent().getIntExtra(EXTRA_CURRENT_PAGE, 0));
        Book book = getIntent().getParcelableExtra(EXTRA_BOOK);
        // Without a book the presenter has nothing to page, so the activity closes.
        if (book == null) {
            finish();
            return;
        }
        presenter.setBook(book);

        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setProjects(pendingProjects);
        pendingProjects = null;
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets the prefetch threshold. With 20 items and a page size of 20, position 11
                // leaves 9, which is below 10, so the next page loads; position 10 leaves 10 and
                // does not.
                if ((pagerAdapter.getCount() - position) < presenter.getPageSize() / 2) { // 最后个日志，加载下一页
                    presenter.loadNextPage();
                }
                currentIndex = position;
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateNavButtons();
    }

    @Override
    public void onEventNumChanged(int eventNum) {

    }

    @Override
    public void onEventsLoaded(List<ProjectModel> projects, int currentPage) {
        // Page 0 replaces the list and returns the pager to currentIndex. Later pages are
        // appended, so current positions stay valid.
        if (projects == null) {
            return;
        }
        if (currentPage == 0) {
            pagerAdapter.setProjects(projects);
            if (mViewPager.getCurrentItem() != currentIndex) {
                mViewPager.setCurrentItem(currentIndex);
            }
        } else {
            pagerAdapter.appendProjects(projects);
        }
        updateNavButtons();
    }

    public void setNavButtonsVisible(boolean prev, boolean next) {
        mNextBtn.setVisibility(next ? View.VISIBLE : View.GONE);
        mPrevBtn.setVisibility(prev ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.detail_prev_img, R.id.detail_next_img})
    public void onPageBtnClick(View view){
        // Clamps the index to 0..count-1 before setCurrentItem. onPageSelected then updates
        // currentIndex and the buttons.
        int id = view.getId();
        int index = mViewPager.getCurrentItem();
        if (id == R.id.detail_prev_img){
            if (index > 0) {
                --index;
            }
            mViewPager.setCurrentItem(index);
        }else if (id == R.id.detail_next_img){
            if (index < pagerAdapter.getCount() - 1) {
                index += 1;
            }
            mViewPager.setCurrentItem(index);
        }
    }

    // Shows the prev/next buttons depending on the current page
    private void updateNavButtons() {
        setNavButtonsVisible(mViewPager.getCurrentItem() > 0, mViewPager.getCurrentItem() < pagerAdapter.getCount() - 1);
    }

    @Override
    public void onBackPressed() {
        // If postRunnable accepts the runnable, back runs later from that fragment. If it returns
        // false, or no fragment is tracked for this position, back is handled at once.
        BaseFragment fragment = pagerAdapter.getFragment(mViewPager.getCurrentItem());
        if (fragment != null) {
            boolean b = fragment.postRunnable(new Runnable() {
                @Override
                public void run() {
                    EventViewerActivity.super.onBackPressed();
                }
            });
            if (!b) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Backs the pager with the project list. fragments holds only live instances: getItem adds
     * them and destroyItem removes them, so getFragment returns null for positions not currently
     * created.
     */
    static class EventPagerAdapter extends FragmentStatePagerAdapter {

        private List<ProjectModel> projects = new ArrayList<>();
        private SparseArray<BaseFragment> fragments = new SparseArray<>();

        public EventPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getFragment(int index) {
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            TrendViewerFragment fragment = TrendViewerFragment.newInstance(projects.get(position), false);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            if (projects == null) {
                return 0;
            }
            return projects.size();
        }

        /**
         * Copies into the owned list; a null argument leaves it empty.
         */
        public void setProjects(List<ProjectModel> projects) {
            this.projects.clear();
            if (projects != null) {
                this.projects.addAll(projects);
            }
            notifyDataSetChanged();
        }

        public void appendProjects(List<ProjectModel> projects) {
            // addAll throws on a null list. onEventsLoaded returns before reaching this when
            // projects is null.
            this.projects.addAll(projects);
            notifyDataSetChanged();
        }
    }
}

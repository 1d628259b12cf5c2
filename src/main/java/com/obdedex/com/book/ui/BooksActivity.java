/*
 * Lists a user's books as a swipeable cover pager with a page-dot indicator and a background tint
 * that follows the scroll. setContentView triggers onContentChanged, which builds the cover
 * adapter and its listeners before onCreate resolves the user id. BooksPresenter then loads the
 * books and reports back through onBooksLoaded or onEmpty, each of which closes the progress
 * dialog. The dot count follows the adapter through a data-set observer, and the selected dot
 * follows the page.
 */
package com.obdedex.com.book.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.presenter.BooksPresenter;
import com.obdedex.com.book.view.BooksViewPager;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.cover.BookPageAdapter;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.util.Logger;

import java.util.List;

public class BooksActivity extends ButterKnifeActivity implements BooksPresenter.BooksView {
    private static final String TAG = "BooksActivity";
    @BindView(R.id.viewPager)
    BooksViewPager mViewPager;
    @BindView(R.id.page_dot_indicator)
    ViewGroup mPageIndicator;
    @BindView(R.id.content_bg)
    View mContentBG;
    @BindView(R.id.empty_layout)
    View mEmptyView;
    @BindView(R.id.content_layout)
    View mContentLayout;

    BooksPresenter bookPresenter;
    ProgressDialog progressDialog;
    BookPageAdapter coverAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        int uid = 0;
        // The uid comes from the URI's last path segment, then its uid query parameter, or else
        // the uid extra. A result of 0 finishes the activity before the presenter or progress
        // dialog exist.
        if (uri != null) {
            uid = DensityUtil.parseInt(uri.getLastPathSegment());
            if (uid == 0) {
                uid = DensityUtil.parseInt(uri.getQueryParameter("uid"));
            }
        } else {
            uid = intent.getIntExtra("uid", 0);
        }
        if (uid == 0) {
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        bookPresenter = new BooksPresenter(uid, this, this);

        showLoading();
    }

    public static void start(Context context, int uid) {
        // A zero uid or a null context is only logged; nothing is launched.
        if (uid == 0 || context == null) {
            Logger.warn(TAG, "open:param error");
            return;
        }
        Intent intent = new Intent(context, BooksActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public void onContentChanged() {
        // Runs inside setContentView, so coverAdapter is ready before showLoading calls the
        // presenter.
        super.onContentChanged();
        CoverConfig config = new CoverConfig();
        mViewPager.setCoverConfig(config);
        coverAdapter = new BookPageAdapter(getSupportFragmentManager(), config);
        mViewPager.setAdapter(coverAdapter);
        coverAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }

            @Override
            public void onInvalidated() {
                updateIndicator();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fractional position blends between pages; halfway from page 1 to page 2 asks
                // for the color at 1.5.
                int color = coverAdapter.getColorAt(position + positionOffset);
                mContentBG.setBackgroundColor(color);
            }

            @Override
            public void onPageSelected(int position) {

                // Marks only the dot whose index equals the new page; with no dots the loop does
                // nothing.
                for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
                    mPageIndicator.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showLoading() {
        bookPresenter.loadBooks();
        progressDialog.show();

    }

    @Override
    public void onBooksLoaded(List<Book> books) {
        mContentLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        coverAdapter.setBooks(books);
        progressDialog.dismiss();
    }

    @Override
    public void onEmpty() {
        mContentLayout.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    private void updateIndicator() {
        // Dots are rebuilt from scratch on each data change; one page or none shows no dots.
        mPageIndicator.removeAllViews();
        int count = coverAdapter.getCount();
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Passing the indicator as parent attaches each inflated dot to it.
            View.inflate(this, R.layout.view_page_dot_indicator, mPageIndicator);
        }

        mPageIndicator.getChildAt(mViewPager.getCurrentItem()).setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate can finish before creating the presenter, hence the null check.
        if (bookPresenter != null) {
            bookPresenter.detach();
        }
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }
}

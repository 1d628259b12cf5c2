/*
 * Shows the messages for the book passed to `start` in a sticky-header list, with pull-to-refresh
 * and load-more. `ShareMessageListRequest` is the paging loader. `refresh` answers through
 * `onRefresh2` or `onRefreshError`, which replace the list, and `loadNextPage` answers through
 * `onLoadMore` or `onLoadMoreError`, which append to it. After each page, `updateLoadingStatus`
 * compares the page size with the loader's page size to decide whether more pages can be loaded.
 * The loader is cancelled when the activity is destroyed.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.myevents.adapter.ShareMessageAdapter;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.myevents.sharebook.request.ShareMessageListRequest;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ShareMessageActivity extends ButterKnifeActivity implements SwipeRefreshLayout.OnRefreshListener, PagedListLoader.PageCallback<ShareMessageModel>,
        PagedListLoader.NextPageCallback<ShareMessageModel>, SwipeRefreshView.OnLoadListener {

    @BindView(R.id.header_list_view)
    StickyListHeadersListView mListView;
    @BindView(R.id.swipe_refresh_view)
    SwipeRefreshView mSwipeRefreshView;

    public static void start(Activity activity, Book book) {
        Intent intent = new Intent(activity, ShareMessageActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    private ShareMessageAdapter adapter;
    private List<ShareMessageModel> messages;
    private ShareMessageListRequest loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_message);

        showLoading();
    }

    private void showLoading() {
        // Setup runs from `onCreate` after `setContentView`, because it uses the bound views and
        // the book extra.
        Book book = getIntent().getParcelableExtra("book");
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setLoadingEnabled(true);
        messages = new ArrayList<>();
        adapter = new ShareMessageAdapter(this, messages);
        // On API 26 and above, the list and all its descendants are excluded from autofill.
        if (Build.VERSION.SDK_INT >= 26) {
            mListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        mListView.setAdapter(adapter);
        mSwipeRefreshView.setRefreshing(true);
        // The loader is built with the book's id and the value 1, then an initial refresh is
        // started with the spinner already showing.
        loader = new ShareMessageListRequest(book.getBookId(), 1);
        loader.refresh(this);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the start; `onRefresh2` replaces the current rows.
        loader.refresh(this);
    }

    @Override
    public void onLoadMore() {
        // The load-more gesture requests the next page; `onLoadMore(List)` appends it.
        loader.loadNextPage(this);
    }

    @Override
    public void onRefresh2(List<ShareMessageModel> data) {
        mSwipeRefreshView.setRefreshing(false);
        // A null refresh result keeps the existing rows, sets loading status 2 and turns load-more
        // off.
        if (data == null) {
            mSwipeRefreshView.setLoadingStatus(2);
            mSwipeRefreshView.setLoadingEnabled(false);
        } else {
            messages.clear();
            messages.addAll(data);
            adapter.notifyDataSetChanged();
            updateLoadingStatus(data);
        }

    }

    private void updateLoadingStatus(List<ShareMessageModel> data) {
        int size = data.size();
        int pageSize = loader.getPageSize();
        // A full page means more may follow. For example, with a page size of 20, a page of 20
        // sets status 2 and keeps load-more on, while a page of 7 sets status 1 and turns it off.
        boolean loadable = size >= pageSize;
        mSwipeRefreshView.setLoadingStatus(loadable ? 2 : 1);
        mSwipeRefreshView.setLoadingEnabled(loadable);
    }

    @Override
    public void onRefreshError(String msg, int status) {
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoadMore(List<ShareMessageModel> data) {
        // A null page sets status -1 and leaves the rows as they are. A non-empty page is appended
        // before the status is recomputed from that page's size alone.
        if (data == null) {
            mSwipeRefreshView.setLoadingStatus(-1);
        } else {
            messages.addAll(data);
            adapter.notifyDataSetChanged();
            mSwipeRefreshView.setLoading(false);
            updateLoadingStatus(data);
        }
    }

    @Override
    public void onLoadMoreError(String msg, int status) {
        // A failed next-page load only sets status -1; the loaded rows stay.
        mSwipeRefreshView.setLoadingStatus(-1);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding request and drops the loader reference.
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }
}

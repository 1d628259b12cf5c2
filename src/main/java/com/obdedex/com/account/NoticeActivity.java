/*
 * Shows a paged, pull-to-refresh list of notices that a NoticeListMission fetches and a
 * NoticeAdapter renders. The first load runs either through the login dialog helper or directly
 * through enqueueTask. After that, pull-to-refresh calls reload and the adapter's load-more
 * trigger calls loadMore. The mission answers through the four callbacks, which update the adapter
 * and use the page size to decide whether more pages exist; tapping a row hands the notice to
 * NoticeUtil.handleNotice.
 */
package com.obdedex.com.account;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.adapter.NoticeAdapter;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.noticecenter.mission.NoticeListMission;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import java.util.List;

public class NoticeActivity extends ExceptionActivity implements ListMission.ListLoadCallback<NoticeModel>, ListMission.LoadMoreCallback<NoticeModel>, BaseRecyclerAdapter.OnItemClickListener<NoticeModel> {

    private NoticeAdapter mAdapter;
    private NoticeListMission mMission;
    private XSwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_notice);
        mMission = new NoticeListMission();
        RecyclerView listView = (RecyclerView) findViewById(R.id.recyclerView);
        listView.setLayoutManager(new MyLinearLayoutManager(null,LinearLayoutManager.VERTICAL,false));
        mAdapter = new NoticeAdapter(this);
        listView.setAdapter(mAdapter);
        // The empty-notice layout is inflated with the RecyclerView as parent but not attached,
        // then given to the adapter as its footer, which is enabled below.
        mAdapter.setFooterView(LayoutInflater.from(this).inflate(R.layout.view_notice_empty, listView, false));
        // Page size drives paging: the adapter gets it as the minimum item count for load-more,
        // and half of it, rounded down, as the preload offset, so a page size of 15 would give an
        // offset of 7.
        mAdapter.setMinItemsForLoadMore(mMission.getPageSize());
        mAdapter.setPreloadOffset(mMission.getPageSize()/2);
        mAdapter.setFooterEnabled(true);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(BaseRecyclerAdapter adapter) {
                loadMore();
            }
        });
        mRefreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                reload();
            }
        });
        // Divider decoration: getItemOffsets reserves one pixel under every row, and onDraw paints
        // a line at each child's bottom from the left padding to the width minus the right
        // padding.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private final Paint mPaint = new Paint();
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                mPaint.setColor(ResourcesCompat.getColor(getResources(),R.color.lineColor,null));
                int count = parent.getChildCount();
                int w = parent.getWidth();
                int paddingLeft = parent.getPaddingLeft();
                int paddingRight = parent.getPaddingRight();
                int stopX = w - paddingRight;
                int startX = paddingLeft;

                for (int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    int bottom = child.getBottom();
                    c.drawLine(startX, bottom, stopX, bottom, mPaint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 1;
            }
        });

        // Start-up load: shows the refresh spinner first, since reload itself does not, then asks
        // the mission for the first page.
        Runnable loadData = new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                reload();
            }
        };
        // The helper returns a dialog or null. With a dialog, cancelling it closes this screen;
        // with null, the load is queued right away through enqueueTask.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, loadData);
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            enqueueTask(loadData);
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the mission when the screen is torn down; any callback that still arrives is
        // dropped by the isDestroyed checks below.
        if (mMission != null) {
            mMission.cancel();
        }
        super.onDestroy();
    }

    protected void reload() {
        mMission.loadData(this);
    }

    protected void loadMore() {
        mMission.loadMore(this);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onDataLoaded(List<NoticeModel> data) {
        if (isDestroyed()) {
            return;
        }
        mRefreshLayout.setRefreshing(false);
        // A fresh load replaces the whole list, while onMoreDataLoaded appends to it.
        mAdapter.setData(data);
        // A short page marks the end: with a page size of 20, a page of 12 items sets
        // no-more-data, while exactly 20 leaves load-more on even if the next page turns out
        // empty.
        mAdapter.setNoMoreData(data.size() < mMission.getPageSize());
    }

    @Override
    public void onLoadError(String msg, int code) {
        if (isDestroyed()) {
            return;
        }
        // On failure the spinner stops and the current list stays as it was; only a toast shows
        // the message.
        mRefreshLayout.setRefreshing(false);
        ToastUtil.show(this, msg);
    }

    @Override
    public void onMoreDataLoaded(List<NoticeModel> data) {
        if (isDestroyed()) {
            return;
        }
        mAdapter.appendData(data);
        mAdapter.setNoMoreData(data.size() < mMission.getPageSize());
    }

    @Override
    public void onLoadMoreError(String msg, int code) {
        if (isDestroyed()) {
            return;
        }
        ToastUtil.show(this, msg);
    }

    @Override
    public void onItemClick2(NoticeModel model, int position) {
        NoticeUtil.handleNotice(this, model);
    }
}

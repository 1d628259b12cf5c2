/*
 * Shows the logged-in user's shared-book notices in a list with pull-to-refresh and paging.
 * Start-up waits on LoginDialog: once a user is logged in, a runnable shows the progress dialog,
 * asks ShareNoticeLoader for notices and registers for connectivity changes, and cancelling the
 * login closes the screen. Results reach the list through a ListStateController, which also
 * switches the empty and no-network views, and its overrides close the progress dialog when a
 * refresh succeeds or fails. Pull-down refreshes, reaching the end loads the next page, and
 * tapping a row passes the message's type, uid and book id to ShareNoticeNavigator.
 */
package com.obdedex.com.noticecenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.noticecenter.loader.ShareNoticeLoader;
import com.obdedex.com.noticecenter.push.ShareNoticeNavigator;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.NetworkUtils;

import java.util.List;

/**
 * 共享书消息
 */

public class ShareBookNoticeActivity extends ButterKnifeActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, NetworkReceiver.NetworkListener,
        SwipeRefreshView.OnLoadListener {

    /**
     * Created at the end of showLoading and used for both refresh and load-more; every result goes
     * to listCallback.
     */
    private ShareNoticeLoader shareNoticeLoader;

    @BindView( R.id.list_view)
    ListView mListView;

    @BindView( R.id.swiperefresh_view)
    SwipeRefreshView mSwipeRefreshView;

    @BindView( R.id.no_network_view)
    View mNoNetworkView;

    @BindView( R.id.share_book_empty_view)
    View mEmptyView;

    /**
     * Receives loader results for the adapter and chooses between the list, empty and no-network
     * views; built once in showLoading.
     */
    private ListStateController<ShareMessageModel> listCallback;

    private ShareBookNoticeAdapter adapter;
    private ProgressDialog loadingDialog;

    /**
     * Assigned only when the login runnable runs, so it stays null if the user never logs in;
     * onDestroy checks for that.
     */
    private NetworkReceiver networkMonitor;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        Intent it = new Intent(activity, ShareBookNoticeActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_book_notice);
        showLoading();
    }

    /**
     * Despite its name, this sets up the whole screen: the login-gated start-up task, the list
     * listeners, the adapter, retry handling and the loader.
     */
    private void showLoading() {
        loadingDialog = new ProgressDialog(this);
        // The task reads shareNoticeLoader and listCallback, which are assigned further down this
        // method, so it relies on running only after this method has returned.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
                loadNotices();
                networkMonitor = NetworkReceiver.register(ShareBookNoticeActivity.this, ShareBookNoticeActivity.this);
            }
        };

        // A non-null dialog means the user must log in first; the runnable is handed to it, and
        // cancelling the dialog finishes the activity. A null result is treated as already logged
        // in, and the task is queued directly.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, runnable);
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            enqueueTask(runnable);
        }

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setLoadingEnabled(true);
        adapter = new ShareBookNoticeAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network view retries if a connection is back; otherwise it opens
                // the system wireless settings.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // 有网络
                    showLoadingAndRefresh();
                } else {
                    // 没有网络
                    Intent it;
                    // API levels 11 and above use the public settings action; level 10 and below
                    // name the settings component directly.
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        it = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        it = new Intent();
                        it.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    }
                    startActivity(it);
                }
            }
        });

        // Each override lets the base class update the list first, then closes the progress
        // dialog, whether the page arrived or the request failed.
        listCallback = new ListStateController<ShareMessageModel>(mSwipeRefreshView, adapter, mEmptyView, mNoNetworkView){
            @Override
            public void onRefreshError(String errMsg, int code) {
                super.onRefreshError(errMsg, code);
                dismissLoading();
            }

            @Override
            public void onRefresh2(List<ShareMessageModel> result) {
                super.onRefresh2(result);
                dismissLoading();
            }
        };

        shareNoticeLoader = new ShareNoticeLoader();

    }



    @Override
    public void onConnectivityChanged(boolean isConnected, boolean isWiFi) {
        // Reloads only while the list has no rows; a list already showing 3 notices is left
        // untouched when the network changes.
        if (adapter != null && adapter.getCount() == 0) {
            showLoadingAndRefresh();
        }
    }

    @Override
    public void onRefresh() {
        loadNotices();
    }

    @Override
    public void onLoadMore() {
        loadMoreNotices();
    }

    private void showLoadingAndRefresh() {
        loadingDialog.show();
        loadNotices();
    }

    private void loadNotices() {
        // Does nothing while no user is logged in; otherwise the loader refreshes and reports to
        // listCallback.
        if (!ApiManager.getUserSession().isLoggedIn()) return;
        shareNoticeLoader.refresh(listCallback);
    }

    private void loadMoreNotices() {
        if (!ApiManager.getUserSession().isLoggedIn()) return;
        shareNoticeLoader.loadNextPage(listCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the adapter's rows, such as -1 or a position equal to
        // getCount().
        if (position >= 0 && position < adapter.getCount()) {
            ShareMessageModel message = adapter.getItem(position);
            ShareNoticeNavigator.navigate(this, message.getType(), message.getUid(),message.getBookId());
        }
    }

    private void dismissLoading() {
        // The isShowing check leaves alone a dialog that was never shown or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @OnClick({ R.id.iv_back})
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
        // networkMonitor is null when the login step never completed, leaving nothing to
        // unregister.
        if (networkMonitor != null) {
            networkMonitor.unregister(this);
        }
    }
}

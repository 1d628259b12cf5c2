/*
 * Shows a paged list of new-friend entries fetched with RequestListRequest, whose results come
 * back through onSuccess and onError. showLoading resets to page 0 and marks the next result as a
 * first page. The load-more listener clears that mark and asks for the following page. onSuccess
 * reads the mark to either build a new adapter or append to the current one. A reload from page 0
 * runs on create, on a new intent, on pull-to-refresh, and when a WebMessage named "friend_change"
 * arrives on the default EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.obdedex.com.friend.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.friend.adapter.NewFriendAdapter;
import com.obdedex.com.friend.api.RequestListRequest;
import com.obdedex.com.friend.model.NewAddFriend;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.web.WebHelper;
import com.obdedex.com.web.WebMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 新的朋友界面
 */
public class NewAddFriendActivity extends ButterKnifeActivity implements
        View.OnClickListener, BaseLoader.ResultCallback<List<NewAddFriend>> {
    @BindView(R.id.list_add_new_friend)
    ListView listAddNewFriend;
    private NewFriendAdapter adapter;
    /**
     * True while the pending result belongs to page 0; onSuccess uses it to choose between
     * rebuilding the adapter and extending it.
     */
    boolean isFirstPage = true;
    /**
     * Last page number requested; load-more increments it before sending, so after the first load
     * the next request asks for page 1.
     */
    int page = 0;
    String keyword;
    /**
     * Replaced with a new request for every load, so each request carries only its own page
     * number.
     */
    private RequestListRequest friendLoader;
    private ProgressDialog loadingDialog;
    RelativeLayout layoutNoResult;
    SwipeRefreshView refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_friend);
        initViews();
        // Registering here also starts the first page-0 load through showLoading; initViews has to
        // run first because showLoading uses the dialog and loader it creates.
        registerEventBus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new delivery of the intent reloads from page 0, replacing the rows already loaded
        // once the result arrives.
        showLoading();
    }

    private void registerEventBus() {
        showLoading();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        refreshLayout = (SwipeRefreshView) findViewById(R.id.refreshLayout);
        friendLoader = new RequestListRequest();
        layoutNoResult = (RelativeLayout) findViewById(R.id.layout_no_result);

        listAddNewFriend
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An entry holds both uid and touid, and the page opened is for whichever
                        // side is not the signed-in user. Example: with session uid 7, an entry
                        // with uid 7 and touid 12 opens trends/12, and an entry with uid 12 also
                        // opens trends/12.
                        if (adapter.getFriend(position).getUid() != ApiManager.getUserSession().getUid()) {
                            StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_newfriends");
                            WebHelper.openWebView(NewAddFriendActivity.this,"","trends/%s",adapter.getFriend(position).getUid()+"");
                        } else {
                            StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_newfriends");
                            WebHelper.openWebView(NewAddFriendActivity.this,"","trends/%s",adapter.getFriend(position).getTouid()+"");
                        }
                    }
                });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoading();
            }
        });
        refreshLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Clearing the mark makes onSuccess append the rows of this page instead of
                // replacing the list.
                isFirstPage = false;
                friendLoader = new RequestListRequest();
                friendLoader.setPageNum(++page);
                friendLoader.load(NewAddFriendActivity.this);
            }
        });
        // Posted on the default bus during view setup; this class has no subscriber method for
        // FriendChangeEvent, so the post does not reach its own handler.
        EventBus.getDefault().post(new FriendChangeEvent());
    }


    @Override
    public void onClick(View v) {

    }


    public void onBackButtonClicked(View view) {
        finish();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, NewAddFriendActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onSuccess(List<NewAddFriend> beans) {
        // Both the pull and load-more indicators stop and the dialog closes for every result,
        // including a null list.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        loadingDialog.dismiss();
        layoutNoResult.setVisibility(View.GONE);
        if (beans != null) {
            if (beans.size() > 0) {
                // A first page replaces the adapter outright, dropping rows from earlier pages.
                if (isFirstPage) {
                    adapter = new NewFriendAdapter(beans, this);
                    if (listAddNewFriend != null)
                        listAddNewFriend.setAdapter(adapter);
                } else {
                    adapter.addFriends(beans);
                }
            } else {
                // An empty page after page 0 only ends paging; the no-result panel shows only when
                // page 0 itself is empty, while setLoadingStatus(1) is sent for any empty page.
                if (isFirstPage) {
                    layoutNoResult.setVisibility(View.VISIBLE);
                }
                refreshLayout.setLoadingStatus(1);
            }
        }
    }

    /**
     * Starts a fresh load from page 0 with the dialog shown; it is reached from onCreate,
     * onNewIntent, pull-to-refresh and the friend_change message.
     */
    public void showLoading() {
        isFirstPage = true;
        page = 0;
        friendLoader = new RequestListRequest();
        friendLoader.setPageNum(page);
        loadingDialog.show();
        friendLoader.load(this);
    }

    /**
     * Leaves the adapter, page and first-page mark untouched, so rows already shown remain.
     */
    @Override
    public void onError(int errorCode, String msg) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        loadingDialog.dismiss();
        ToastUtil.showToast(null, getString(R.string.text_load_fail));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops friend_change messages from reaching the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onJsNativeMsg(WebMessage msg) {
        if ("friend_change".equals(msg.name)) {
            // The reload is passed to enqueueTask instead of calling showLoading inside the
            // subscriber, and the same Runnable is reused for every message.
            enqueueTask(refreshRunnable);
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    public class FriendChangeEvent {
    }

}

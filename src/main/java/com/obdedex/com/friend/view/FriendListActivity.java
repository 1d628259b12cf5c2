/*
 * Shows the user's friends and the entry points for finding more. onCreate builds the views,
 * registers with EventBus and shows LoginDialog. Loading starts in the dialog's success Runnable,
 * or at once when no dialog is returned, and cancelling the dialog finishes the activity.
 * showLoading refreshes the user and starts an uncached FriendListRequest; onSuccess fills either
 * the list or the empty layout plus the new-friend counters, and onError falls back to the empty
 * layout. A FriendChangeEvent hides the list's red point.
 */
package com.obdedex.com.friend.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.friend.adapter.AddFriendAdapter;
import com.obdedex.com.friend.api.FriendListRequest;
import com.obdedex.com.friend.model.FriendModel;
import com.obdedex.com.friend.model.Friends;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.test.TestActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.web.WebHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 朋友列表
 */
public class FriendListActivity extends BaseActivity2 implements View.OnClickListener,
        BaseLoader.ResultCallback<Friends>, UMShareListener {
    private static final String TAG = "FriendListActivity";

    /**
     * Lives in the list footer and is set in onSuccess, for example 3 friends gives "3" followed
     * by the text_number_friend string.
     */
    TextView textFriendNumber;

    ImageView imageAddFriend;
    /**
     * 列表
     */
    ListView listFriend;
    ProgressDialog progressDialog;
    RelativeLayout layoutNewAdd;

    /**
     * New-friend count shown when the list has friends; hidden by onMessage.
     */
    TextView textRedPoint;

    /**
     * New-friend count shown in the empty state; cleared when the new-friend row is tapped.
     */
    TextView textNoResultRedPoint;

    LinearLayout layoutSearchFriend;
    LinearLayout layoutWeixin;
    LinearLayout layoutSina;
    LinearLayout layoutQq;

    LinearLayout layoutAddress;

    LinearLayout layoutEmpty;

    /**
     * Created in showLoading and null before it runs, which is why onResume and onDestroy check
     * it.
     */
    private FriendListRequest friendPresenter;
    /**
     * Set only when onSuccess gets a non-empty list.
     */
    private AddFriendAdapter friendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        initViews();
        // Needed for onMessage to receive FriendChangeEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {//登陆成功回调
                showLoading();
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FriendListActivity.this.finish();
                }
            });
        } else {
            // With no dialog returned, the load starts straight away.
            showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a request exists, each resume adds this activity to it again as a callback.
        if (friendPresenter != null) {
            friendPresenter.addCallback(this);
        }
    }

    private void showLoading() {
        ApiManager.getUserSession().refreshUser();
        friendPresenter = new FriendListRequest();
        // Caching is turned off for this request before the first load.
        friendPresenter.setCacheEnabled(false);
        requestFriends();
    }

    private void requestFriends() {
        // Shown before the request starts; onSuccess and onError both dismiss it.
        progressDialog.show();
        friendPresenter.load(this);
    }

    private void initViews() {
        // Created first because requestFriends shows it.
        progressDialog = new ProgressDialog(this);
        textRedPoint = (TextView) findViewById(R.id.text_red_point);
        listFriend = (ListView) findViewById(R.id.list_friend);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        textFriendNumber = (TextView) findViewById(R.id.text_friend_number);
        imageAddFriend = (ImageView) findViewById(R.id.image_add_friend);
        LinearLayout layoutNumber = (LinearLayout) findViewById(R.id.layout_number);
        imageAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindFriendActivty.launch(FriendListActivity.this);
            }
        });
        initHeaderViews();

        listFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null friend ends the click without opening a page.
                FriendModel friend = friendAdapter.getFriend(position);
                if (friend == null) {
                    return;
                }
                // 点击好友跳转到他的主页
                WebHelper.openWebView(FriendListActivity.this,
                        "", "trends/%s", "" + friend.getUid());
            }
        });

        // Moves the count layout out of its layout parent and into the list as a footer. A view
        // may have only one parent, so it is removed first, and ListView children need
        // AbsListView.LayoutParams.
        ViewGroup parent = (ViewGroup) layoutNumber.getParent();
        parent.removeView(layoutNumber);
        layoutNumber.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listFriend.addFooterView(layoutNumber);
    }

    /**
     * Binds the header rows to onClick and looks up the empty-state red point.
     */
    private void initHeaderViews() {
        layoutNewAdd = (RelativeLayout) findViewById(R.id.layout_new_add);
        layoutNewAdd.setOnClickListener(this);

        layoutSearchFriend = (LinearLayout) findViewById(R.id.layout_search_friend);
        layoutSearchFriend.setOnClickListener(this);

        layoutWeixin = (LinearLayout) findViewById(R.id.layout_weixin);
        layoutWeixin.setOnClickListener(this);

        layoutQq = (LinearLayout) findViewById(R.id.layout_qq);
        layoutQq.setOnClickListener(this);

        layoutSina = (LinearLayout) findViewById(R.id.layout_sina);
        layoutSina.setOnClickListener(this);

        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        layoutAddress.setOnClickListener(this);

        textNoResultRedPoint = (TextView) findViewById(R.id.text_no_result_red_point);
    }

    /**
     * 添加好友
     */
    public void newAddFriendClicked(View view) {

        NewAddFriendActivity.start(FriendListActivity.this);
    }

    /**
     * Accepts only a TestActivity as the starting context.
     */
    public static void launch(TestActivity context) {
        Intent intent = new Intent(context, FriendListActivity.class);
        context.startActivity(intent);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before the EventBus registration is dropped.
        if (friendPresenter != null) {
            friendPresenter.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(Friends result) {

        progressDialog.dismiss();
        // A null result only closes the dialog.
        if (result != null) {
            // With no friends, the empty layout is shown and no adapter is set. A positive
            // new-friend count, for example 2, shows "2" in the empty-state red point.
            if (result.getList().size() == 0) {
                // 无好友显示
                layoutEmpty.setVisibility(View.VISIBLE);
                if (result.getNewFriend() > 0) {
                    textNoResultRedPoint.setVisibility(View.VISIBLE);
                    textNoResultRedPoint.setText(result.getNewFriend() + "");
                }
            } else {
                // 隐藏无好友，的显示
                layoutEmpty.setVisibility(View.GONE);
                textFriendNumber.setText(result.getList().size() + getString(R.string.text_number_friend));
                friendAdapter = new AddFriendAdapter(result.getList(), this);
                listFriend.setAdapter(friendAdapter);
            // A count of 0 or less leaves textRedPoint as it was.
            if (result.getNewFriend() > 0) {

                textRedPoint.setText(result.getNewFriend() + "");
                textRedPoint.setVisibility(View.VISIBLE);
            }
            }
        }
    }

    @Override
    public void onError(int status, String msg) {
        // 错误提示
        progressDialog.dismiss();
        // Shows the server message first, then the fixed load-error text, with the empty layout
        // between them.
        ToastUtil.show(null, msg,0);
        // 显示无好友
        layoutEmpty.setVisibility(View.VISIBLE);
        ToastUtil.show(null, R.string.text_friend_load_error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 新的朋友
             */
            case R.id.layout_new_add:
                // 隐藏红色数字
                textNoResultRedPoint.setVisibility(View.GONE);
                textNoResultRedPoint.setText("0");
                NewAddFriendActivity.start(this);
                break;

            /**
             * 搜索朋友
             */
            case R.id.layout_search_friend:
                StatUtil.trackEvent(null, "EVENT_ACTIVE_FINDFRIENDS_SEARCH");
                SearchFriendsActivity.start(this);
                break;

            /**
             * 微信查找好友
             */
            case R.id.layout_weixin:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_WEIXIN");

                // Unlike the find-friend screen, this uses the text_share_weixin_des title; the
                // link is again the current user's page.
                ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent();
                shareContent.title= getString(R.string.text_share_weixin_des);
                shareContent.text=getString(R.string.text_for_your_life);
                shareContent.platform= SHARE_MEDIA.WEIXIN;
                shareContent.linkUrl= ApiManager.getUserSession().getUser().getUserPage();
                ShareUtil.shareContent(this,shareContent,this);
                break;

            /**
             * QQ查找好友
             */

            case R.id.layout_qq:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_QQ");
                // This reuses the shareContent variable declared in the WeChat case, since the
                // switch body is a single scope, and assigns it fresh before use.
                shareContent = new ShareUtil.ShareContent();
                shareContent.title= getString(R.string.text_share_weixin_des);
                shareContent.text=getString(R.string.text_for_your_life);
                shareContent.platform= SHARE_MEDIA.QQ;
                shareContent.linkUrl= ApiManager.getUserSession().getUser().getUserPage();
                ShareUtil.shareContent(this,shareContent,this);
                break;

            /**
             * 我的通讯录
             */
            case R.id.layout_address:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_CONTACTLIST");
                AddressBookListActivity.launch(FriendListActivity.this);
                break;

            /**
             * 微博好友
             */
            case R.id.layout_sina:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_WEIBO");
                WeiboFindFriendActivity.start(this);
                break;
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        Log.i(TAG, "onStart: ");
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Log.i(TAG, "onResult: ");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Log.i(TAG, "onError: ");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.i(TAG, "onCancel: ");
    }

    @Subscribe
    public void onMessage(NewAddFriendActivity.FriendChangeEvent event) {
        textRedPoint.setVisibility(View.INVISIBLE);
    }
}

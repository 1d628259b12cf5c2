/*
 * Friend-finding hub with five rows: the contacts list, WeChat and QQ sharing, Weibo friends and
 * nickname search. onCreate shows LoginDialog and finishes the activity if that dialog is
 * cancelled. It sets the layout, asks for READ_CONTACTS on the first visit only (tracked by a
 * boolean preference), and refreshes the user when the session is logged in. onClick logs a stat
 * event for the tapped row, then either opens another screen or shares the user's page through
 * ShareUtil. This class receives the share callbacks, which only log.
 */
package com.obdedex.com.friend.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 发现朋友
 */
public class FindFriendActivty extends BaseActivity2 implements View.OnClickListener, UMShareListener {
    private LinearLayout layoutAddress;
    private LinearLayout layoutQq;
    private LinearLayout layoutWeixin;
    private LinearLayout layoutWeibo;
    private LinearLayout layoutSearchFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The success Runnable is empty. When showLoginDialog returns a dialog, cancelling that
        // dialog finishes this activity; when it returns null, nothing extra is wired.
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FindFriendActivty.this.finish();
                }
            });
        }
        // Must come before initViews, which looks up the rows with findViewById.
        setContentView(R.layout.activity_find_friend);
        // Only binds the rows and sets their click listeners.
        initViews();

        // 仅首次进入时申请通讯录权限
        if (!PrefsUtil.getBooleanPref(this, "key_activity_find_friends_visited", false)) {
            // The flag is written before asking, so the prompt is not repeated on later visits
            // whatever the user answers. Both callbacks are empty; AddressBookListActivity asks
            // for the permission again on its own.
            PrefsUtil.putBooleanPref(this, "key_activity_find_friends_visited", true);
            PermissionManager.getInstance().request(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, new PermissionRequester() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied(String permission) {

                        }
                    });
        }

        // 已登录时刷新个人信息
        if (ApiManager.getUserSession().isLoggedIn()) {
            ApiManager.getUserSession().refreshUser();
        }
    }


    private void initViews() {


        layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        layoutAddress.setOnClickListener(this);

        layoutQq = (LinearLayout) findViewById(R.id.layout_qq);
        layoutQq.setOnClickListener(this);

        layoutWeixin = (LinearLayout) findViewById(R.id.layout_weixin);
        layoutWeixin.setOnClickListener(this);

        layoutWeibo = (LinearLayout) findViewById(R.id.layout_weibo);
        layoutWeibo.setOnClickListener(this);


        layoutSearchFriend = (LinearLayout) findViewById(R.id.layout_search_friend);
        layoutSearchFriend.setOnClickListener(this);
    }

    /**
     * Accepts only a FriendListActivity as the starting context; the intent carries no extras.
     */
    public static void launch(FriendListActivity activity) {
        Intent intent = new Intent(activity, FindFriendActivty.class);
        activity.startActivity(intent);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares the current user's page with the record-life title and the for-your-life
            // text. getUser() is dereferenced here, so a user object must exist by the time this
            // row is tapped.
            case R.id.layout_weixin:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_WEIXIN");
                ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent();
                shareContent.title= getString(R.string.text_record_life);
                shareContent.text=getString(R.string.text_for_your_life);
                shareContent.platform=SHARE_MEDIA.WEIXIN;
                shareContent.linkUrl=ApiManager.getUserSession().getUser().getUserPage();
                ShareUtil.shareContent(this,shareContent,this);



                break;
            // Same content as the WeChat case, but sent to QQ.
            case R.id.layout_qq:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_QQ");
                ShareUtil.ShareContent shareContent2 = new ShareUtil.ShareContent();
                shareContent2.title= getString(R.string.text_record_life);
                shareContent2.text=getString(R.string.text_for_your_life);
                shareContent2.platform= SHARE_MEDIA.QQ;
                shareContent2.linkUrl=ApiManager.getUserSession().getUser().getUserPage();
                ShareUtil.shareContent(this,shareContent2,this);
                break;
            case R.id.layout_search_friend:
                StatUtil.trackEvent(null, "EVENT_ACTIVE_FINDFRIENDS_SEARCH");
                SearchFriendsActivity.start(this);
                break;
            // Opens the contacts screen, which handles READ_CONTACTS itself.
            case R.id.layout_address:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_CONTACTLIST");
                AddressBookListActivity.launch(this);
                break;
            case R.id.layout_weibo:
                StatUtil.trackEvent(null, "EVENT_CLICK_FINDFRIENDS_WEIBO");
                WeiboFindFriendActivity.start(this);
                break;
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        Log.i("BaseActivity", "onStart: ");
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Log.i("BaseActivity", "onResult: ");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Log.i("BaseActivity", "onError: ");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.i("BaseActivity", "onCancel: ");
    }
}

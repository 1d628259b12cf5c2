/*
 * Loads the user's Weibo users, uploads them, and lists the AddressFriendList that comes back so
 * friends can be added. onCreate registers on the default EventBus and runs showLoading, which
 * sets the title, dialog and search entry, and then loadWeiboFriends, which shows the dialog and
 * starts a WeiBoFansLoader. onLoaded uploads the users with UploadContactList type 1. onSuccess
 * keeps the returned list for the search screen and shows it through an adapter whose invite
 * callback opens AddFriendFragment. A Status event with ret 0 or 1 uploads the kept users again to
 * refresh the result.
 */
package com.obdedex.com.friend.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.friend.adapter.AddressFriendAdapter;
import com.obdedex.com.friend.api.UploadContactList;
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.friend.model.Status;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.WeiBoFansLoader;
import com.obdedex.com.util.WeiBoUserList;
import com.obdedex.com.web.WebHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微博加入的好友
 */

public class WeiboFindFriendActivity extends BaseActivity2 implements
        BaseLoader.ResultCallback<AddressFriendList>,
        AddressFriendAdapter.OnInviteClickListener,
        WeiBoFansLoader.OnFansLoadedListener {

    @BindView(R.id.layout_search)
    LinearLayout layoutSearch;
    @BindView(R.id.list_address_friend)
    ListView listAddressFriend;
    @BindView(R.id.layout_no_address_friend)
    LinearLayout layoutNoAddressFriend;
    /**
     * Replaced for each upload so that each request carries the contact list it was given.
     */
    private UploadContactList friendLoader;
    private AddressFriendAdapter adapter;
    @BindView(R.id.text_title)
    TextView text_title;
    private WeiBoFansLoader fetcher;
    ProgressDialog loadingDialog;
    AddressFriendList addressFriendList;
    /**
     * Kept from onLoaded so a Status event can upload the same users again.
     */
    List<WeiBoUserList.WeiBoUser> weiboFans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Order matters: showLoading creates loadingDialog, which loadWeiboFriends shows
        // immediately.
        showLoading();
        loadWeiboFriends();
    }


    private void showLoading() {
        text_title.setText(R.string.text_weibo_friend);
        loadingDialog = new ProgressDialog(this);
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only after an upload result has arrived, and before that a tap does
                // nothing; the true flag tells the search screen to show the invite type.
                if (addressFriendList != null)
                    SearchWeiBoActivity.start(WeiboFindFriendActivity.this, addressFriendList, true);
            }
        });
    }

    private void loadWeiboFriends() {
        loadingDialog.show();
        fetcher = new WeiBoFansLoader(this, this);
        // Cancelling the dialog also cancels the Weibo fetch.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消获取微博关注的用户
                if (fetcher != null) {
                    fetcher.cancel();
                }

            }
        });
        listAddressFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with uid 0 open nothing; any other uid opens that user's trends page.
                if (adapter.getFriend(position).getUid() != 0) {
                    StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_weibo");
                    WebHelper.openWebView(WeiboFindFriendActivity.this,"","trends/%s",adapter.getFriend(position).getUid()+"");
                }
            }
        });
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, WeiboFindFriendActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onLoaded(List<WeiBoUserList.WeiBoUser> weiboList) {

        // A null list closes the screen without a message, an empty list closes it with a failure
        // toast, and only a non-empty list is uploaded.
        if (weiboList == null) {
            loadingDialog.dismiss();
            finish();
            return;
        }
        Log.i("getWeiBoFan","getWeiBoFan: "+weiboList.size());
        if (weiboList.size() > 0) {
            friendLoader = new UploadContactList();
            friendLoader.setType(1);
            friendLoader.setContacts(weiboList);
            friendLoader.load(this);
            // The dialog stays up here; onSuccess or onError dismisses it once the upload
            // finishes.
            weiboFans = weiboList;
        } else {
            loadingDialog.dismiss();
            ToastUtil.showToast(null, getString(R.string.text_get_weibo_data_fail));
            finish();
        }
    }

    @Override
    public void onSuccess(AddressFriendList beans) {
        addressFriendList = beans;
        // Each result replaces the adapter and the list kept for search, and the listener routes
        // invite taps to onAddFriendClicked.
        adapter = new AddressFriendAdapter(beans, this, true);
        adapter.setListener(this);
        listAddressFriend.setAdapter(adapter);
        loadingDialog.dismiss();
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Any list and adapter from an earlier success stay on screen.
        ToastUtil.showToast(null, getString(R.string.text_load_fail));
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The fetcher is dropped after super.onDestroy, and user cookies are then synced using the
        // application context.
        if (fetcher != null) {
            fetcher = null;
        }

        AppState.getInstance();
        WebHelper.syncUserCookies(AppState.getAppContext());
    }

    @Override
    public void onAddFriendClicked(AddressFriend friend) {
        StatUtil.trackEvent(null, "EVENT_ACTIVE_ADDFRIEND", "source", "add_from_weibo");
        // The tapped friend is passed to the fragment as the Parcelable "data", and the fragment
        // is shown through the activity's support fragment manager.
        AddFriendFragment addFriendFragment = new AddFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", friend);
        addFriendFragment.setArguments(bundle);
        addFriendFragment.show(getSupportFragmentManager(), " WeiboFindFriendActivity");
    }

    @Subscribe
    public void RefreshStaus(Status status) {

        // Only ret 0 or 1 triggers the refresh, and other values are ignored; the upload reuses
        // weiboFans as stored by onLoaded.
        if (status.getRet() == 0 || status.getRet() == 1) {
            loadingDialog.show();
            friendLoader = new UploadContactList();
            friendLoader.setType(1);
            friendLoader.setContacts(weiboFans);
            friendLoader.load(this);
        }
    }
}

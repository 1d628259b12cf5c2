/*
 * Lists the phone's contacts as matched by the server, with a way to invite them. onCreate asks
 * for READ_CONTACTS. Once it is granted, loadContacts reads every phone entry on an io thread and
 * hands the list on the main thread to UploadAddressBook, whose result fills the list adapter. A
 * Status event with ret 0 or 1 uploads the same stored list again. Tapping a row whose uid is
 * nonzero opens that user's trends page, and the invite button opens AddFriendFragment.
 */
package com.obdedex.com.friend.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.friend.adapter.AddressFriendAdapter;
import com.obdedex.com.friend.api.UploadAddressBook;
import com.obdedex.com.friend.model.Address;
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.friend.model.Status;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 通讯录
 */
public class AddressBookListActivity extends BaseActivity2 implements BaseLoader.ResultCallback<AddressFriendList>
        , AddressFriendAdapter.OnInviteClickListener {
    private static final String TAG = "AddressBookListActivity";
    @BindView(R.id.layout_no_address_friend)
    LinearLayout layoutNoAddressFriend;
    @BindView(R.id.list_address_friend)
    ListView listAddressFriend;
    /**
     * The progress dialog. loadContacts and RefreshStaus show it; onSuccess, onError or the
     * stream's onError dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced by a new instance on each upload, both from onNext and from RefreshStaus.
     */
    private UploadAddressBook addressPresenter;
    /**
     * Contacts read by loadContacts; RefreshStaus sends this same list again rather than rereading
     * the address book.
     */
    private List<Address> addressList;
    /**
     * Built in onSuccess from the server result; the row click reads friends from it by list
     * position.
     */
    private AddressFriendAdapter addressAdapter;
    /**
     * Null until the first onSuccess, so the search row does nothing before a result arrives.
     */
    AddressFriendList addressFriendList;
    @BindView(R.id.layout_search)
    LinearLayout layoutSearch;
    @BindView(R.id.text_title)
    TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_list);
        ButterKnife.bind(this);
        initViews();
        // Registered so RefreshStaus receives Status events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The answer comes back through onRequestPermissionsResult, which hands it to
        // PermissionManager.
        PermissionManager.getInstance().request(this,
                new String[]{Manifest.permission.READ_CONTACTS}, new PermissionRequester() {
                    @Override
                    public void onGranted() {
                        // From API 23 on, the permission is checked again before reading, and the
                        // settings dialog is shown if it is not held. Below 23 the contacts are
                        // read straight away.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (AddressBookListActivity.this.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                    == PackageManager.PERMISSION_GRANTED) {
                                loadContacts();
                            } else {
                                showLoading();
                            }
                        } else {
                            loadContacts();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        // On denial both the empty-state layout and the dialog pointing to app
                        // settings appear.
                        layoutNoAddressFriend.setVisibility(View.VISIBLE);
                        showLoading();
                    }
                });
    }

    /**
     * Shows no progress indicator. It builds a dialog whose message joins two strings, with a
     * neutral button that opens this app's settings page and a positive button that only closes
     * it.
     */
    private void showLoading() {

        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setMessage(getString(R.string.text_show_agree_address) + getString(R.string.text_visit_address));
        customDialog.setTitleText(getString(R.string.text_visit_address));
        customDialog.setNeutralButton(R.string.text_go_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtils.openAppSettings(AddressBookListActivity.this);
                customDialog.dismiss();
            }
        }).setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestResult(permissions, grantResults);
    }

    /**
     * Also creates progressDialog, which must exist before loadContacts or RefreshStaus call show
     * on it; onCreate runs this before the permission request.
     */
    private void initViews() {
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (addressFriendList != null) {
                    // Hands the whole server result to the search screen, with the flag false.
                    SearchWeiBoActivity.start(AddressBookListActivity.this,
                            AddressBookListActivity.this.addressFriendList, false);
                }

            }
        });
        progressDialog = new ProgressDialog(this);
    }


    /**
     * Shows the progress dialog, then queries on an io thread and continues on the main thread in
     * onNext. The row click listener is set here as well, so rows only react once contacts have
     * been read.
     */
    private void loadContacts() {

        progressDialog.show();

        Observable.create(new Observable.OnSubscribe<List<Address>>() {
            @Override
            public void call(Subscriber<? super List<Address>> subscriber) {
                DensityUtil.begin();
                // name and number of every phone entry in the address book
                List<Address> addresses = new ArrayList<>();
                // The projection has two columns, so getString(0) is the display name and
                // getString(1) the number. A contact with two numbers yields two Address entries,
                // and the order is left to the provider because no sort order is given.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, null);
                // A null cursor leaves the list empty, and onNext then shows the empty state.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        addresses.add(new Address(cursor.getString(0), cursor.getString(1)));
                    }
                    cursor.close();
                }
                DensityUtil.log("load contact list");
                subscriber.onNext(addresses);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Address>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the dialog is closed and nothing is uploaded.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<Address> addresses) {
                        addressList = addresses;
                        // An empty list shows the empty layout but is still uploaded below.
                        if (addresses.size() == 0) {
                            layoutNoAddressFriend.setVisibility(View.VISIBLE);
                        }
                        addressPresenter = new UploadAddressBook();
                        addressPresenter.setAddresses(addressList);
                        // Uploads them; the result comes back to onSuccess or onError.
                        addressPresenter.load(AddressBookListActivity.this);

                    }
                });
        // Rows exist only after onSuccess sets the adapter, so addressAdapter is set whenever
        // this fires.
        listAddressFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row whose uid is 0 ignores the tap. Any other row logs a stat event and opens
                // the trends/%s page with the uid passed as text.
                if (addressAdapter.getFriend(position).getUid() != 0) {
                    StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_contacts");
                    WebHelper.openWebView(AddressBookListActivity.this,
                            "", "trends/%s", "" + addressAdapter.getFriend(position).getUid());
                }
            }
        });
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    /**
     * Starts the screen with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AddressBookListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onSuccess(AddressFriendList result) {
        // The stored result feeds the search row. The adapter's listener is this activity, so
        // invite taps reach onAddFriendClicked. Each success builds a new adapter.
        this.addressFriendList = result;
        addressAdapter = new AddressFriendAdapter(result, this, false);
        addressAdapter.setListener(this);
        listAddressFriend.setAdapter(addressAdapter);
        progressDialog.dismiss();
        Log.i(TAG, "onLoadSuccess: " + result.toString());

    }

    @Override
    public void onError(int status, String msg) {
        Log.i(TAG, "onLoadError: ");
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the EventBus registration and the references to the presenter, contact list and
        // adapter.
        EventBus.getDefault().unregister(this);
        if (addressPresenter != null) {
            addressPresenter = null;
        }
        if (addressList != null) {
            addressList = null;
        }
        if (addressAdapter != null) {
            addressAdapter = null;
        }
    }

    @Override
    public void onAddFriendClicked(AddressFriend friend) {
        // 邀请
        StatUtil.trackEvent(null, "EVENT_ACTIVE_ADDFRIEND", "source", "add_from_contactlist");

        AddFriendFragment addressBookFriends = new AddFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", friend);
        addressBookFriends.setArguments(bundle);
        addressBookFriends.show(getSupportFragmentManager(), "AddressBookFriends");
    }

    @Subscribe
    public void RefreshStaus(Status status) {
        if (status.getRet() == 0 || status.getRet() == 1) {
            progressDialog.show();
            addressPresenter = new UploadAddressBook();
            addressPresenter.setAddresses(addressList);
            addressPresenter.load(this);
        }

    }

}

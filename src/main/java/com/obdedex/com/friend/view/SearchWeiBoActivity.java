/*
 * Filters, entirely on the device, an AddressFriendList handed over in the launching Intent; no
 * request is sent. start packs the list and an invite-display flag under the extras "data" and
 * "type", and showLoading reads them back, creates the dialog and installs the listeners. Pressing
 * Enter trims the text and runs filterFriends. filterFriends copies the invite and joined entries
 * whose names contain the keyword into a reused result list and shows it, or shows the no-result
 * panel when nothing matches.
 */
package com.obdedex.com.friend.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.friend.adapter.AddressFriendAdapter;
import com.obdedex.com.friend.model.AddressFriendList;

/**
 * 微博搜素界面
 */

public class SearchWeiBoActivity extends BaseActivity2 implements
        View.OnClickListener {


    @BindView(R.id.text_cancel)
    TextView textCancel;
    @BindView(R.id.image_clear)
    ImageView imageClear;
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.list_address_friend)
    ListView listAddressFriend;
    @BindView(R.id.layout_no_result)
    RelativeLayout layoutNoResult;

    private AddressFriendList allFriends;
    /**
     * Reused for every search; its two lists are cleared before each filter so matches do not pile
     * up across searches.
     */
    private AddressFriendList filteredFriends;
    private AddressFriendAdapter adapter;
    /**
     * Passed through unchanged to each adapter built from the results.
     */
    private boolean showInviteType;

    private ProgressDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wei_bo);
        // Binding must come before showLoading, which sets listeners on the bound views.
        ButterKnife.bind(this);
        showLoading();
    }

    /**
     * Runs once from onCreate and only reads the extras and installs listeners; no data loads
     * here.
     */
    private void showLoading() {

        filteredFriends = new AddressFriendList();
        loadingDialog = new ProgressDialog(this);

        allFriends = getIntent().getParcelableExtra("data");
        showInviteType = getIntent().getBooleanExtra("type", false);

        imageClear.setOnClickListener(this);
        textCancel.setOnClickListener(this);

        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers filtering, so one press filters once;
                // returning false leaves the key event to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    loadingDialog.show();
                    // Trimmed, so " Li " and "Li" match the same names; an empty keyword matches
                    // every name because String.contains("") is true.
                    String keyword = editSearch.getText().toString().trim();
                    filterFriends(allFriends, keyword);
                }
                return false;
            }
        });

        listAddressFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


    }

    private void filterFriends(AddressFriendList allFriends, String keyword) {
        layoutNoResult.setVisibility(View.GONE);

        if (filteredFriends.getInvite() != null) {
            filteredFriends.getInvite().clear();
        }
        if (filteredFriends.getJoined() != null) {
            filteredFriends.getJoined().clear();
        }
        // With no list in the intent, nothing is filtered or shown.
        if (allFriends != null) {

            for (int i = 0; i < allFriends.getInvite().size(); i++) {
                // Matching is a case-sensitive substring test on each name and keeps the source
                // order within each group.
                if (allFriends.getInvite().get(i).getName().contains(keyword)) {
                    filteredFriends.getInvite().add(allFriends.getInvite().get(i));
                }
            }
            for (int i = 0; i < allFriends.getJoined().size(); i++) {
                if (allFriends.getJoined().get(i).getName().contains(keyword)) {
                    filteredFriends.getJoined().add(allFriends.getJoined().get(i));
                }
            }
            // Example: two invite matches and zero joined give 2, so a new adapter shows both;
            // zero in both groups shows the no-result panel over an empty list.
            if (filteredFriends.getInvite().size() + filteredFriends.getJoined().size() > 0) {
                adapter = new AddressFriendAdapter(filteredFriends, this, showInviteType);
                listAddressFriend.setAdapter(adapter);
                loadingDialog.dismiss();
            } else {
                listAddressFriend.setAdapter(null);
                layoutNoResult.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The keys "data" and "type" must match the ones read in showLoading.
     */
    public static void start(Context context, AddressFriendList addressFriendList, boolean showInviteType) {
        Intent starter = new Intent(context, SearchWeiBoActivity.class);
        starter.putExtra("data", addressFriendList);
        starter.putExtra("type", showInviteType);
        context.startActivity(starter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_clear:
                editSearch.setText("");
                break;
            case R.id.text_cancel:
                finish();
                break;
        }
    }
}

/*
 * Searches users by keyword with SearchUserRequest and lists the result pages, using the same
 * first-page and append scheme as the new-friends list. Pressing Enter in the search box sends
 * page 0 with the loading dialog, pull-to-refresh sends page 0 again, and load-more sends the next
 * page. The refresh and load-more paths read the text box at that moment rather than the stored
 * keyword. onSuccess rebuilds the adapter for a first page and appends otherwise. Cancel and Back
 * finish the activity, and the clear icon empties the box without reloading.
 */
package com.obdedex.com.friend.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.friend.adapter.AddFriendAdapter;
import com.obdedex.com.friend.api.SearchUserRequest;
import com.obdedex.com.friend.model.SearchData;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.web.WebHelper;

/**
 * 搜素界面
 */

public class SearchFriendsActivity extends BaseActivity2 implements
        View.OnClickListener, BaseLoader.ResultCallback<SearchData> {

    TextView textCancel;
    ImageView imageClear;
    EditText editSearch;
    ListView listFindMori;
    RelativeLayout layoutNoResult;
    private SearchUserRequest searchLoader;
    private AddFriendAdapter adapter;
    String keyword;
    boolean isFirstPage = true;
    /**
     * Last page number requested; pull-to-refresh resets it to 0 and load-more pre-increments it.
     */
    int page = 0;
    private ProgressDialog loadingDialog;
    SwipeRefreshView refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        initViews();
    }

    /**
     * Only finds views and installs listeners, once from onCreate. Nothing loads until the user
     * submits a keyword.
     */
    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        textCancel = (TextView) findViewById(R.id.text_cancel);
        textCancel.setOnClickListener(this);
        imageClear = (ImageView) findViewById(R.id.image_clear);
        imageClear.setOnClickListener(this);
        editSearch = (EditText) findViewById(R.id.edit_search);
        listFindMori = (ListView) findViewById(R.id.list_find_mori);
        refreshLayout = (SwipeRefreshView) findViewById(R.id.refreshlayout);
        layoutNoResult = (RelativeLayout) findViewById(R.id.layout_no_result);
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers a search, so one press sends one request
                // rather than two. Returning false leaves the event unconsumed, so the EditText
                // still handles the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // The mark and a new loader are set before the keyword check; with an
                        // empty box no request goes out and the dialog stays hidden.
                        isFirstPage = true;
                        searchLoader = new SearchUserRequest();
                        keyword = editSearch.getText().toString();
                        if (!TextUtils.isEmpty(keyword)) {
                            searchLoader.setWords(keyword);
                            // A search from the keyboard always asks for page 0.
                            searchLoader.setPageNum(0);
                            loadingDialog.show();
                            searchLoader.load(SearchFriendsActivity.this);
                        }
                    }
                }
                return false;
            }
        });
        listFindMori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped row's profile by its uid; rows only appear after onSuccess has
                // created the adapter.
                WebHelper.openWebView(SearchFriendsActivity.this,"","trends/%s",adapter.getFriend(position).getUid()+"");

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats page 0 without the dialog; the swipe indicator shows
                // progress and is stopped in onSuccess or onError.
                isFirstPage = true;
                page = 0;
                searchLoader = new SearchUserRequest();
                searchLoader.setPageNum(page);
                searchLoader.setWords(editSearch.getText().toString());
                searchLoader.load(SearchFriendsActivity.this);
            }
        });
        refreshLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                isFirstPage = false;
                searchLoader = new SearchUserRequest();
                // Pre-increment: after page 0 the first load-more asks for page 1, the next for
                // page 2.
                searchLoader.setPageNum(++page);
                searchLoader.setWords(editSearch.getText().toString());
                searchLoader.load(SearchFriendsActivity.this);
            }
        });
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, SearchFriendsActivity.class);
        context.startActivity(starter);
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

    @Override
    public void onSuccess(SearchData bean) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        loadingDialog.dismiss();
        layoutNoResult.setVisibility(View.GONE);
        // A null bean only stops the indicators, and the list stays as it was.
        if (bean != null) {
            if (bean.getData().size() > 0) {
                if (isFirstPage) {
                    adapter = new AddFriendAdapter(bean.getData(), this);
                    listFindMori.setAdapter(adapter);
                } else {
                    adapter.addFriends(bean.getData());
                }
            } else {
                // An empty first page detaches the adapter so old results disappear behind the
                // no-result panel; an empty later page keeps what is already shown.
                if (isFirstPage) {
                    listFindMori.setAdapter(null);
                    layoutNoResult.setVisibility(View.VISIBLE);
                }
                // Sent for an empty page, whether it is the first page or a later one.
                refreshLayout.setLoadingStatus(1);
            }
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        loadingDialog.dismiss();
        ToastUtil.showToast(null, getString(R.string.text_search_fail));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

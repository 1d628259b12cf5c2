/*
 * Searches users by keyword and invites them to the book passed in by `start`, showing paged
 * results in a pull-to-refresh list. `search` resets to page 0 and `showLoading` asks for the page
 * after the last successful one. Both send the query through `mission`, which reports back to
 * `onSuccess` or `onError` on this activity. Tapping a row's status calls `inviteMember`, which
 * subscribes to an invite request under a cancelable progress dialog. On success it marks the
 * member as `STATUS_CONFIRM` and records it in the mission's member map, so the adapter can redraw
 * it.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.myevents.adapter.SearchMemberAdapter;
import com.obdedex.com.myevents.mission.UserSearchMission;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

import java.util.List;

/**
 * 搜索人员
 */
public class SearchMemeberActivity extends ButterKnifeActivity implements BaseLoader.ResultCallback<List<BookMember>> {
    @BindView(R.id.list_find_mori)
    ListView mListView;
    @BindView(R.id.edit_search)
    EditText mEditText;
    @BindView(R.id.image_clear)
    View mClearView;
    @BindView(R.id.refreshlayout)
    SwipeRefreshView mRefreshView;
    @BindView(R.id.text_cancel)
    View mCancelView;
    @BindView(R.id.layout_no_result)
    View mEmptyView;


    /**
     * `currentPage` is the last page that loaded successfully; `requestPage` is the page now in
     * flight. `currentPage` only takes the value of `requestPage` in `onSuccess`, so a failed load
     * does not advance paging.
     */
    private int currentPage;
    private int requestPage;

    /**
     * Read from the launching intent; its book id is used both for the search mission and for each
     * invitation.
     */
    private Book book;

    /**
     * The book must be Parcelable, because `onCreate` reads it back with `getParcelableExtra`
     * under the same "book" key.
     */
    public static void start(Activity activity, Book book) {
        Intent intent = new Intent(activity, SearchMemeberActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    SearchMemberAdapter adapter;
    UserSearchMission mission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        book = getIntent().getParcelableExtra("book");
        // The dialog is built before `setContentView`, so it already exists when any listener
        // wired in `onContentChanged` can fire.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog drops the pending invite subscription, so its
                // callbacks no longer update the list or the dialog.
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        });
        // `setContentView` triggers `onContentChanged`, where the bound views are wired. `mission`
        // is assigned only after this, which works because the listeners set there do not run
        // until later user actions.
        setContentView(R.layout.activity_search_memeber);

        mission = new UserSearchMission(book.getBookId());

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The view fields are used only after `super.onContentChanged()` has returned.
        adapter = new SearchMemberAdapter(this);
        adapter.setSelectionListener(new SearchMemberAdapter.OnStatusClickListener() {
            @Override
            public void onStatusClick(BookMember member) {
                // 邀请成员
                inviteMember(member);
            }
        });
        mListView.setAdapter(adapter);
        mEmptyView.setVisibility(View.GONE);
        // Pulling down re-runs the search with the current text, which restarts at page 0;
        // `search` ignores empty text.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search(mEditText.getText().toString());
            }
        });
        mRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                showLoading();
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of Enter starts a search and is consumed. Key-down and other
                // keys return false and pass through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String word = mEditText.getText().toString();
                    if (!TextUtils.isEmpty(word)) {
                        search(word);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Holds the invite request in flight; every outcome sets it back to null, and the dialog's
     * cancel handler does the same.
     */
    private Subscription subscription;

    /**
     * The member whose invitation was last started; `onNext` uses it to update that row after the
     * request succeeds.
     */
    private BookMember pendingMember;
    private ProgressDialog loadingDialog;

    protected void inviteMember(BookMember member) {
        // The subscription is stored before `pendingMember` is set and the dialog is shown.
        // `onCompleted` and `onError` both dismiss the dialog, and `onError` also toasts the
        // error's message.
        subscription = BookMemberRequest.inviteMember(member.getUid(), book.getBookId())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // 隐藏等待
                        subscription = null;
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscription = null;
                        loadingDialog.dismiss();
                        ToastUtil.show(null, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean data) {
                        ToastUtil.show(null, "已发送邀请");
                        // Updates the tapped member and the mission's map entry for the same uid.
                        // If the map has no entry yet, the member itself is inserted so that later
                        // result pages see the new status.
                        BookMember member = pendingMember;
                        if (member != null) {
                            member.setStatus(BookMember.STATUS_CONFIRM);
                            BookMember memberNew = mission.getMemberMap().get(member.getUid());
                            if (memberNew != null) {
                                memberNew.setStatus(BookMember.STATUS_CONFIRM);
                            } else {
                                mission.getMemberMap().put(member.getUid(), member);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        pendingMember = member;
        loadingDialog.show();
    }

    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // A new query always starts at page 0 with the refresh spinner shown, so `onSuccess` will
        // clear the old rows. The soft keyboard is then hidden.
        mission.setWords(word);
        mRefreshView.setRefreshing(true);
        requestPage = 0;
        mission.setPageNum(requestPage);
        mission.load(this);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void showLoading() {
        // Asks for the page after the last successful one. For example, with `currentPage` 2 it
        // requests page 3; if that fails, `currentPage` stays 2 and the next load-more asks for
        // page 3 again.
        requestPage = currentPage + 1;
        mission.setPageNum(requestPage);
        mission.load(this);
    }

    @OnClick({R.id.image_clear, R.id.text_cancel})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                onBackPressed();
                break;
            case R.id.image_clear:
                mEditText.setText("");
                break;
        }
    }

    @Override
    public void onSuccess(List<BookMember> data) {
        // Results that arrive before the views are bound are dropped.
        if (mListView == null) {
            // 没有初始化或者初始化未完成，不处理返回结果
            return;
        }
        // The page is committed and both spinners are stopped before the null check, so a null
        // result still ends the loading state.
        currentPage = requestPage;
        mRefreshView.setRefreshing(false);
        mRefreshView.setLoading(false);
        if (data == null) {
            return;
        }
        // Page 0 replaces the list, and only a page 0 result decides whether the empty-result view
        // is shown.
        if (currentPage == 0) {
            adapter.clear();
            if (data.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        // An empty page sets loading status 1 and appends nothing; a non-empty page is appended
        // and sets status 2.
        if (data.size() == 0) {
            mRefreshView.setLoadingStatus(1);
        } else {
            adapter.addAll(data);
            mRefreshView.setLoadingStatus(2);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onError(int status, String errorMsg) {
        if (mRefreshView == null) {
            return;
        }
        mRefreshView.setRefreshing(false);
        mRefreshView.setLoading(false);
        // A failed first-page load only stops the spinners; a failed later page also sets loading
        // status -1.
        if (requestPage > 0) {
            mRefreshView.setLoadingStatus(-1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the outstanding search so that no result callback reaches a destroyed activity.
        if (mission != null) {
            mission.cancel();
        }
        super.onDestroy();
    }
}

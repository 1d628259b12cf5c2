/*
 * Screen that lists a book's members and lets the user hand admin rights to exactly one of them.
 * onCreate sets the layout and then wires the swipe refresh, the list adapter and a
 * TransferMemberPresenter, which receives the book id from the intent and makes the first member
 * load. The presenter reports back through the view callbacks here: the refresh spinner, the
 * member list, a message dialog, and a cancelable progress dialog. The confirm button sends the
 * current selection to confirmTransfer, and the message dialog's ensure button sends the same
 * selection to transferAdmin. onDestroy detaches the view from the presenter.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.adapter.TransferPermissionAdapter;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.presenter.TransferMemberPresenter;

import java.util.List;

/**
 * 转让管理员权限
 */

public class TransferPermissionActivity extends ButterKnifeActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener<BookMember>,
        TransferMemberPresenter.TransferMemberView {
    /**
     * Intent key written by start and read when the presenter is built; if the extra is absent the
     * presenter gets -1.
     */
    public static final String EXTRA_BOOK_ID = "book_id";

    @BindView(R.id.rv_member_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private ProgressDialog loadingDialog;
    private TransferPermissionAdapter adapter;
    private TransferMemberPresenter presenter;

    /**
     * Entry point for other screens; the launching activity must supply the book id, because this
     * screen reads it only from its intent.
     */
    public static void start(Activity activity, int bookId) {
        Intent intent = new Intent(activity, TransferPermissionActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_permission);
        // Runs after setContentView because it touches the bound list and refresh views.
        showLoading();
    }

    private void showLoading() {
        // Created here but shown only when the presenter calls setLoadingCancelListener, and
        // hidden by hideLoading.
        loadingDialog = new ProgressDialog(this);
        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(this);
        // list view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new TransferPermissionAdapter(this);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
        // presenter
        presenter = new TransferMemberPresenter(this, this);
        // The book id must be set before loadMembers, since the load is made for that book.
        presenter.setBookId(getIntent().getIntExtra(EXTRA_BOOK_ID, -1));
        presenter.loadMembers();
    }


    @Override
    public void onRefresh() {
        // A pull to refresh simply reloads the whole member list; the presenter switches the
        // spinner off through setLoading.
        presenter.loadMembers();
    }

    @Override
    public void setLoading(boolean loading) {
        mRefreshLayout.setRefreshing(loading);
    }

    @Override
    public void showMembers(List<BookMember> members) {
        adapter.setData(members);
        // Caps the adapter's selection at one member, matching the single-choice logic in
        // onItemClick2.
        adapter.setMaxSelect(1);
    }

    @Override
    public void showMessage(String message) {
        // Whatever message the presenter passes, the ensure button goes on to transfer admin to
        // the current selection, while the cancel button has no listener and just closes the
        // dialog.
        new CustomDialog(this).setTitleSize(16)
                .setMessage(message)
                .setNeutralButton(R.string.text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read when the button is pressed, not when the dialog
                        // opened, so it reflects any change made in between.
                        presenter.transferAdmin(adapter.getSelectedItems());
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消", null)
                .show();
    }

    @Override
    public void setLoadingCancelListener(DialogInterface.OnCancelListener listener) {
        // Shows the progress dialog and attaches the presenter's cancel listener, so dismissing it
        // by back press lets the presenter react.
        loadingDialog.show();
        loadingDialog.setOnCancelListener(listener);
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onItemClick2(BookMember item, int position) {
        // Tapping the member who is already selected does nothing, so a selection can be replaced
        // but not cleared. Any other tap clears the old pick first, which always leaves exactly
        // one member selected.
        if (adapter.isSelected(item)) {
            // 只允许选一位
            return;
        }
        adapter.clearSelected();
        adapter.selectItem(item);
    }

    @OnClick({R.id.iv_back, R.id.tv_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // Passes the adapter's selection list; it is empty if no member was tapped.
                presenter.confirmTransfer(adapter.getSelectedItems());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy so that presenter callbacks arriving late do not touch
        // views that are being torn down.
        presenter.detachView();
        super.onDestroy();
    }
}

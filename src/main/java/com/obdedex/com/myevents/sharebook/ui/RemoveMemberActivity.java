/*
 * Screen for picking members of a book and removing them, with the book id passed as an int extra.
 * The activity serves as the view for MemberRemovePresenter: it loads members through the
 * presenter and shows them in a RecyclerView whose adapter tracks selection. It passes the
 * selection to confirmRemove and removeMembers, and receives the results through the
 * RemoveMemberView callbacks. Removal results, the loading dialog and the swipe spinner all come
 * back through those callbacks.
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
import com.obdedex.com.myevents.adapter.RemoveMemberAdapter;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.presenter.MemberRemovePresenter;

import java.util.List;

public class RemoveMemberActivity extends ButterKnifeActivity implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener<BookMember>, MemberRemovePresenter.RemoveMemberView {

    /**
     * Intent extra key for the book id; the setup in showLoading reads it with -1 as the fallback.
     */
    public static final String BOOK_ID = "book_id";
    @BindView(R.id.rv_member_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    private RemoveMemberAdapter adapter;
    private MemberRemovePresenter presenter;
    private ProgressDialog loadingDialog;

    public static void start(Activity activity, int bookId){
        Intent intent = new Intent(activity,RemoveMemberActivity.class);
        intent.putExtra(BOOK_ID,bookId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remove_member);
        // The no-argument showLoading does the one-time setup of the dialog, list, adapter and
        // presenter, then starts the first load. It is separate from showLoading(boolean), which
        // only toggles the swipe spinner.
        showLoading();
    }

    private void showLoading() {

        loadingDialog = new ProgressDialog(this);

        mRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new RemoveMemberAdapter(this);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        presenter = new MemberRemovePresenter(this,this);
        // Without the extra the presenter gets book id -1.
        presenter.setBookId(getIntent().getIntExtra(BOOK_ID,-1));
        presenter.loadMembers();

    }

    @Override
    public void onRefresh() {

        // A swipe reloads through the same presenter call as the first load.
        presenter.loadMembers();

    }

    @Override
    public void showLoading(boolean bool) {

        mRefreshLayout.setRefreshing(bool);

    }

    @Override
    public void showRemovableMembers(List<BookMember> removableMembers) {
        adapter.setData(removableMembers);
        // The selection cap equals the number of listed members, so every member can be picked at
        // once; an empty list gives a cap of zero.
        adapter.setMaxSelect(removableMembers.size());
    }

    @Override
    public void showConfirm(String msg) {

        // The neutral button confirms and the positive button cancels. Confirming removes whatever
        // is selected at the moment of the tap.
        new CustomDialog(this)
                .setTitleSize(16)
                .setMessage(msg)
                .setNeutralButton(R.string.text_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        presenter.removeMembers(adapter.getSelectedItems());
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onMembersRemoved(List<BookMember> members) {

        // Removes the adapter's current selection, not the members argument, then clears the
        // selection so the next confirm starts empty.
        adapter.removeData(adapter.getSelectedItems());
        adapter.clearSelected();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {

        // Besides setting the listener, this shows the loading dialog; hideLoading is the matching
        // call that closes it.
        loadingDialog.show();
        loadingDialog.setOnCancelListener(onCancelListener);
    }

    @Override
    public void hideLoading() {

        loadingDialog.dismiss();
    }

    @Override
    public void onItemClick2(BookMember data, int position) {
        // A tap toggles the member in or out of the adapter's selection.
        if (adapter.isSelected(data)) {
            adapter.deselectItem(data);
        } else {
            adapter.selectItem(data);
        }
    }

    @OnClick({R.id.iv_remove_back, R.id.tv_remove_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_remove_back:
                finish();
                break;
            case R.id.tv_remove_confirm:
                // Hands the current selection to the presenter, which decides what happens next
                // through the view callbacks.
                presenter.confirmRemove(adapter.getSelectedItems());
                break;
        }
    }

    @Override
    protected void onDestroy() {

        presenter.detach();
        super.onDestroy();
    }
}

/*
 * Shows the members of a shared book in two groups, those who have joined and those only invited,
 * and lets the user leave the book. onCreate reads the Book from the intent, builds a
 * BookMemberPresenter around it and starts loading, with the loading dialog shown. The presenter
 * answers through showJoinedMembers and showInvitedMembers, and it drives the loading dialog
 * through setOnCancel and hideLoading. The admin also gets add and remove entries, and leaving
 * goes through either an ownership transfer prompt or a quit confirmation.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.sharebook.MemberViews;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.presenter.BookMemberPresenter;

import java.util.List;

public class BookMemberActivity extends ButterKnifeActivity implements BookMemberPresenter.MemberView {
    @BindView(R.id.book_members_layout)
    ViewGroup mMembersLayout;
    @BindView(R.id.book_members_join_layout)
    ViewGroup mUnJoinedLayout;
    @BindView(R.id.label_be_join)
    View mUnJoinedLabel;
    private BookMemberPresenter presenter;
    ProgressDialog loadingDialog;

    /**
     * Both launchers pass the book under the key "book", which onCreate reads back; startForResult
     * lets the caller receive the "close" result set in close.
     */
    public static void start(Context context, Book book){
        Intent i = new Intent(context, BookMemberActivity.class);
        i.putExtra("book", book);
        context.startActivity(i);
    }

    public static void startForResult(Activity activity, Book book, int requestCode){
        Intent i = new Intent(activity, BookMemberActivity.class);
        i.putExtra("book", book);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_member);

        final Book book = getIntent().getParcelableExtra("book");

        loadingDialog = new ProgressDialog(this);
        presenter = new BookMemberPresenter(this, book);
        // The dialog is shown before loading starts and is dismissed in showJoinedMembers, so that
        // callback ends the initial loading state.
        loadingDialog.show();
        presenter.loadMembers();
    }

    public void onBackButtonClicked(View view){
        onBackPressed();
    }

    @Override
    public void showJoinedMembers(List<BookMember> members) {
        loadingDialog.dismiss();

        // The bound layout can be null once views are unbound, so late results are dropped here.
        if (mMembersLayout == null) return;
        mMembersLayout.removeAllViews();

        final Book book = presenter.getBook();
        MemberViews.populateMembers(mMembersLayout, members, book);

        // Only the book's admin, matched by uid against the current session, gets the add and
        // remove entries.
        boolean isAdmin = book.getAdminUid() == ApiManager.getUserSession().getUid(); //判断登录用户权限
        if (isAdmin) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The add entry appears only while there are fewer than 100 joined members, so a book
            // with 100 members shows no add entry.
            if (members.size() < 100) {
                View v = inflater.inflate(R.layout.view_book_menber_item_add, mMembersLayout, false);
                mMembersLayout.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InvateMemberActivity.start(BookMemberActivity.this, presenter.getBook());
                    }
                });
            }

            //添加一个小头像可移除
            if (members.size() > 1) {
                // A remove entry is added only when there are at least two members, since with one
                // member the admin is the only person left.
                View v = inflater.inflate(R.layout.view_book_menber_item_remove, mMembersLayout, false);
                mMembersLayout.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This uses the book captured when the list was drawn, while the add entry
                        // asks the presenter for the current book.
                        RemoveMemberActivity.start(BookMemberActivity.this, book.getBookId());
                    }
                });
            }
        }
    }

    @Override
    public void showInvitedMembers(List<BookMember> members) {
        if (mUnJoinedLayout == null) return;
        mUnJoinedLayout.removeAllViews();
        // An empty invited list hides both the label and the container, so no empty section header
        // is shown.
        if (members.size() > 0) {
            mUnJoinedLabel.setVisibility(View.VISIBLE);
            mUnJoinedLayout.setVisibility(View.VISIBLE);
            MemberViews.populateMembers(mUnJoinedLayout, members, presenter.getBook());
        } else {
            mUnJoinedLabel.setVisibility(View.GONE);
            mUnJoinedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An admin of a book with more than one member must hand admin rights over first; anyone else,
     * including an admin who is the only member, goes straight to the quit confirmation.
     */
    public void onExitClick(View v) {
        //如果是管理员且成员大于1，就先转移权限
        if (ApiManager.getUserSession().getUid() == presenter.getBook().getAdminUid() && presenter.getBook().getMemberCount() > 1) {
            showTransferDialog();
        } else {
            showQuitDialog();
        }
    }

    public void showTransferDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("请先将管理权限转让给成员，\n才能退出喔");
        dialog.setNeutralButton("马上转让", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransferPermissionActivity.start(BookMemberActivity.this, presenter.getBook().getBookId());
            }
        });
        dialog.show();
    }

    public void showQuitDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("确定要退出该共享手帐本吗？");
        dialog.setCustomLayout(R.layout.view_quit_book_dialog_checkbox);
        // The checkbox comes from the custom layout set just above, so that layout must be set
        // before the lookup; it starts checked and its state is passed to quitBook.
        final CompoundButton checkBox = (CompoundButton) dialog.findViewById(R.id.checkbox);
        checkBox.setChecked(true);
        // The positive button is Cancel and does nothing, while the neutral OK button performs the
        // quit.
        dialog.setPositiveButton(R.string.text_cancel, null);
        dialog.setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.quitBook(checkBox.isChecked());
            }
        });
        dialog.show();
    }

    /**
     * A non-null runnable makes the loading dialog cancellable and runs it on cancel; null makes
     * the dialog impossible to cancel.
     */
    @Override
    public void setOnCancel(final Runnable onCancel) {
        loadingDialog.show();
        if (null != onCancel){
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancel.run();
                }
            });
            loadingDialog.setCancelable(true);
        }else {
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * The listener is cleared so that a later cancel does not run an earlier callback.
     */
    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
        loadingDialog.setOnCancelListener(null);
    }

    /**
     * The "close" flag tells a caller that used startForResult that this screen ended after an
     * action, rather than by the back button.
     */
    @Override
    public void close() {
        Intent data = new Intent();
        data.putExtra("close", true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (null != presenter){
            presenter.detach();
        }
        // The dialog is dismissed so it does not outlive the activity's window.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}

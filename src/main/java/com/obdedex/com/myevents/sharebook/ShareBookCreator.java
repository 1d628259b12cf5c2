/*
 * Starts creating a shared book. It stops early if the login check shows a dialog. Otherwise it
 * collects the user's local shared books that have share tag 1 and a negative popularity, then
 * loads the topic list from the server behind a cancellable progress dialog. From the topic with
 * id 1 it builds a new book with that topic's title, privacy and cover. It goes straight to the
 * school-info sign-up when no matching book exists; otherwise it shows a chooser fragment with the
 * existing books followed by the new one.
 */
package com.obdedex.com.myevents.sharebook;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;
import com.obdedex.com.myevents.sharebook.request.ShareBookTopicRequest;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.ChooseShareBookFragment;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareBookCreator {

    public static void createShareBook(final FragmentActivity activity) {

        // A non-null result ends the method here; the callback passed in is empty, so nothing runs
        // after a login.
        if (LoginDialog.showLoginDialog(activity, new Runnable() {
            @Override
            public void run() {
            }
        }) != null) {
            return;
        }
        List<Book> bookList = BookManager.listBooks();
        // 已有的标签为1的分享本子
        final ArrayList<Book> shareBookList = new ArrayList<>();
        for (Book book : bookList) {
            // All three conditions must hold; only these books are offered in the chooser next to
            // the new one.
            if (book.isShare() && book.getShareTag()==1&& book.getPopular()<0) {
                shareBookList.add(book);
            }
        }

        final ShareBookTopicRequest request = new ShareBookTopicRequest();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        request.load(new BaseLoader.ResultCallback<List<ShareBookTopic>>(){

            @Override
            public void onSuccess(List<ShareBookTopic> data) {
                // The dialog is dismissed first so that every success path, including the failure
                // toasts below, closes it.
                progressDialog.dismiss();
                if (data == null) {
                    ToastUtil.show(null, "获取本子失败");
                    return;
                }
                ShareBookTopic topic = null;
                for (ShareBookTopic bt : data) {
                    // Picks the topic whose id is 1, the same value the share-tag filter above
                    // uses; if no topic matches, a failure toast is shown and nothing is created.
                    if (bt.getId() == 1) {
                        topic = bt;
                        break;
                    }
                }
                if (topic == null) {
                    ToastUtil.show(null, "获取本子失败");
                    return;
                }

                Book book = BookManager.createBookOfType(ApiManager.getUserSession().getUid(),true);
                book.setTitle(topic.getDefaultTitle());
                book.setSharePrivacy(topic.getDefaultPrivacy());
                book.setShareTag(topic.getId());
                book.setCoverId(topic.getBookCoverId());

                // The new book is appended last, so the chooser lists the existing books first.
                // For example, two matching books give a chooser with three entries.
                if (shareBookList.size() <= 0) {
                    BookSchoolInfoActivity.startSignUp(activity,book);
                } else {
                    shareBookList.add(book);
                    ChooseShareBookFragment fragment = ChooseShareBookFragment.newInstance(shareBookList);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(fragment, ChooseShareBookFragment.class.getSimpleName());
                    // commitAllowingStateLoss lets the fragment be added even after the activity
                    // has saved its state, and the transaction may then be lost on restore.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(null, "创建本子失败");
                progressDialog.dismiss();
            }
        });

        // Cancelling the dialog cancels the pending request, so neither callback goes on to create
        // a book.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        progressDialog.show();
    }
}

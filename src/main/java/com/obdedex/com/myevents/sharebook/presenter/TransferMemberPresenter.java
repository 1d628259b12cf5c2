/*
 * Hands the admin role of a shared book to another joined member. loadMembers fetches members
 * through BookMemberRequest with this class as its callback, and onSuccess keeps only non-master
 * members with joined status for the view. confirmTransfer asks the view to show a confirmation
 * naming the first selected member. transferAdmin then sends the request for that member's uid; on
 * success it updates the locally stored ShareBook's admin uid, posts a TransferEvent and finishes
 * the Activity. setBookId should be called first, since bookId otherwise stays 0.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.myevents.sharebook.model.TransferEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.util.ArrayList;
import java.util.List;

public class TransferMemberPresenter implements BaseLoader.ResultCallback<List<BookMember>> {
    private Context context;
    private TransferMemberView view;

    /**
     * Pending member load; it is replaced on each loadMembers call and cancelled in detachView.
     */
    private BookMemberRequest memberRequest;
    private int bookId;
    /**
     * Running transfer call, kept so the view's loading cancel listener can unsubscribe it.
     */
    private Subscription transferSubscription;

    public TransferMemberPresenter(Context context, TransferMemberView view) {
        this.context = context;
        this.view = view;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void loadMembers() {
        if (view == null) {
            return;
        }
        view.setLoading(true);

        // An earlier request is cancelled before a new one starts, so at most one load is held at
        // a time.
        if (memberRequest != null) {
            memberRequest.cancel();
            memberRequest = null;
        }
        memberRequest = new BookMemberRequest(bookId);
        memberRequest.load(this);
    }

    @Override
    public void onSuccess(List<BookMember> data) {
        // Ignored after detachView or when the list is null.
        if (view == null || data == null) {
            return;
        }
        view.setLoading(false);

        List<BookMember> members = new ArrayList<>();
        for (BookMember item : data) {
            // Keeps members with isMaster 0 and joined status. For example, from a master, a
            // joined member and a member with another status, only the joined member is shown.
            if (item.getIsMaster() == 0 && item.getStatus() == BookMember.STATUS_JOINED) {
                members.add(item);
            }
        }
        view.showMembers(members);
    }

    @Override
    public void onError(int code, String message) {
        if (view == null) {
            return;
        }
        view.setLoading(false);
        ToastUtil.show(context, "获取成员失败");
    }

    /**
     * Only the first selected member is named. The view is not null-checked here, so this must be
     * called while a view is attached.
     */
    public void confirmTransfer(List<BookMember> selectMembers) {
        if (selectMembers == null || selectMembers.size() <= 0) {
            ToastUtil.show(context, "请选择成员");
            return;
        }
        view.showMessage("确定将管理员身份转让给" + selectMembers.get(0).getNickname() + "？");
    }

    public void transferAdmin(List<BookMember> selectMembers) {
        if (view == null) {
            return;
        }
        if (selectMembers == null || selectMembers.size() <= 0) {
            ToastUtil.show(context, "请选择成员");
            return;
        }
        // Declared final so the onNext callback can write this uid into the stored book.
        final int uid = selectMembers.get(0).getUid();
        transferSubscription = BookMemberRequest.transferMaster(uid, bookId)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Installed when the subscription starts, so cancelling the view's loading
                        // state unsubscribes the transfer and clears the field.
                        view.setLoadingCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (transferSubscription != null) {
                                    transferSubscription.unsubscribe();
                                    transferSubscription = null;
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if(view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        ToastUtil.show(context, "转让失败");
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (view == null) {
                            return;
                        }
                        // On success, the locally stored share book for bookId, if found, gets the
                        // new admin uid and is saved. The event is posted even when no book was
                        // found, in which case it carries a null book.
                        if (success) {
                            ToastUtil.show(context, "转让成功");
                            ShareBook book = BookManager.getShareBookById(bookId);
                            if (book != null) {
                                book.setAdminUid(uid);
                                BookManager.saveBook(book);
                            }
                            EventBus.getDefault().post(new TransferEvent(book, true));
                            ((Activity) context).finish();
                        } else {
                            // A false result shows the same failure toast as onError but leaves
                            // the Activity open.
                            ToastUtil.show(context, "转让失败");
                        }
                    }
                });
    }

    /**
     * Cancels only the member load, not transferSubscription. A transfer that completes afterwards
     * neither updates the stored book nor posts an event, because onNext returns once view is
     * null.
     */
    public void detachView() {
        this.view = null;
        if (memberRequest != null) {
            memberRequest.cancel();
            memberRequest = null;
        }
    }

    public interface TransferMemberView {
        void showMembers(List<BookMember> members);
        void showMessage(String message);

        void setLoadingCancelListener(DialogInterface.OnCancelListener onCancelListener);
        void setLoading(boolean bool);
        void hideLoading();
    }
}

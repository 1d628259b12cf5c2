/*
 * Lets the user pick joined members of a book and remove them. loadMembers fetches members for the
 * id set by setBookId and passes this presenter as the callback, and onSuccess keeps only joined
 * non-master members for the view. confirmRemove builds the confirmation text. removeMembers sends
 * the chosen uids, then finishes the activity and posts a RemoveMemberEvent that the member list
 * reloads on. detach clears the view and cancels both the load and the removal.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.RemoveMemberEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MemberRemovePresenter implements BaseLoader.ResultCallback<List<BookMember>>{

    /**
     * The removal request; it is nulled once cancelled or detached.
     */
    private Subscription subscription;

    public interface RemoveMemberView{
        void showRemovableMembers(List<BookMember> util);
        void onMembersRemoved(List<BookMember> toRemove);
        void showLoading(boolean show);
        void hideLoading();
        void showConfirm(String msg);
        void setOnCancelListener(DialogInterface.OnCancelListener listener);
    }

    private Context context;
    private RemoveMemberView view;
    private BookMemberRequest api;
    /**
     * Stays 0 until setBookId is called, which must happen before loadMembers or removeMembers.
     */
    private int bookId;

    public MemberRemovePresenter(Context context, RemoveMemberView view){
        this.context = context;
        this.view = view;
    }

    public void setBookId(int bookId){
        this.bookId = bookId;
    }

    public void loadMembers(){
        if(view == null){
            return;
        }
        view.showLoading(true);
        // Any earlier request is cancelled, so only one load runs at a time.
        if(api != null){
            api.cancel();
            api = null;
        }
        api = new BookMemberRequest(bookId);
        // This presenter is the callback, so results arrive in onSuccess and onError below.
        api.load(this);
    }

    @Override
    public void onSuccess(List<BookMember> util) {
        if(view == null){
            return ;
        }
        view.showLoading(false);
        // A null list only clears the loading state and leaves the view's list as it is.
        if(util == null){
            return;
        }
        List<BookMember> removableList = new ArrayList<>();
        for (BookMember member : util){
            // Masters and members who have not joined are never offered for removal.
            if(member.getIsMaster() == 0 && member.getStatus() == BookMember.STATUS_JOINED){
                removableList.add(member);
            }
        }
        view.showRemovableMembers(removableList);
    }

    @Override
    public void onError(int code, String errMsg) {
        if(view == null){
            return;
        }
        view.showLoading(false);
        ToastUtil.showToast(context, "获取成员失败");
    }

    public void confirmRemove(List<BookMember> toRemove){
        if(view == null){
            return;
        }
        // A null or empty selection shows a choose-member tip instead of the confirmation.
        if(toRemove == null || toRemove.size() <= 0){
            ToastUtil.showToast(context, R.string.text_please_choose_member);
            return;
        }
        StringBuilder builder = new StringBuilder(context.getString(R.string.text_really_remove_member));

        int len = toRemove.size();
        // At most three nicknames are listed: with five selected, the text names the first three,
        // then the etc text, "5" and "人？"; with two, it ends "A、B？".
        int show = len > 3 ? 3 : len;

        for(int i = 0; i < show ; i++){
            builder.append(toRemove.get(i).getNickname());
            if(i < show - 1){
                builder.append("、");
            }
        }

        if(len > 3){
            builder.append(context.getString(R.string.text_etc));
            builder.append(len);
            builder.append("人？");
        }else{
            builder.append("？");
        }

        view.showConfirm(builder.toString());
    }

    public void removeMembers(final List<BookMember> toRemove){
        if(view == null || toRemove == null || toRemove.size() <= 0){
            return;
        }
        // The uids keep the order of the selection list.
        int[] uids = new int[toRemove.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = toRemove.get(i).getUid();
        }

        subscription = BookMemberRequest.removeMembers(uids, bookId)
        .doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // Cancelling the loading dialog unsubscribes this removal.
                view.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(subscription != null){
                            subscription.unsubscribe();
                            subscription = null;
                        }
                    }
                });
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                if(view != null){
                    view.hideLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Failures go to the crash reporter before the view check, so they are reported
                // even after detach.
                CrashReport.postCatchedException(e);
                if(view == null){
                    return ;
                }
                view.hideLoading();
                ToastUtil.showToast(context, "移除成员失败");
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if(view == null){
                    return ;
                }
                // A false result does nothing here; onCompleted still hides the loading.
                if(aBoolean){
                    view.onMembersRemoved(toRemove);
                    ToastUtil.showToast(context, R.string.text_remove_success);
                    view.hideLoading();
                    ((Activity)context).finish();
                    // The event carries the removed members; BookMemberPresenter reloads its lists
                    // when it receives it.
                    EventBus.getDefault().post(new RemoveMemberEvent(toRemove));
                }
            }
        });

    }

    public void detach(){
        view = null;
        if(api != null){
            api.cancel();
            api = null;
        }
        if(subscription != null){
            subscription.unsubscribe();
            subscription = null;
        }

    }

}

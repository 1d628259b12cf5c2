/*
 * Loads a shared book's member list for a MemberView, split into joined members and pending
 * invitees. The constructor registers the presenter with EventBus. Remove and invite events
 * trigger a reload, and a transfer event swaps in the new book and its request. detach must
 * therefore be called to unregister and stop pending work. quitBook leaves the book and lets the
 * view's cancel action stop that request.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.InviteMemberEvent;
import com.obdedex.com.myevents.sharebook.model.RemoveMemberEvent;
import com.obdedex.com.myevents.sharebook.model.TransferEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMemberPresenter {

    private MemberView view;

    private BookMemberRequest api;
    private Book book;
    private Subscription subscription;

    public BookMemberPresenter(MemberView view, Book book) {
        this.view = view;
        this.book = book;
        // The request keeps the id of the book given here. A later TransferEvent replaces the
        // request with one for the new book.
        this.api = new BookMemberRequest(book.getBookId());
        // Registration happens here, so every instance must later reach detach.
        EventBus.getDefault().register(this);
    }

    public Book getBook() {
        return book;
    }

    public void loadMembers(){
       api.load(new BaseLoader.ResultCallback<List<BookMember>>() {
           @Override
           public void onSuccess(List<BookMember> bookMembers) {
               if (view != null) {
                   List<BookMember> joinedList = new ArrayList<>();
                   List<BookMember> invitedList = new ArrayList<>();
                   for (BookMember member : bookMembers) {
                       // Every status other than joined is listed as invited.
                       if (member.getStatus() == BookMember.STATUS_JOINED) {
                           joinedList.add(member);
                       } else {
                           invitedList.add(member);
                       }
                   }
                   view.showJoinedMembers(joinedList);
                   view.showInvitedMembers(invitedList);
               }
           }

           @Override
           public void onError(int code, String errMsg) {
               // Errors only show a toast; the lists on screen stay as they were.
               ToastUtil.showToast(null,errMsg);
           }
       });
    }

    /**
     * deleteEvent is sent as 1 or 0, along with the current user's uid and this book's id.
     */
    public void quitBook(boolean deleteEvent){
        subscription = BookMemberRequest.quitShareBook(ApiManager.getUserSession().getUid(), getBook().getBookId(), deleteEvent?1:0)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        ToastUtil.showToast(null, e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        ToastUtil.showToast(null, "退出成功");
                        view.close();
                    }
                });
        // The cancel action is set after subscribing, so it covers the request from then on.
        view.setOnCancel(new Runnable() {
            @Override
            public void run() {
                if(subscription != null){
                    subscription.unsubscribe();
                }
            }
        });
    }

    public void detach(){
        EventBus.getDefault().unregister(this);
        if(subscription != null){
            subscription.unsubscribe();
        }
        // Cancels the member request as well as the quit request before the view is cleared.
        api.cancel();
        view = null;
    }

    public interface MemberView{
        void showJoinedMembers(List<BookMember> joinedList);
        void showInvitedMembers(List<BookMember> invitedList);
        void hideLoading();
        void setOnCancel(Runnable listener);
        void close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveMemberEvent event){
        loadMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InviteMemberEvent event){
        loadMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferEvent event){
        // A transfer event without a book is ignored.
        Book book = event.getBook();
        if(book == null){
            return;
        }
        this.book = book;
        // The old request is cancelled and a new one is built for the transferred book's id, since
        // each request keeps the id it was created with.
        api.cancel();
        this.api = new BookMemberRequest(book.getBookId());
        loadMembers();
    }
}

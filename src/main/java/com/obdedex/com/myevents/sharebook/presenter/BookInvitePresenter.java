/*
 * Drives the screen that shows an invitation to a shared book and lets the current user accept it.
 * loadInvite sizes the cover, fetches the inviter, the book and the joined state, and fills the
 * InviteView. joinBook then sends the join request, saves the book locally as a ShareBook and
 * opens it. The fetched book is kept in the book field, which joinBook, openBook and showBookInfo
 * all read, so loadInvite's result must arrive first. Each request hooks its unsubscribe to the
 * view's cancel listener, and detach clears the view and cancels both requests.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.dialog.BookShareDialog;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.BookEventsActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.util.Map;

import org.json.JSONObject;

public class BookInvitePresenter {

    /**
     * Set by loadInvite and reused by joinBook; it stays 0 until loadInvite runs.
     */
    private int bookId;
    private Context context;
    private InviteView view;
    /**
     * Each subscription is nulled once cancelled, so detach and the cancel listeners skip it.
     */
    private Subscription inviteSubscription,joinSubscription;
    /**
     * Holds the fetched book, or a ShareBook once the user has joined; it is null until the invite
     * info arrives, and openBook returns early while it is.
     */
    private Book book;

    public BookInvitePresenter(Context context, InviteView view){
        this.context = context;
        this.view = view;
    }

    public void loadInvite(int inviter, int bookId){
        if(view == null){
            return ;
        }
        CoverConfig config = new CoverConfig();
        // Scales the cover to the screen height, with 884 as the reference height: a 1768-pixel
        // screen gives 0.55 × 1768 / 884 = 1.1.
        double scale = 0.55 * SystemUtils.getScreenHeight(context)/884d;
        config.setScale((float) scale);
        view.showCover(config);

        this.bookId = bookId;

        inviteSubscription = BookMemberRequest.fetchInviteInfo(inviter, bookId)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Registered when the request is subscribed, so cancelling the loading
                        // dialog stops this request.
                        view.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(inviteSubscription != null){
                                    inviteSubscription.unsubscribe();
                                    inviteSubscription = null;
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure closes the screen after telling the user, since nothing can
                        // be shown without the invite data.
                        if (view != null) {
                            view.hideLoading();
                            view.showJoinResult("获取信息失败", false);
                            ToastUtil.showToast(context, "获取信息失败");
                            view.close();
                        }
                    }

                    @Override
                    public void onNext(Map<String, Object> stringObjectMap) {
                        if(view == null){
                            return;
                        }
                        // The map must hold a Book under "book", a JSONObject under "inviter" and
                        // a Boolean under "joined"; a missing "joined" throws when it is unboxed.
                        Book book = (Book) stringObjectMap.get("book");
                        JSONObject inviter = (JSONObject) stringObjectMap.get("inviter");
                        boolean joined = (boolean) stringObjectMap.get("joined");
                        view.showBook(book);
                        view.showInviterName(inviter.optString("nickname"));
                        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
                        options.cornerRadius = -1;
                        view.showInviterThumb(inviter.optString("thumb"), options);
                        view.showMessage("邀请你加入《"+book.getTitle()+"》手帐书，成为共同作者");
                        // An already joined user sees a joined text on a disabled button;
                        // otherwise the button offers to accept and stays enabled.
                        view.showJoinResult(joined?"加入成功" : "接受邀请", !joined);
                        // A joined user gets the book wrapped as a ShareBook together with their
                        // own uid, so openBook can take the member path.
                        if(joined){
                            BookInvitePresenter.this.book = new ShareBook(book, ApiManager.getUserSession().getUid());
                        }else{
                            BookInvitePresenter.this.book = book;
                        }
                    }
                });

    }

    /**
     * Precondition: loadInvite's result must have set book, since onNext below updates its member
     * count.
     */
    public void joinBook(){
        if(view == null){
            return;
        }

        joinSubscription = BookMemberRequest.joinShareBook(bookId)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        view.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(joinSubscription != null){
                                    joinSubscription.unsubscribe();
                                    joinSubscription = null;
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
                        if(view == null){
                            return ;
                        }
                        view.hideLoading();
                        // A RuntimeException's message is shown as it is; other errors get a
                        // generic failure text.
                        if(e instanceof RuntimeException){
                            ToastUtil.showToast(context, e.getMessage());
                        }else{
                            ToastUtil.showToast(context, "加入失败");
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if(view == null){
                            return;
                        }
                        // Adds one to the local member count for the new member before the book is
                        // saved.
                        book.setMemberCount(book.getMemberCount()+1);
                        ShareBook shareBook = new ShareBook(book);
                        // Setting the own id to the current uid makes openBook treat the user as a
                        // member.
                        shareBook.setOwnId(ApiManager.getUserSession().getUid());
                        BookManager.saveBook(shareBook);

                        book = shareBook;
                        view.showJoinResult("加入成功", false);
                        ToastUtil.showToast(context, "加入成功");
                        // Opens the book before finishing this screen; context must be an Activity
                        // for the cast that follows.
                        openBook();
                        ((Activity)context).finish();
                    }
                });
    }

    /**
     * Nulling the view makes every pending callback return early; call this when the screen is
     * destroyed.
     */
    public void detach(){
        view = null;
        if(joinSubscription != null){
            joinSubscription.unsubscribe();
            joinSubscription = null;
        }
        if(inviteSubscription != null){
            inviteSubscription.unsubscribe();
            inviteSubscription = null;
        }
    }

    public void openBook() {
        if(book == null){
            return;
        }
        // A plain Book carries no owner id, so 0 means not a member here.
        int ownId = 0;
        if(book instanceof ShareBook){
            ownId = ((ShareBook)book).getOwnId();
        }
        // A non-member can only view a book whose sharePrivacy is 1; any other value shows a
        // members-only toast and stops.
        if(ownId != ApiManager.getUserSession().getUid() && book.getSharePrivacy() != 1){
            ToastUtil.showToast(null, "该手帐本仅成员可见喔");
            return;
        }
        // Members open the editor screen; non-members open the events screen with the true flag.
        if(ownId != ApiManager.getUserSession().getUid()){
            BookEventsActivity.start(context, book, true);
        }else{
            MyNewEventActivity.start(context, book);
        }
    }

    /**
     * Shows the share dialog for the current book, which is null until loadInvite's result
     * arrives.
     */
    public void showBookInfo() {
        new BookShareDialog(context, book).show();
    }

    public interface InviteView{
        void setOnCancelListener(DialogInterface.OnCancelListener listener);
        void showMessage(String msg);
        void showInviterThumb(String url, ImageLoader.LoadOptions options);
        void showInviterName(String name);
        void hideLoading();
        void showJoinResult(String msg, boolean enable);
        void showBook(Book book);
        void showCover(CoverConfig config);
        void close();
    }
}

/*
 * Loads one user's book list for a BooksView. loadBooks cancels any earlier request, fetches the
 * remote list on the IO scheduler and delivers it on the main thread. A non-empty list goes to
 * onBooksLoaded, a null or empty one goes to onEmpty, and failures show a toast with the error
 * message. detach drops the view and cancels the request, so late results are ignored.
 */
package com.obdedex.com.book.presenter;

import android.content.Context;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class BooksPresenter {

    private static final String TAG = "BooksPresenter";

    private int userId;
    private BooksView view;
    private Context context;
    private String errorMessage;

    private Subscription subscription;

    public interface BooksView {
        void onBooksLoaded(List<Book> books);
        void onEmpty();
    }

    public BooksPresenter(int uid, Context context, BooksView view) {
        this.userId = uid;
        this.context = context;
        this.view = view;
        // Resolved once at construction and used when the fetch returns no result at all.
        this.errorMessage = this.context.getString(R.string.msg_network_error);
    }

    public void loadBooks(){
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                ListResultModel<Book> books = BookManager.fetchRemoteBooks(userId);
                if (books == null) {
                    // A null result means the request itself failed, so the generic network
                    // message is used.
                    subscriber.onError(new RuntimeException(errorMessage));
                } else if (books.getCode() == 200 && books.getError() == 0) {
                    ListResultModel.PageDataModel<Book> pageData = books.getData();
                    if(pageData != null){
                        // Missing page data is sent as null, so the view gets onEmpty rather than
                        // an error.
                        subscriber.onNext(pageData.getDataList());
                    }else {
                        subscriber.onNext(null);
                    }
                } else {
                    subscriber.onError(new RuntimeException(books.getMessage()));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Book>>() {
            @Override
            public void onCompleted() {
                subscription = null;
            }

            @Override
            public void onError(Throwable th) {
                // The toast shows either the generic network message or the server's own message.
                ToastUtil.show(null, th.getLocalizedMessage());
                LogHelper.log(TAG, "loadBooks", th);
            }

            @Override
            public void onNext(List<Book> list) {
                // The view may already have been detached, in which case the result is dropped.
                if(view != null){
                    if(list == null || list.size() == 0){
                        view.onEmpty();
                    }else {
                        view.onBooksLoaded(list);
                    }
                }
            }
        });
    }


    public void detach(){
        view = null;
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
}

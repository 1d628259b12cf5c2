/*
 * Event payload pairing a Book with a success flag. TransferMemberPresenter posts it with true and
 * a book that is null when no stored share book matched.
 */
package com.obdedex.com.myevents.sharebook.model;

import com.obdedex.com.book.model.Book;

public class TransferEvent {
    private Book mBook;
    private boolean mSuccess;

    public TransferEvent(Book book, boolean success) {
        this.mBook = book;
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public Book getBook() {
        return mBook;
    }
}

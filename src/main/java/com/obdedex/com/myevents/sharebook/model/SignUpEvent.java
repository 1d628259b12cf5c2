/*
 * Event payload holding one Book, stored by reference and replaceable through its setter.
 */
package com.obdedex.com.myevents.sharebook.model;

import com.obdedex.com.book.model.Book;

public class SignUpEvent {
    private Book mBook;

    public SignUpEvent(Book book) {
        this.mBook = book;
    }

    public Book getBook() {
        return mBook;
    }

    public void setBook(Book book) {
        this.mBook = book;
    }
}

/*
 * Holds a callback whose interface receives a list of books once they are loaded.
 */
package com.obdedex.com.print.preview.presenter;

import com.obdedex.com.book.model.Book;

import java.util.List;

public class BookListHolder {

  private BookListCallback callback;

  public interface BookListCallback {

    void onBooksLoaded(List<Book> bookList);

  }


}

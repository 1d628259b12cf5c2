/*
 * Supplies the ViewPager on the main screen with one fragment per Book in the list set through
 * setBooks. A book with bookId 0 and a non-zero uid gets a CreateBookFragment; every other book
 * gets a BookCoverFragment. Both kinds share the adapter's CoverConfig. getItemPosition makes
 * every page be rebuilt on each data change. getColorAt blends the colors of neighbouring books
 * for fractional scroll positions.
 */
package com.obdedex.com.myevents.cover;

import android.animation.ArgbEvaluator;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.obdedex.com.book.model.Book;
import com.obdedex.com.util.Logger;

import java.util.List;

/**
 * 用于主界面显示所有的本子
 */
public class BookPageAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "BookPageAdapter";

    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    private List<Book> books;

    private CoverConfig coverConfig;


    public List<Book> getBooks() {
        return books;
    }

    public BookPageAdapter(FragmentManager fm, CoverConfig coverConfig) {
        super(fm);
        this.coverConfig = coverConfig;
        Logger.info(TAG, "[init]");
    }

    public void setBooks(List<Book> books) {
        this.books = books;
        this.notifyDataSetChanged();
    }

    public int indexOfBook(Book book) {
        if (books == null || book == null) return -1;
        return books.indexOf(book);
    }

    /**
     * Returns null for an empty or unset list and for any index outside 0..size-1, so callers can
     * probe neighbours freely.
     */
    public Book getBook(int index) {
        if (getCount() == 0) {
            return null;
        }

        if (index < 0 || index > books.size() - 1) {
            return null;
        }
        return books.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.info(TAG, "instantiateItem:position=" + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        Logger.info(TAG, "getItem:position=" + position);
        Book book = getBook(position);
        if (book == null) {
            return null;
        }

        // A book with no server id but a user id is shown as a page for creating a book rather
        // than as a cover.
        if (book.getBookId() == 0 && book.getUid() != 0) {
            CreateBookFragment fragment = new CreateBookFragment();
            fragment.setBook(book);
            fragment.setCoverConfig(coverConfig);
            return fragment;
        } else {
            BookCoverFragment fragment = BookCoverFragment.newInstance(book);
            fragment.setConfig(this.coverConfig);
            fragment.setBook(book);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    /**
     * Position 1.25 blends 25% of the way from book 1's color to book 2's. Position -0.5 has no
     * previous book and returns book 0's color. An integer position returns that book's color
     * directly.
     */
    public int getColorAt(float position) {
        int prev = (int) Math.floor(position);
        int next = (int) Math.ceil(position);
        if (prev == next) {
            return books.get(next).getColor();
        }

        Book prevBook = getBook(prev);
        Book nextBook = getBook(next);
        if (prevBook == null && nextBook != null) {
            return nextBook.getColor();
        }

        if (prevBook != null && nextBook == null) {
            return prevBook.getColor();
        }

        // Both neighbours are missing here, so the result is 0, fully transparent.
        if (prevBook == null) {
            return 0;
        }

        int prevColor = prevBook.getColor();
        int nextColor = nextBook.getColor();
        return (int) colorEvaluator.evaluate(position - prev, prevColor, nextColor);
    }

    /**
     * 更新book对应实体
     * @return 更新的位置，未找到返回-1
     */
    public int updateBook(Book book) {
        if(books == null || book == null){
            return -1;
        }

        // Finds the entry through Book.equals and replaces it with the new instance.
        int index = books.indexOf(book);
        if(index >= 0) {
            books.set(index, book);
            notifyDataSetChanged();
        }

        return index;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE makes the pager destroy and recreate every fragment on
        // notifyDataSetChanged, so setBooks and updateBook show up at once.
        return PagerAdapter.POSITION_NONE;
    }

}

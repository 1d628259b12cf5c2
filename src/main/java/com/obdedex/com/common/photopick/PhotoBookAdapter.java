/*
 * Backs the album list in a ListView: each row shows one bucket's label and cover image, and the
 * cover is loaded through the app's image cache from a local file path. setBooks replaces the
 * whole list and refreshes the view. addBook and clear edit the list without notifying the view.
 */
package com.obdedex.com.common.photopick;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片目录列表适配器
 */
public class PhotoBookAdapter extends BaseAdapter {

    /**
     * Stays null until setBooks or addBook runs; every reader treats null as an empty list.
     */
    private List<PhotoQuery.PhotoBucket> books;

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return books==null?0:books.size();
    }

    public PhotoQuery.PhotoBucket getBook(int position){
        // Returns null when no list is held; an out-of-range position on a held list throws
        // IndexOutOfBoundsException.
        return books==null?null:books.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        BookViewHolder holder;
        // Each row is inflated once and its holder is stored as the view's tag, so recycled rows
        // skip the findViewById lookups.
        if (view == null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_photo_book_item, parent, false);
            holder = new BookViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (BookViewHolder) view.getTag();
        }

        PhotoQuery.PhotoBucket book = getBook(position);
        // The title shows bucketId, which PhotoListFragment fills with the readable label rather
        // than the map key.
        holder.titleView.setText(book.bucketId);
        AppState.getInstance().getImageCache().display("file://" + book.coverPath, holder.coverView);

        return view;
    }

    public void clear(){
        if (books!=null) {
            books.clear();
        }
    }

    public void addBook(PhotoQuery.PhotoBucket book) {
        if (books == null) {
            books = new ArrayList<>();
        }
        books.add(book);
    }

    /**
     * The given list is kept by reference, not copied, so a later clear() also empties the
     * caller's list.
     */
    public void setBooks(List<PhotoQuery.PhotoBucket> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public static class BookViewHolder {

        View itemView;
        TextView titleView;
        ImageView coverView;
        public BookViewHolder(View view) {
            itemView = view;
            coverView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.text);
        }
    }
}

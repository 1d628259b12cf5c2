/*
 * Shows the books from BookManager.queryBooks(true) as list rows and keeps one selected book,
 * which its row marks with a check icon. The constructor loads the books and then picks the first
 * selection from the project, or from the default flag when there is no project. selectBook and
 * reloadBooks change that state and call notifyDataSetChanged so the list redraws. getSelectedBook
 * returns the current choice. getView reuses row views through a BookViewHolder stored as the view
 * tag.
 */
package com.obdedex.com.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class BookSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Book> books;
     /**
      * May be null; when set, its share book id or book id picks the initial selection.
      */
     ProjectModel project;
    /**
     * Stays null until a matching book is found or selectBook is called; getView compares each
     * row's book to it with equals.
     */
    private Book selectedBook;
    public BookSelectAdapter(Context context, ProjectModel project) {
        this.project = project;
        // The books must be loaded before selectDefaultBook runs, because that method iterates
        // this list.
        this.books = BookManager.queryBooks(true);
        this.context = context;
        selectDefaultBook();
    }

    private void selectDefaultBook() {
        if(project != null) {
            // A positive share book id wins over the book id: with share id 5 and book id 3 the
            // target is 5, and with share id 0 it is 3.
            int bookid = project.getShareBookId()>0?project.getShareBookId():project.getBookId();
            for (int i = 0; i < books.size(); i++) {
                // The loop does not stop at a match, so with duplicate ids the last match wins; if
                // nothing matches, the selection is left unchanged.
                if(books.get(i).getBookId() == bookid) {
                    selectedBook = books.get(i);
                }
            }

        }else {
            for (int i = 0; i < books.size(); i++) {
                // Every book with isDefault equal to 1 overwrites the selection, so the last
                // default book in list order is chosen.
                if(books.get(i).getIsDefault() ==1) {
                    selectedBook = books.get(i);
                }
            }
        }
    }

    public void reloadBooks() {
        // selectedBook keeps the old object, so its row shows the check again only if Book.equals
        // treats the re-queried book as equal.
        this.books = BookManager.queryBooks(true);
        notifyDataSetChanged();
    }
    public void selectBook(Book book) {
        this.selectedBook = book;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing.
        return books == null ? 0:books.size();
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    public Book getBook(int position) {
        // Delegates to List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException;
        // getItem uses this path too.
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids describe slots rather than books and can change
        // after reloadBooks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        View view = null;
        // A new row is inflated once, its child views are cached in the holder, and the holder is
        // stored as the tag; recycled rows read the holder back.
        if (convertView == null) {
            holder = new BookViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.pre_book_select_item, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.text_title);
            holder.avatarView = (ImageView) view.findViewById(R.id.avatarImage);
            holder.lockView = (ImageView) view.findViewById(R.id.image_lock);
            holder.friendView = (ImageView) view.findViewById(R.id.image_friend);
            holder.checkView = (ImageView) view.findViewById(R.id.image_check);
            holder.defaultView = (ImageView) view.findViewById(R.id.text_default);
            view.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
            view = convertView;
        }
        // 绑定数据
        if (books !=null ) {
            Book book = books.get(position);
            if(book != null) {
                //title
                if (book.getTitle() != null) {
                    holder.titleView.setText(book.getTitle());
                } else {
                    // A null title is cleared to an empty string so a recycled row does not keep
                    // the previous book's title.
                    holder.titleView.setText("");
                }

                // 设置默认图标
                if (book.getIsDefault() == 1) {
                    holder.defaultView.setVisibility(View.VISIBLE);
                } else {
                    holder.defaultView.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(book.getCover())) {
                    // The requested image size comes from the avatar view's layout params, so the
                    // URL asks for the declared view size.
                    int imgW = holder.avatarView.getLayoutParams().width;
                    int imgH = holder.avatarView.getLayoutParams().width;
                    ImageLoaderFactory.get(context)
                            .display(ImageUrlUtil
                                            .buildImageUrl(book.getCover(), imgW, imgH,imgW),
                                    holder.avatarView);
                } else {
                    // An empty or null cover shows a fixed drawable, which also replaces any image
                    // left from a recycled row.
                    holder.avatarView.setImageResource(R.drawable.p8_dot);
                }

                // 设置图标
                holder.lockView.setVisibility(View.GONE);
                // Both icons are hidden first so a recycled row keeps none. A shared book then
                // shows the friend icon only when sharePrivacy is 0. An unshared book shows the
                // lock for privacy 0 and the friend icon for privacy 1; any other value shows
                // neither.
                holder.friendView.setVisibility(View.GONE);
                if (book.isShare()) {
                    if (book.getSharePrivacy() == 0) {
                        holder.friendView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (book.getPrivacy() == 0) {
                        holder.lockView.setVisibility(View.VISIBLE);
                    } else if (book.getPrivacy() == 1) {
                        holder.friendView.setVisibility(View.VISIBLE);
                    }
                }

                // 显示是否选中
                if (book.equals(selectedBook)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }

    /**
     * Holds the row's child views so getView does not call findViewById on every bind; checkView
     * is public, the rest package-private.
     */
    public static class BookViewHolder {
        ImageView avatarView;
        TextView titleView;
        public ImageView checkView;
        ImageView lockView;
        ImageView friendView;
        ImageView defaultView;
    }
}

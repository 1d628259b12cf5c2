package com.obdedex.com.print.preview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books that can be chosen for printing and marks the chosen one. The list comes from
 * BookManager.queryBooks(true), keeping only books with events or projects. Each row shows the
 * book's title, cover image with rounded corners, default badge, page count and a check mark when
 * it equals the selected book. The constructor fills the list before choosing its first book as
 * the default selection.
 */
public class SelectPrintBookAdapter extends BaseAdapter {

	private static final String LOG_TAG = "SelecPrintBookAdapter";
	private Context context;
	private List<Book> books = new ArrayList<Book>();
	private Book selectedBook;
    private final ImageLoader.LoadOptions imageOptions;

    public SelectPrintBookAdapter(Context context) {
		this.context = context;
        imageOptions = new ImageLoader.LoadOptions();
        // Covers are loaded with 8dp rounded corners.
        imageOptions.cornerRadius = DensityUtil.dp(8.0F);
        // refresh must run before selectDefaultBook, which reads the filled list.
        refresh();
        selectDefaultBook();
	}

	private void selectDefaultBook() {
		// With no books the selection stays null, so no row shows a check mark.
		if (books.size() > 0) {
			selectedBook = books.get(0);
		}
	}

	public void setSelectedBook(Book selectedBook) {
		this.selectedBook = selectedBook;
		// Redraws the rows so the check mark moves to the new selection.
		notifyDataSetChanged();
	}

	public void refresh() {
		// Clearing first means a null query result leaves the adapter empty rather than showing
		// stale books.
		this.books.clear();
		List<Book> books = BookManager.queryBooks(true);
        if (books == null) {
            LogHelper.debug(LOG_TAG,"refresh:books is null");
            notifyDataSetChanged();
            return;
        }
        LogHelper.debug(LOG_TAG,"refresh:books.size=" + books.size());
        for (Book book : books) {
            LogHelper.debug(LOG_TAG,"refresh:book=" + book);
            // A book is kept only if it has at least one event or at least one project counted by
            // BookManager.
            if (book.getEventNum() > 0 || BookManager.countBookProjects(book) > 0) {
                this.books.add(book);
            }
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (books == null) {
			return 0;
		}
		return books.size();
	}

	public Book getBook(int position) {
		return books.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Book> getBooks() {
		// Returns the adapter's own list rather than a copy.
		return this.books;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// New rows are inflated once and their child views cached in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.view_print_book_select_item,
					parent, false);
			holder.titleText = (TextView) view.findViewById(R.id.text_title);
			holder.avatarImage = (ImageView) view
					.findViewById(R.id.avatarImage);
			holder.lockImage = (ImageView) view.findViewById(R.id.image_lock);
			holder.friendImage = (ImageView) view
					.findViewById(R.id.image_friend);
			holder.checkImage = (ImageView) view
					.findViewById(R.id.image_check);
			holder.defaultImage = (ImageView) view
					.findViewById(R.id.text_default);
			holder.countText = (TextView) view.findViewById(R.id.text_count);
			view.setTag(holder);
        } else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		if (books == null) {
			return view;
		}

		Book book = books.get(position);

		if (book == null) {
			return view;
		}

		if (book.getTitle() != null) {
			holder.titleText.setText(book.getTitle());
		}

        if (book.getIsDefault() == 1) {
            holder.defaultImage.setVisibility(View.VISIBLE);
        } else {
            holder.defaultImage.setVisibility(View.GONE);
        }
		if (!TextUtils.isEmpty(book.getCover())) {
            int width = holder.avatarImage.getLayoutParams().width;
            // The cover URL is requested at the avatar's layout width, and that width is passed
            // for all three size arguments.
            String imgUrl = ImageUrlUtil.buildImageUrl(book.getCover(), width, width, width);
            ImageLoaderFactory.get(context).display(imgUrl, holder.avatarImage, imageOptions);
		}

		holder.lockImage.setVisibility(View.GONE);
		holder.friendImage.setVisibility(View.GONE);

		if (book.getPageCount() > 0) {
            // For example, 12 pages shows as "12页"; a count of zero or less clears the text.
            holder.countText.setText(String.format("%d页", book.getPageCount()));
        } else {
            holder.countText.setText(null);
        }

		// Selection is matched with Book.equals, not by position.
		if (book.equals(selectedBook)) {
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkImage.setVisibility(View.GONE);
		}

		return view;
	}

	public Book getSelectedBook() {
		return this.selectedBook;
	}

	/**
	 * Caches a row's child views so getView skips repeated findViewById lookups.
	 */
	public static class ViewHolder {
		TextView titleText;
		ImageView avatarImage;
		ImageView lockImage;
		ImageView friendImage;
		public ImageView checkImage;
		ImageView defaultImage;
		TextView countText;
	}

}

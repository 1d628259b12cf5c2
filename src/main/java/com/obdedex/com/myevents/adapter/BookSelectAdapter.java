/*
 * Backs an AdapterView listing books, one of which is marked as selected. setBooks supplies the
 * list and refreshes. getView inflates a row or reuses one through a holder stored in its tag,
 * then fills in the title. The selectedBook field, compared with equals, decides each title's
 * color, and setSelectedBook changes it and redraws every row.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;

import java.util.List;

public class BookSelectAdapter extends BaseAdapter{

    private List<Book> books;
    private Context context;
    /**
     * Compared with each row's book through Book.equals. When null, no row matches under the
     * equals contract.
     */
    private Book selectedBook;
    
    static class BookViewHolder{
        TextView title;
    }

    public BookSelectAdapter(Context context, Book selectedBook){
        this.selectedBook = selectedBook;
        this.context = context;
    }
    
    public void setBooks(List<Book> books){
        this.books = books;
        notifyDataSetChanged();
    }

    /**
     * Returns zero until setBooks supplies a non-null list, so no rows are drawn before data
     * arrives.
     */
    public int getCount() {
        if(books == null){
            return 0;
        }
        return books.size();
    }

    /**
     * Precondition: setBooks has supplied a list and position is within its size; otherwise the
     * List call throws.
     */
    public Book getBook(int position){
        return books.get(position);
    }

    public Object getItem(int position) {
        return getBook(position);
    }

    /**
     * Row ids are just positions, so they do not follow a book when setBooks reorders the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        BookViewHolder holder;
        // A new row stores its holder as the view tag and a recycled row reads it back, so
        // findViewById runs only once per inflated row.
        if(rowView == null){
            holder = new BookViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.book_select_item, parent, false);
            holder.title = (TextView) rowView.findViewById(R.id.text_title);
            
            rowView.setTag(holder);
        }else{
            holder = (BookViewHolder) convertView.getTag();
        }
        
        if(books != null){
            Book book = books.get(position);
            
            if(book != null){
                if(book.getTitle() != null){
                	// Default books (isDefault equal to 1) get the R.string.text_default text
                	// appended right after the title.
                	if(book.getIsDefault() == 1) {
                		holder.title.setText(book.getTitle() + context.getString(R.string.text_default));
                	}else {
                		holder.title.setText(book.getTitle());
                	}
                	
                }

                // The selected row gets one fixed color and every other row another, so a recycled
                // row never keeps the previous row's color.
                if(book.equals(selectedBook)){
                	holder.title.setTextColor(Color.parseColor("#01A973"));
                }else{
                	holder.title.setTextColor(Color.parseColor("#333333"));
                }

            }
        }
        return rowView;
    }

    public void setSelectedBook(Book book) {
        selectedBook = book;
        this.notifyDataSetChanged();
    }

    public Book getSelectedBook() {
        return selectedBook;
    }
}

/*
 * Models a Book kept in its own table with an extra owner id column, built from a plain Book by
 * copying Book's declared fields reflectively. Its parcel format is Book's parcel data followed by
 * the owner id. Equality is decided by book id alone.
 */
package com.obdedex.com.myevents.sharebook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;
import com.obdedex.com.book.model.Book;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Table("t_mori_share_book")
public class ShareBook extends Book implements Parcelable {
    @Column("own_id")
    private int mOwnId;

    public ShareBook() {
        super();
    }

    /**
     * Copies every instance field declared directly in Book, including private ones, by reflection. Fields
     * of Book's own superclasses are not copied. A failure partway only prints the trace, leaving
     * the remaining fields at their defaults.
     */
    public ShareBook(Book book) {
        try {
            Field fields[] = Book.class.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(this, field.get(book));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the reflective copy first and then sets the owner id. The copy never touches this field
     * because it is declared in ShareBook, not Book.
     */
    public ShareBook(Book book, int ownId) {
        this(book);
        this.mOwnId = ownId;
    }

    /**
     * super(in) consumes Book's part of the parcel first, so the owner id must be read last to
     * mirror writeToParcel.
     */
    protected ShareBook(Parcel in) {
        super(in);
        mOwnId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mOwnId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareBook> CREATOR = new Creator<ShareBook>() {
        @Override
        public ShareBook createFromParcel(Parcel in) {
            return new ShareBook(in);
        }

        @Override
        public ShareBook[] newArray(int size) {
            return new ShareBook[size];
        }
    };

    public int getOwnId() {
        return mOwnId;
    }

    public void setOwnId(int ownId) {
        this.mOwnId = ownId;
    }

    /**
     * Equal to any Book, not only a ShareBook, that has the same book id. The owner id and every
     * other field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (!(o instanceof Book)) return false;
        Book book = (Book) o;
        if (getBookId() != book.getBookId()) {
            return false;
        }
        return true;
    }
}

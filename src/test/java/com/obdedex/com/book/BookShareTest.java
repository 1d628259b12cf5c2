package com.obdedex.com.book;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.obdedex.com.R;
import com.obdedex.com.book.dialog.BookShareDialog;
import com.obdedex.com.book.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 13 of P8: sharing a book copies its link; a book without one says so. */
@RunWith(RobolectricTestRunner.class)
public class BookShareTest {

    private static Book book(String url) {
        Book b = new Book();
        b.setUid(555);
        b.setBookId(7);
        b.setTitle("Trip");
        b.setShareUrl(url);
        return b;
    }

    @Test
    public void copyLinkPutsTheBooksLinkOnTheClipboardOrToastsWithoutOne() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);

        BookShareDialog dialog = new BookShareDialog(host, book("http://share.example/book/7"));
        dialog.show();
        dialog.findViewById(R.id.btnShareLink).performClick();
        assertEquals("http://share.example/book/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        BookShareDialog noLink = new BookShareDialog(host, book(null));
        noLink.show();
        noLink.findViewById(R.id.btnShareLink).performClick();
        assertEquals(host.getString(R.string.msg_copy_link_failed), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Builds one row view per shared-book member inside a container, showing each member's avatar and
 * nickname and an admin badge for the member whose uid matches the book's admin uid. Every avatar
 * shares one static click listener that reads the member uid from the view tag and opens that
 * user's trends web page.
 */
package com.obdedex.com.myevents.sharebook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

import java.util.List;

public class MemberViews {

    /**
     * One shared listener for all avatar views; it acts only when the tag is an Integer, which is
     * what populateMembers stores from the member uid, and it opens the "trends/%s" web page
     * filled in with that tag's string value.
     */
    private static View.OnClickListener trendsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                WebHelper.openWebView(v.getContext(), "", "trends/%s", tag.toString());
            }
        }
    };

    /**
     * Appends rows to the container without removing what is already there, so calling it twice
     * for the same container shows every member twice; an empty list adds nothing.
     */
    public static void populateMembers(ViewGroup container, List<BookMember> memberList, Book book) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.cornerRadius = -1;

        for (BookMember bm : memberList) {
            // Inflating with attachToRoot false returns the row itself while still using the
            // container's layout params; the explicit addView then attaches it.
            final View view = inflater.inflate(R.layout.view_book_menber_item, container, false);
            container.addView(view);

            ImageView iconView = (ImageView) view.findViewById(R.id.user_icon);

            // 个人主页
            iconView.setOnClickListener(trendsClickListener);
            // The uid is stored as the tag so the shared listener can tell which member was
            // tapped.
            iconView.setTag(bm.getUid());

            TextView nameView = (TextView) view.findViewById(R.id.nickname);

            ImageView adminIconView = (ImageView) view.findViewById(R.id.admin_icon);

            ImageLoaderFactory.get(container.getContext()).display(bm.getThumb(), iconView, options);

            // Uses GONE rather than INVISIBLE so the badge takes no space on rows that are not the
            // admin's.
            if (bm.getUid() == book.getAdminUid()) {
                adminIconView.setVisibility(View.VISIBLE);
            } else {
                adminIconView.setVisibility(View.GONE);
            }
            nameView.setText(bm.getNickname());
        }
    }
}

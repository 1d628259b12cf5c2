/*
 * Connects BookEventsActivity's view fields to the views with matching ids under a root view, and
 * clears them again. The one-argument constructor uses the activity's decor view as that root.
 * Utils.findRequiredView and findRequiredViewAsType throw when an id is absent or of the wrong
 * type, naming the field in the message. unbind nulls every field and may run only once: a second
 * call finds target already null and throws IllegalStateException.
 */
package com.obdedex.com.book.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyViewPager;

public class BookEventsActivity_ViewBinding implements Unbinder {
  private BookEventsActivity target;

  @UiThread
  public BookEventsActivity_ViewBinding(BookEventsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookEventsActivity_ViewBinding(BookEventsActivity target, View source) {
    this.target = target;

    target.imgEventCard = Utils.findRequiredViewAsType(source, R.id.img_event_card, "field 'imgEventCard'", ImageView.class);
    target.imgEventPic = Utils.findRequiredViewAsType(source, R.id.img_event_pic, "field 'imgEventPic'", ImageView.class);
    target.imgEventList = Utils.findRequiredViewAsType(source, R.id.img_event_list, "field 'imgEventList'", ImageView.class);
    target.mFragmentsViewPager = Utils.findRequiredViewAsType(source, R.id.fragments, "field 'mFragmentsViewPager'", MyViewPager.class);
    target.mTextEventSize = Utils.findRequiredViewAsType(source, R.id.text_event_size, "field 'mTextEventSize'", TextView.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mImageTitleDown = Utils.findRequiredViewAsType(source, R.id.image_title_down, "field 'mImageTitleDown'", ImageView.class);
    target.mLayoutChooseBook = Utils.findRequiredViewAsType(source, R.id.layout_choose_book, "field 'mLayoutChooseBook'", FrameLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_book, "field 'mListView'", ListView.class);
    // mBookTitleLayout is bound as a plain View, so no type check applies to it.
    target.mBookTitleLayout = Utils.findRequiredView(source, R.id.book_title_layout, "field 'mBookTitleLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEventsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of running
    // again.
    this.target = null;

    target.imgEventCard = null;
    target.imgEventPic = null;
    target.imgEventList = null;
    target.mFragmentsViewPager = null;
    target.mTextEventSize = null;
    target.mTextTitle = null;
    target.mImageTitleDown = null;
    target.mLayoutChooseBook = null;
    target.mListView = null;
    target.mBookTitleLayout = null;
  }
}

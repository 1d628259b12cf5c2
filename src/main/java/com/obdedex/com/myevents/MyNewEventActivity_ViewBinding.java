/*
 * Binds the views of a MyNewEventActivity to its fields and releases them again. The constructor
 * looks up each view by id under a root view and assigns it to the matching field on the activity.
 * unbind clears the same fields and can run only once per binding. The binding has to be created
 * after the activity's layout is set, or the lookups fail.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyViewPager;

public class MyNewEventActivity_ViewBinding implements Unbinder {
  private MyNewEventActivity target;

  @UiThread
  public MyNewEventActivity_ViewBinding(MyNewEventActivity target) {
    // Uses the window's decor view as the lookup root, so every view in the content layout the
    // activity has set can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyNewEventActivity_ViewBinding(MyNewEventActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field name is only used to build that error message.
    target.imgEventCard = Utils.findRequiredViewAsType(source, R.id.img_event_card, "field 'imgEventCard'", ImageView.class);
    target.imgEventPic = Utils.findRequiredViewAsType(source, R.id.img_event_pic, "field 'imgEventPic'", ImageView.class);
    target.imgEventList = Utils.findRequiredViewAsType(source, R.id.img_event_list, "field 'imgEventList'", ImageView.class);
    target.mFragmentsViewPager = Utils.findRequiredViewAsType(source, R.id.fragments, "field 'mFragmentsViewPager'", MyViewPager.class);
    target.imageEditBook = Utils.findRequiredViewAsType(source, R.id.image_edit_book, "field 'imageEditBook'", ImageView.class);
    target.mTextEventSize = Utils.findRequiredViewAsType(source, R.id.text_event_size, "field 'mTextEventSize'", TextView.class);
    // mMyEventsToggleRed and mTitleLayout are bound as plain View, so no type check or cast
    // applies to them.
    target.mMyEventsToggleRed = Utils.findRequiredView(source, R.id.my_events_toggle_red, "field 'mMyEventsToggleRed'");
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mImageTitleDown = Utils.findRequiredViewAsType(source, R.id.image_title_down, "field 'mImageTitleDown'", ImageView.class);
    target.mLayoutChooseBook = Utils.findRequiredViewAsType(source, R.id.layout_choose_book, "field 'mLayoutChooseBook'", FrameLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_book, "field 'mListView'", ListView.class);
    target.mTitleLayout = Utils.findRequiredView(source, R.id.title_layout, "field 'mTitleLayout'");
    target.mShareMessageContainer = Utils.findRequiredViewAsType(source, R.id.share_book_message_container, "field 'mShareMessageContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyNewEventActivity target = this.target;
    // target is cleared on the first call, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the view tree once it is no longer
    // bound.
    target.imgEventCard = null;
    target.imgEventPic = null;
    target.imgEventList = null;
    target.mFragmentsViewPager = null;
    target.imageEditBook = null;
    target.mTextEventSize = null;
    target.mMyEventsToggleRed = null;
    target.mTextTitle = null;
    target.mImageTitleDown = null;
    target.mLayoutChooseBook = null;
    target.mListView = null;
    target.mTitleLayout = null;
    target.mShareMessageContainer = null;
  }
}

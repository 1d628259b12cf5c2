/*
 * Connects a MyEventPreviewFragment to the views of its layout and later disconnects it. The
 * constructor looks up each view by id in the given root and writes eight of them straight into
 * the fragment's fields. It also gives nine clickable views a debouncing listener that forwards to
 * the fragment's single onViewClick. Those nine views are kept here as well, because unbind must
 * reach them to remove the listeners after it has cleared the fragment's fields. Construction and
 * unbind are each meant to run once, on the UI thread, in that order.
 */
package com.obdedex.com.myevents.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class MyEventPreviewFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is how a second unbind call is detected.
   */
  private MyEventPreviewFragment target;

  /**
   * This and the following view fields exist only so unbind can detach the click listeners that
   * the constructor sets.
   */
  private View shareButton;

  private View backButton;

  private View deleteButton;

  private View copyButton;

  private View editButton;

  private View moveButton;

  private View editInfoButton;

  private View likeLayout;

  private View commentLayout;

  @UiThread
  public MyEventPreviewFragment_ViewBinding(final MyEventPreviewFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn before that view is stored in its own field.
    View view;
    // Required lookups: in ButterKnife these fail with an exception quoting the description string
    // when the id is absent or, for the typed form, when the view has another class.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.imageList, "field 'mListView'", RecyclerView.class);
    target.mTextTitile = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitile'", TextView.class);
    target.mMoverRedPoint = Utils.findRequiredView(source, R.id.move_red_view, "field 'mMoverRedPoint'");
    target.mTextCommentNum = Utils.findRequiredViewAsType(source, R.id.text_comment_num, "field 'mTextCommentNum'", TextView.class);
    target.mTextLikeNum = Utils.findRequiredViewAsType(source, R.id.text_like_num, "field 'mTextLikeNum'", TextView.class);
    target.mLikeCommentLayout = Utils.findRequiredView(source, R.id.like_comment_layout, "field 'mLikeCommentLayout'");
    target.mBottomLayout = Utils.findRequiredView(source, R.id.myproject_bottom_layout, "field 'mBottomLayout'");
    target.mTitleLayout = Utils.findRequiredView(source, R.id.event_title_layout, "field 'mTitleLayout'");
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'onViewClick'");
    shareButton = view;
    // All nine listeners call the same onViewClick, so the fragment must tell the sources apart by
    // the passed view, for example by its id. The debouncing base class ignores further clicks on
    // any of these views until the main thread has run the re-enable step it posts after each
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onViewClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onViewClick'");
    deleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopy, "method 'onViewClick'");
    copyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEdit, "method 'onViewClick'");
    editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMove, "method 'onViewClick'");
    moveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_info, "method 'onViewClick'");
    editInfoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_like, "method 'onViewClick'");
    likeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_comment, "method 'onViewClick'");
    commentLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local and clears the field before anything else, so the check below
    // throws on any repeated unbind; the rest of the method only touches the local.
    MyEventPreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextTitile = null;
    target.mMoverRedPoint = null;
    target.mTextCommentNum = null;
    target.mTextLikeNum = null;
    target.mLikeCommentLayout = null;
    target.mBottomLayout = null;
    target.mTitleLayout = null;

    // The listeners must be removed because each anonymous listener holds the fragment, so a view
    // that outlives the binding would otherwise keep the fragment reachable.
    shareButton.setOnClickListener(null);
    shareButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    deleteButton.setOnClickListener(null);
    deleteButton = null;
    copyButton.setOnClickListener(null);
    copyButton = null;
    editButton.setOnClickListener(null);
    editButton = null;
    moveButton.setOnClickListener(null);
    moveButton = null;
    editInfoButton.setOnClickListener(null);
    editInfoButton = null;
    likeLayout.setOnClickListener(null);
    likeLayout = null;
    commentLayout.setOnClickListener(null);
    commentLayout = null;
  }
}

/*
 * Routes clicks on eight views of the share layout to ShareFragment.onViewClicked, each through a
 * debouncing listener, and binds no fields. Every view is kept in a field only so that unbind can
 * remove its listener. unbind can run once, and clears the target before the listeners.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  private View weChatView;

  private View friendCircleView;

  private View sinaView;

  private View qqZoneView;

  private View qqView;

  private View shareItemsView;

  private View copyLinkView;

  private View otherView;

  @UiThread
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so the layout must contain all eight ids or binding throws.
    view = Utils.findRequiredView(source, R.id.tv_share_we_chat, "method 'onViewClicked'");
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_friend_circle, "method 'onViewClicked'");
    friendCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_sina, "method 'onViewClicked'");
    sinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_qq_zone, "method 'onViewClicked'");
    qqZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_qq, "method 'onViewClicked'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The container of the share buttons is also bound; in the fragment its tap reaches the
    // default branch and simply dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.share_items, "method 'onViewClicked'");
    shareItemsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy_link, "method 'onViewClicked'");
    copyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_other, "method 'onViewClicked'");
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a repeated unbind, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    weChatView.setOnClickListener(null);
    weChatView = null;
    friendCircleView.setOnClickListener(null);
    friendCircleView = null;
    sinaView.setOnClickListener(null);
    sinaView = null;
    qqZoneView.setOnClickListener(null);
    qqZoneView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    shareItemsView.setOnClickListener(null);
    shareItemsView = null;
    copyLinkView.setOnClickListener(null);
    copyLinkView = null;
    otherView.setOnClickListener(null);
    otherView = null;
  }
}

/*
 * Fills the activity's search bar, list, empty-list layout and title fields from its window, and
 * nulls them on unbind. It uses the same view ids as the address-book screen's binding, so both
 * layouts must hold these ids.
 */
package com.obdedex.com.friend.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Binds the @BindView fields of WeiboFindFriendActivity (what Butter Knife's processor makes for it).
 */
public class WeiboFindFriendActivity_ViewBinding implements Unbinder {
  private WeiboFindFriendActivity target;

  @UiThread
  public WeiboFindFriendActivity_ViewBinding(WeiboFindFriendActivity target) {
    // The decor view is searched, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeiboFindFriendActivity_ViewBinding(WeiboFindFriendActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, and the message names
    // the field.
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearch'", LinearLayout.class);
    target.listAddressFriend = Utils.findRequiredViewAsType(source, R.id.list_address_friend, "field 'listAddressFriend'", ListView.class);
    target.layoutNoAddressFriend = Utils.findRequiredViewAsType(source, R.id.layout_no_address_friend, "field 'layoutNoAddressFriend'", LinearLayout.class);
    target.text_title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'text_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeiboFindFriendActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSearch = null;
    target.listAddressFriend = null;
    target.layoutNoAddressFriend = null;
    target.text_title = null;
  }
}

/*
 * Binds the activity's one list view from its window into its field, and clears that field on
 * unbind.
 */
package com.obdedex.com.friend.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Binds the @BindView fields of NewAddFriendActivity (what Butter Knife's processor makes for it).
 */
public class NewAddFriendActivity_ViewBinding implements Unbinder {
  private NewAddFriendActivity target;

  @UiThread
  public NewAddFriendActivity_ViewBinding(NewAddFriendActivity target) {
    // The decor view is searched, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAddFriendActivity_ViewBinding(NewAddFriendActivity target, View source) {
    this.target = target;

    target.listAddNewFriend = Utils.findRequiredViewAsType(source, R.id.list_add_new_friend, "field 'listAddNewFriend'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAddFriendActivity target = this.target;
    // target is nulled before the field, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listAddNewFriend = null;
  }
}

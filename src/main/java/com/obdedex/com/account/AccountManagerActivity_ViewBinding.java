/*
 * Binds the two account containers of AccountManagerActivity and clears them again on unbind.
 */
package com.obdedex.com.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class AccountManagerActivity_ViewBinding implements Unbinder {
  private AccountManagerActivity target;

  /**
   * With no root given, lookups search the activity's whole window through its decor view.
   */
  @UiThread
  public AccountManagerActivity_ViewBinding(AccountManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountManagerActivity_ViewBinding(AccountManagerActivity target, View source) {
    this.target = target;

    target.mCurrentAccountContent = Utils.findRequiredViewAsType(source, R.id.content_current_account, "field 'mCurrentAccountContent'", ViewGroup.class);
    target.mOtherAccountContent = Utils.findRequiredViewAsType(source, R.id.content_other_account, "field 'mOtherAccountContent'", ViewGroup.class);
  }

  /**
   * Nulling target first makes a second unbind throw; after that, the activity's container fields
   * are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    AccountManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentAccountContent = null;
    target.mOtherAccountContent = null;
  }
}

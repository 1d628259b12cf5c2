/*
 * Connects BookMemberActivity's two member containers and the invited label to its layout by
 * looking each view up by id under a root view. unbind clears those fields once; a second call
 * throws.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class BookMemberActivity_ViewBinding implements Unbinder {
    private BookMemberActivity target;

    @UiThread
    public BookMemberActivity_ViewBinding(BookMemberActivity target) {
        // With no root given, the lookup searches the window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookMemberActivity_ViewBinding(BookMemberActivity target, View source) {
        this.target = target;

        target.mMembersLayout = Utils.findRequiredViewAsType(source, R.id.book_members_layout, "field 'mMembersLayout'", ViewGroup.class);
        target.mUnJoinedLayout = Utils.findRequiredViewAsType(source, R.id.book_members_join_layout, "field 'mUnJoinedLayout'", ViewGroup.class);
        // The label is stored as a plain View because it is only shown or hidden.
        target.mUnJoinedLabel = Utils.findRequiredView(source, R.id.label_be_join, "field 'mUnJoinedLabel'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BookMemberActivity target = this.target;
        // A null target marks bindings that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMembersLayout = null;
        target.mUnJoinedLayout = null;
        target.mUnJoinedLabel = null;

    }

}

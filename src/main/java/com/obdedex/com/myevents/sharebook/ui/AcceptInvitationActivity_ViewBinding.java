/*
 * Connects AcceptInvitationActivity's view fields and click handler to its layout. The constructor
 * looks up each view by id under the given root, stores it on the target, and makes taps on the
 * accept text and the back icon call onViewClicked through debouncing listeners. unbind undoes
 * this once: it clears the fields and listeners, and a second call throws.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.book.view.CoverView;

public class AcceptInvitationActivity_ViewBinding implements Unbinder {
    private AcceptInvitationActivity target;

    private View acceptView;
    private View removeBackView;

    @UiThread
    public AcceptInvitationActivity_ViewBinding(AcceptInvitationActivity target) {
        // With no root given, the lookup searches the window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AcceptInvitationActivity_ViewBinding(final AcceptInvitationActivity target, View source) {
        this.target = target;

        target.mInviteAvatar = Utils.findRequiredViewAsType(source, R.id.iv_invite_avatar, "field 'mInviteAvatar'", ImageView.class);
        target.mInviteName = Utils.findRequiredViewAsType(source, R.id.tv_invite_name, "field 'mInviteName'", TextView.class);
        target.mInviteContent = Utils.findRequiredViewAsType(source, R.id.tv_invite_content, "field 'mInviteContent'", TextView.class);
        target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);
        // The accept view is looked up once and used twice: it is cast into the mAccept field and
        // it receives the click listener, so the error description names both uses.
        acceptView = Utils.findRequiredView(source, R.id.tv_accept, "field 'mAccept' and method 'onViewClicked'");
        target.mAccept = Utils.castView(acceptView, R.id.tv_accept, "field 'mAccept'", TextView.class);
        acceptView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // The back icon has no field on the target and is held here only so that unbind can remove
        // its listener.
        removeBackView = Utils.findRequiredView(source, R.id.iv_remove_back, "method 'onViewClicked'");
        removeBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        AcceptInvitationActivity target = this.target;
        // A null target marks bindings that were already cleared, so calling unbind twice fails
        // here instead of clearing things again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInviteAvatar = null;
        target.mInviteName = null;
        target.mInviteContent = null;
        target.mCoverView = null;
        target.mAccept = null;

        // Listeners are removed so the detached views no longer call into the activity.
        acceptView.setOnClickListener(null);
        this.acceptView = null;
        removeBackView.setOnClickListener(null);
        this.removeBackView = null;

    }

}

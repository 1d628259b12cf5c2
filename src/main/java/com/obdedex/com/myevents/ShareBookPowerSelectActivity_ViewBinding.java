/*
 * Binds ShareBookPowerSelectActivity's power_layout container to its field and clears it on
 * unbind.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class ShareBookPowerSelectActivity_ViewBinding implements Unbinder {
    private ShareBookPowerSelectActivity target;

    @UiThread
    public ShareBookPowerSelectActivity_ViewBinding(ShareBookPowerSelectActivity target) {
        // Uses the window's decor view as the root for the lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShareBookPowerSelectActivity_ViewBinding(ShareBookPowerSelectActivity target, View source) {
        this.target = target;

        // Fails when power_layout is missing or is not a ViewGroup.
        target.mPowerLayout = Utils.findRequiredViewAsType(source, R.id.power_layout, "field 'mPowerLayout'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareBookPowerSelectActivity target = this.target;
        // A second unbind throws, because target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mPowerLayout = null;
    }
}

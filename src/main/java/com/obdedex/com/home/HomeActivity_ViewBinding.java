/*
 * Connects HomeActivity's sixteen view fields to the layout and disconnects them again. The
 * constructor looks up each id under the source view, casting where a type is given, and writes
 * the result into the activity's field. unbind nulls the same fields and then clears target, so a
 * second call throws. Each lookup uses the required form, which fails with an error naming the
 * field when the id is absent.
 */
package com.obdedex.com.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyViewPager;

public class HomeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses it to detect a repeated call.
     */
    private HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        // The one-argument form searches the window's decor view, so ids are found anywhere in the
        // window content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        // A layout missing any of these ids fails here at binding time, not at first use of the
        // field.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.my_pager, "field 'mViewPager'", MyViewPager.class);
        target.mAddImage = Utils.findRequiredViewAsType(source, R.id.image_add, "field 'mAddImage'", ImageView.class);
        target.mLayoutSpace = Utils.findRequiredViewAsType(source, R.id.layout_space, "field 'mLayoutSpace'", LinearLayout.class);
        target.mLayoutStore = Utils.findRequiredViewAsType(source, R.id.layout_store, "field 'mLayoutStore'", LinearLayout.class);
        target.mLayoutMine = Utils.findRequiredViewAsType(source, R.id.layout_mine, "field 'mLayoutMine'", RelativeLayout.class);
        target.mLayoutWorld = Utils.findRequiredViewAsType(source, R.id.layout_world, "field 'mLayoutWorld'", RelativeLayout.class);
        target.mImageSpace = Utils.findRequiredViewAsType(source, R.id.image_space, "field 'mImageSpace'", ImageView.class);
        target.mImageStore = Utils.findRequiredViewAsType(source, R.id.image_store, "field 'mImageStore'", ImageView.class);
        target.mImageMine = Utils.findRequiredViewAsType(source, R.id.image_mine, "field 'mImageMine'", ImageView.class);
        target.mImageWorld = Utils.findRequiredViewAsType(source, R.id.image_world, "field 'mImageWorld'", ImageView.class);
        target.worldRedView = Utils.findRequiredView(source, R.id.world_red_view, "field 'worldRedView'");
        target.mineRedView = Utils.findRequiredView(source, R.id.mine_red_view, "field 'mineRedView'");
        // The create-panel views are bound in the same pass as the tab views.
        target.mLayoutCreateComment = Utils.findRequiredViewAsType(source, R.id.layout_create_comment, "field 'mLayoutCreateComment'", LinearLayout.class);
        target.mImageAddNew = Utils.findRequiredViewAsType(source, R.id.image_add_new, "field 'mImageAddNew'", ImageView.class);
        target.mImageBook = Utils.findRequiredViewAsType(source, R.id.image_book, "field 'mImageBook'", ImageView.class);
        target.mImageMoment = Utils.findRequiredViewAsType(source, R.id.image_moment, "field 'mImageMoment'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        // Reading target first and then nulling it makes any later unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, activity code that null-checks these fields, such as the red-dot setters,
        // skips its work.
        target.mViewPager = null;
        target.mAddImage = null;
        target.mLayoutSpace = null;
        target.mLayoutStore = null;
        target.mLayoutMine = null;
        target.mLayoutWorld = null;
        target.mImageSpace = null;
        target.mImageStore = null;
        target.mImageMine = null;
        target.mImageWorld = null;
        target.worldRedView = null;
        target.mineRedView = null;
        target.mLayoutCreateComment = null;
        target.mImageAddNew = null;
        target.mImageBook = null;
        target.mImageMoment = null;
    }
}

/*
 * Connects BookSchoolInfoActivity's five text fields and its profession row to its layout by
 * looking each view up by id under a root view. unbind clears those six fields once; a second call
 * throws.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class BookSchoolInfoActivity_ViewBinding implements Unbinder {
    private BookSchoolInfoActivity target;

    @UiThread
    public BookSchoolInfoActivity_ViewBinding(BookSchoolInfoActivity target) {
        // With no root given, the lookup searches the window's whole decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookSchoolInfoActivity_ViewBinding(BookSchoolInfoActivity target, View source) {
        this.target = target;

        target.mTextSchoolType = Utils.findRequiredViewAsType(source, R.id.text_school_type, "field 'mTextSchoolType'", TextView.class);
        target.mSchoolLocation = Utils.findRequiredViewAsType(source, R.id.text_school_location, "field 'mSchoolLocation'", TextView.class);
        target.mTextStartSchool = Utils.findRequiredViewAsType(source, R.id.text_start_school, "field 'mTextStartSchool'", TextView.class);
        target.mProfession = Utils.findRequiredViewAsType(source, R.id.text_profession, "field 'mProfession'", TextView.class);
        target.textNameSchool = Utils.findRequiredViewAsType(source, R.id.text_name_school, "field 'textNameSchool'", TextView.class);
        // The profession row is bound as a LinearLayout so that setMajorVisibility can show or
        // hide the whole row, not just its text.
        target.mProfessionLayout = Utils.findRequiredViewAsType(source, R.id.ll_school_profession, "field 'mProfessionLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookSchoolInfoActivity target = this.target;
        // A null target marks bindings that were already cleared, so calling unbind twice fails
        // here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextSchoolType = null;
        target.mSchoolLocation = null;
        target.mTextStartSchool = null;
        target.mProfession = null;
        target.textNameSchool = null;
        target.mProfessionLayout = null;

    }

}

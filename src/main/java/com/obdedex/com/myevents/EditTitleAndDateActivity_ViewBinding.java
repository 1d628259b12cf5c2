/*
 * Binds the title field and date text of an EditTitleAndDateActivity from a root view and clears
 * them again on unbind, which may be called only once.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class EditTitleAndDateActivity_ViewBinding implements Unbinder {
    private EditTitleAndDateActivity target;

    @UiThread
    public EditTitleAndDateActivity_ViewBinding(EditTitleAndDateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditTitleAndDateActivity_ViewBinding(EditTitleAndDateActivity target, View source) {
        this.target = target;

        // Either lookup throws IllegalStateException if the id is missing from source or the view
        // is not of the given class.
        target.mEditTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'mEditTitle'", EditText.class);
        target.mTextDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'mTextDate'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditTitleAndDateActivity target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditTitle = null;
        target.mTextDate = null;
    }
}

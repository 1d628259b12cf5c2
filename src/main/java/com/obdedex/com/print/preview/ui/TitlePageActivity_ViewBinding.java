/*
 * Binds the four activity fields by looking up each view id under a source view and casting it to
 * the field's type. unbind() nulls the fields and drops the target, and a second call throws.
 */
package com.obdedex.com.print.preview.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class TitlePageActivity_ViewBinding implements Unbinder {
  private TitlePageActivity target;

  @UiThread
  public TitlePageActivity_ViewBinding(TitlePageActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TitlePageActivity_ViewBinding(TitlePageActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws when the id is missing or the view has another
    // type; the quoted field name goes into that error message.
    target.mImageBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mImageBack'", ImageView.class);
    target.editPraface = Utils.findRequiredViewAsType(source, R.id.edit_preface, "field 'editPraface'", EditText.class);
    target.editAuthor = Utils.findRequiredViewAsType(source, R.id.edit_author, "field 'editAuthor'", EditText.class);
    target.textSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'textSave'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitlePageActivity target = this.target;
    // Clearing target first makes a repeated unbind fail loudly instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageBack = null;
    target.editPraface = null;
    target.editAuthor = null;
    target.textSave = null;
  }
}

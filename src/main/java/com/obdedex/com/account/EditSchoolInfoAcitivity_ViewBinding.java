/*
 * Connects EditSchoolInfoAcitivity's view fields to views in its layout by id, and clears them
 * again in unbind. Each lookup uses ButterKnife's required-view helpers and passes a field
 * description for their error messages.
 */
package com.obdedex.com.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class EditSchoolInfoAcitivity_ViewBinding implements Unbinder
{
  private EditSchoolInfoAcitivity target;
  
  @UiThread
  public EditSchoolInfoAcitivity_ViewBinding(EditSchoolInfoAcitivity target)
  {
    // With no source view given, lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }
  
  @UiThread
  public EditSchoolInfoAcitivity_ViewBinding(EditSchoolInfoAcitivity target, View source)
  {
    this.target = target;
    target.mTextSchoolType = Utils.findRequiredViewAsType(source, R.id.text_school_type, "field 'mTextSchoolType'", TextView.class);
    target.mTextStartSchool = Utils.findRequiredViewAsType(source, R.id.text_start_school, "field 'mTextStartSchool'", TextView.class);
    target.mEditMajor = Utils.findRequiredViewAsType(source, R.id.edit_major, "field 'mEditMajor'", TextView.class);
    target.mLayoutMajor = Utils.findRequiredView(source, R.id.layout_major, "field 'mLayoutMajor'");
    target.mTextSave = Utils.findRequiredViewAsType(source, R.id.text_save, "field 'mTextSave'", TextView.class);
    target.textNameSchool = Utils.findRequiredViewAsType(source, R.id.text_name_school, "field 'textNameSchool'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    EditSchoolInfoAcitivity target = this.target;
    // unbind may run only once; a second call throws because target was cleared by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mTextSchoolType = null;
    target.mTextStartSchool = null;
    target.mEditMajor = null;
    target.mLayoutMajor = null;
    target.mTextSave = null;
    target.textNameSchool = null;
  }
}

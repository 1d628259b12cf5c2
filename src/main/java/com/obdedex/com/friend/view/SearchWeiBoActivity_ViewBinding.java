/*
 * Binds the five annotated views of SearchWeiBoActivity: the constructor looks each id up under
 * the source view and assigns it to its field, failing if a view is missing or has another type,
 * and unbind sets those fields back to null.
 */
package com.obdedex.com.friend.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class SearchWeiBoActivity_ViewBinding implements Unbinder {
  private SearchWeiBoActivity target;

  @UiThread
  public SearchWeiBoActivity_ViewBinding(SearchWeiBoActivity target) {
    // Without an explicit source, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchWeiBoActivity_ViewBinding(SearchWeiBoActivity target, View source) {
    this.target = target;

    target.textCancel = Utils.findRequiredViewAsType(source, R.id.text_cancel, "field 'textCancel'", TextView.class);
    target.imageClear = Utils.findRequiredViewAsType(source, R.id.image_clear, "field 'imageClear'", ImageView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
    target.listAddressFriend = Utils.findRequiredViewAsType(source, R.id.list_address_friend, "field 'listAddressFriend'", ListView.class);
    target.layoutNoResult = Utils.findRequiredViewAsType(source, R.id.layout_no_result, "field 'layoutNoResult'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWeiBoActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textCancel = null;
    target.imageClear = null;
    target.editSearch = null;
    target.listAddressFriend = null;
    target.layoutNoResult = null;

    // Dropping the reference makes this binding single-use.
    this.target = null;
  }
}

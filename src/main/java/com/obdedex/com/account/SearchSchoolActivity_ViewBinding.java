/*
 * Wires the views and click handlers declared with @BindView and @OnClick in SearchSchoolActivity,
 * writing straight into its package-visible fields. The constructor looks each id up under the
 * source view and attaches debounced click listeners for the clear and cancel actions. unbind
 * reverses this by nulling the fields and detaching those listeners.
 */
package com.obdedex.com.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

public class SearchSchoolActivity_ViewBinding implements Unbinder {
    private SearchSchoolActivity target;

    private View imageClearView;
    private View cancelView;

    @UiThread
    public SearchSchoolActivity_ViewBinding(SearchSchoolActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchSchoolActivity_ViewBinding(final SearchSchoolActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers fail with the quoted description when the id is missing or the
        // view has another type.
        target.editSearch = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'editSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.image_clear, "field 'imageClear' and method 'onClearEdit'");
        target.imageClear = Utils.castView(view, R.id.image_clear, "field 'imageClear'", ImageView.class);
        // Kept so unbind can detach the listener later.
        imageClearView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap clears the box only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearEdit();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_cancel, "field 'textCancel' and method 'onCancelClicked'");
        target.textCancel = Utils.castView(view, R.id.text_cancel, "field 'textCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
        target.listSearhLocation = Utils.findRequiredViewAsType(source, R.id.list_search_location, "field 'listSearhLocation'", ListView.class);
        target.searchNoData = Utils.findRequiredViewAsType(source, R.id.search_no_data, "field 'searchNoData'", RelativeLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mRefreshLayout'", SwipeRefreshView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchSchoolActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editSearch = null;
        target.imageClear = null;
        target.textCancel = null;
        target.listSearhLocation = null;
        target.searchNoData = null;
        target.mRefreshLayout = null;

        // The listeners are removed so the views stop holding a reference back to the activity.
        imageClearView.setOnClickListener(null);
        imageClearView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}

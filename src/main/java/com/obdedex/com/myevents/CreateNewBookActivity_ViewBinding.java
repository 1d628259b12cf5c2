/*
 * Connects the views of a CreateNewBookActivity to its fields and wires one click handler, then
 * undoes both on unbind. The constructor looks up each required view in the given root, casts it
 * and assigns it straight onto the activity's fields. The layout_check view also gets a debounced
 * listener that calls checkBoxCliked. unbind may run at most once after construction: it clears
 * the target reference first, then nulls every bound field and detaches the click listener.
 */
package com.obdedex.com.myevents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

public class CreateNewBookActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null afterwards means the bindings are already
     * released.
     */
    private CreateNewBookActivity target;

    // Kept so the click listener can be removed again on unbind.
    private View layoutCheckView;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set or the required lookups fail.
     */
    @UiThread
    public CreateNewBookActivity_ViewBinding(CreateNewBookActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequired call throws IllegalStateException naming the field when the id is absent
     * from source or the view has the wrong class, so a layout missing any of these ids fails at
     * bind time rather than later with a null field.
     */
    @UiThread
    public CreateNewBookActivity_ViewBinding(final CreateNewBookActivity target, View source) {
        this.target = target;

        View view;
        target.mIvCoverPreview = Utils.findRequiredViewAsType(source, R.id.iv_cover_preview, "field 'mIvCoverPreview'", ImageView.class);
        target.mTextEventNumber = Utils.findRequiredViewAsType(source, R.id.text_event_number, "field 'mTextEventNumber'", TextView.class);
        target.mEditBookTitle = Utils.findRequiredViewAsType(source, R.id.edit_user_name, "field 'mEditBookTitle'", EditText.class);
        target.mLayoutSetting = Utils.findRequiredViewAsType(source, R.id.layout_setting, "field 'mLayoutSetting'", LinearLayout.class);
        target.mContentLayout = Utils.findRequiredView(source, R.id.user_info_layout, "field 'mContentLayout'");
        target.mDefaultBookCheck = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mDefaultBookCheck'", CheckBox.class);
        target.mPrivicyTextView = Utils.findRequiredViewAsType(source, R.id.text_power_des, "field 'mPrivicyTextView'", TextView.class);
        target.mCoverSetting = Utils.findRequiredViewAsType(source, R.id.cover_setting, "field 'mCoverSetting'", ImageView.class);
        target.mLayoutFrame = Utils.findRequiredViewAsType(source, R.id.layout_frame, "field 'mLayoutFrame'", FrameLayout.class);
        target.mLayoutDelete = Utils.findRequiredViewAsType(source, R.id.layout_delete, "field 'mLayoutDelete'", LinearLayout.class);
        target.mDefaultFlagView = Utils.findRequiredView(source, R.id.text_default, "field 'mDefaultFlagView'");
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
        // One lookup serves both the field and the click handler, which is why the description
        // names both.
        view = Utils.findRequiredView(source, R.id.layout_check, "field 'mLayoutCheckDefault' and method 'checkBoxCliked'");
        target.mLayoutCheckDefault = Utils.castView(view, R.id.layout_check, "field 'mLayoutCheckDefault'", LinearLayout.class);
        layoutCheckView = view;
        // DebouncingOnClickListener drops further clicks until a re-enable posted to the main
        // thread has run, so a quick burst of taps calls checkBoxCliked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkBoxCliked();
            }
        });
        target.mTextPrivicy = Utils.findRequiredViewAsType(source, R.id.text_event_privicy, "field 'mTextPrivicy'", TextView.class);
        target.mChangeAdminView = Utils.findRequiredView(source, R.id.change_admin_layout, "field 'mChangeAdminView'");
        target.mMembersLayout = Utils.findRequiredView(source, R.id.book_members_layout, "field 'mMembersLayout'");
        target.mTopicTextView = Utils.findRequiredViewAsType(source, R.id.text_book_topic, "field 'mTopicTextView'", TextView.class);
        target.mTopicSettingLayout = Utils.findRequiredView(source, R.id.topic_setting_layout, "field 'mTopicSettingLayout'");
        target.mMemberCountView = Utils.findRequiredViewAsType(source, R.id.text_member_count, "field 'mMemberCountView'", TextView.class);
        target.mPrivacySettingLayout = Utils.findRequiredView(source, R.id.privacy_setting_item, "field 'mPrivacySettingLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CreateNewBookActivity target = this.target;
        // A second unbind call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so any later unbind call reports the
        // bindings as already cleared.
        this.target = null;

        target.mIvCoverPreview = null;
        target.mTextEventNumber = null;
        target.mEditBookTitle = null;
        target.mLayoutSetting = null;
        target.mContentLayout = null;
        target.mDefaultBookCheck = null;
        target.mPrivicyTextView = null;
        target.mCoverSetting = null;
        target.mLayoutFrame = null;
        target.mLayoutDelete = null;
        target.mDefaultFlagView = null;
        target.mTextTitle = null;
        target.mLayoutCheckDefault = null;
        target.mTextPrivicy = null;
        target.mChangeAdminView = null;
        target.mMembersLayout = null;
        target.mTopicTextView = null;
        target.mTopicSettingLayout = null;
        target.mMemberCountView = null;
        target.mPrivacySettingLayout = null;

        // Removing the listener drops the anonymous class's reference to the activity, which the
        // view would otherwise keep holding.
        layoutCheckView.setOnClickListener(null);
        layoutCheckView = null;
    }
}

/*
 * Keeps an agenda info panel in step with five values: each setter stores its value, raises a
 * dirty bit and requests a rebind, and executeBindings() later copies and clears the bits and
 * redraws only the views whose mask matches. Views are located once through mapBindings() into a
 * 12-slot array and kept as fields. The delete and edit buttons share one callback path: two
 * PositionClickListener instances carry indices 1 and 2 into onItemClick(), which forwards to the
 * current handler. Edits to the description view flow back into the agenda through an inverse
 * listener attached on the full rebind.
 */
package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.InverseBindingListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.listener.PositionClickListener;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.ui.DeleteActions;

/**
 * Binds one agenda to its info panel. Bits in dirtyFlags: 0x1 selected, 0x2 agenda, 0x4 handler,
 * 0x8 category, 0x10 cateName, 0x20 full rebind. 0x40 and 0x80 are only set on the local copy in
 * executeBindings().
 */
public class AgendaInfoBindingImpl extends AgendaInfoBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with ids but no binding expression get fixed slots 10 and 11 in the array
        // mapBindings() fills; the constructor passes them on as titleView and closeButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView3, 10);
        sViewsWithIds.put(R.id.btn_close, 11);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.TextView cateNameView;
    @NonNull
    private final android.widget.TextView deleteButton;
    @NonNull
    private final android.widget.TextView editButton;
    @NonNull
    private final android.widget.TextView categoryView;
    @NonNull
    private final android.widget.TextView startTimeView;
    @NonNull
    private final android.widget.TextView endTimeView;
    @NonNull
    private final android.widget.TextView descriptionView;
    @NonNull
    private final android.widget.LinearLayout expandLayout;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Writes text typed into descriptionView back to the bound agenda; with no agenda the edit
     * stays only in the view. It is attached only when bit 0x20 is set.
     */
    private InverseBindingListener descriptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of agenda.description
            String description = TextViewBindingAdapter.getTextString(descriptionView);
            Agenda agenda = AgendaInfoBindingImpl.this.agenda;

            if ((agenda != null)) {
                agenda.setDescription(description);
            }
        }
    };

    /**
     * Every read and write happens under synchronized(this), so a bit set by a setter cannot fall
     * between the copy and the clear in executeBindings().
     */
    private long dirtyFlags = -1;

    private AgendaInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[11]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[10]
                );
        // Each mapped view has its layout tag cleared once it is held in a field.
        this.nameView.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cateNameView = (android.widget.TextView) bindings[2];
        this.cateNameView.setTag(null);
        this.deleteButton = (android.widget.TextView) bindings[3];
        this.deleteButton.setTag(null);
        this.editButton = (android.widget.TextView) bindings[4];
        this.editButton.setTag(null);
        this.categoryView = (android.widget.TextView) bindings[5];
        this.categoryView.setTag(null);
        this.startTimeView = (android.widget.TextView) bindings[6];
        this.startTimeView.setTag(null);
        this.endTimeView = (android.widget.TextView) bindings[7];
        this.endTimeView.setTag(null);
        this.descriptionView = (android.widget.TextView) bindings[8];
        this.descriptionView.setTag(null);
        this.expandLayout = (android.widget.LinearLayout) bindings[9];
        this.expandLayout.setTag(null);
        // Tags the root so DataBindingUtil can find this binding from the root view.
        setRootTag(root);
        // listeners
        mCallback2 = new PositionClickListener(this, 2);
        mCallback1 = new PositionClickListener(this, 1);
        // Must run last: it queues the first pass, which binds every view and attaches the
        // listeners using the fields set above.
        invalidateAll();
    }

    public AgendaInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: 0 to 9 are read directly by the constructor, 10 and 11 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    @Override
    public void invalidateAll() {
        // Drops any pending bits in favour of 0x20 alone. Every mask in executeBindings() includes
        // 0x20, so the next pass redraws everything.
        synchronized(this) {
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any change is still waiting for executeBindings().
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by variable id to the matching setter; an id this layout does not use returns
        // false and changes nothing.
        boolean variableSet = true;
        if (9 == variableId) {
            setSelected((boolean) variable);
        }
        else if (26 == variableId) {
            setAgenda((com.obdedex.com.schedule.Agenda) variable);
        }
        else if (1 == variableId) {
            setHandler((com.obdedex.com.schedule.ui.DeleteActions) variable);
        }
        else if (20 == variableId) {
            setCategory((com.obdedex.com.schedule.ScheduleController) variable);
        }
        else if (2 == variableId) {
            setCateName((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelected(boolean selected) {
        // Every setter keeps the same order: store the field, set its bit under the lock, notify
        // observers of the property id, then request a rebind.
        this.selected = selected;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setAgenda(@Nullable com.obdedex.com.schedule.Agenda agenda) {
        this.agenda = agenda;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    /**
     * Bit 0x4 is in no mask in executeBindings(). The callbacks read handler when clicked, so a new
     * handler needs no redraw.
     */
    @Override
    public void setHandler(@Nullable com.obdedex.com.schedule.ui.DeleteActions handler) {
        this.handler = handler;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setCategory(@Nullable com.obdedex.com.schedule.ScheduleController category) {
        this.category = category;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setCateName(@Nullable String cateName) {
        this.cateName = cateName;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags in one locked step means a setter running during this
        // pass sets a fresh bit and triggers the next pass instead of being lost. The fields below
        // are read afterwards without the lock.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean selected = this.selected;
        Agenda agenda = this.agenda;
        DeleteActions handler = this.handler;
        ScheduleController category = this.category;
        java.lang.String cateName = this.cateName;

        java.lang.String scheduleCateName = null;
        java.lang.String endTimeText = null;
        java.lang.String descriptionText = null;
        java.lang.String nameText = null;
        int selectedJavaLangBooleanFalse = 0;
        long scheduleCateNameAgendaCateId = 0;
        int scheduleCateNameAgendaCateIdInt0 = 0;
        java.lang.String startTimeText = null;

        // Mask 0x21 covers selected and full rebind; selected true shows expandLayout, false hides
        // it with GONE so it takes no space.
        if ((dirtyFlags & 0x21L) != 0) {
            if ((dirtyFlags & 0x21L) != 0) {

                    if(selected) {

                            dirtyFlags |= 0x80L;
                    }
                    else {

                            dirtyFlags |= 0x40L;
                    }
            }
            selectedJavaLangBooleanFalse = (selected) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }

        // Mask 0x2a (agenda, category or full) gates the category lookup; the inner 0x22 check
        // limits the text reads to agenda changes and full rebinds. Example: setCategory() alone
        // sets 0x8, which matches 0x2a but not 0x22, so only the category text and color are
        // recomputed.
        if((dirtyFlags & 0x2aL) != 0) {

                if ((dirtyFlags & 0x22L) != 0) {

                        if (agenda != null) {
                            descriptionText = agenda.getDescription();
                            nameText = agenda.getName();
                        }
                        // Both formatters receive agenda even when it is null; the remind text
                        // goes to endTimeView and the repeat text to startTimeView.
                        endTimeText = ScheduleFormatter.getRemindText(agenda);
                        startTimeText = ScheduleFormatter.getRepeatText(agenda);

                }

                // With no agenda the category id stays 0 and is still looked up.
                if (agenda != null) {
                    scheduleCateNameAgendaCateId = agenda.getCateId();
                }

                // With no category the name stays null and the color 0, and both are still applied
                // at the 0x2a step below.
                if (category != null) {
                    scheduleCateName = category.getCategoryName(scheduleCateNameAgendaCateId);
                    scheduleCateNameAgendaCateIdInt0 = category.getCategoryColor(scheduleCateNameAgendaCateId);
                }
        }

        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, nameText);
            TextViewBindingAdapter.setText(this.startTimeView, startTimeText);
            TextViewBindingAdapter.setText(this.endTimeView, endTimeText);
            TextViewBindingAdapter.setText(this.descriptionView, descriptionText);
        }

        // cateNameView shows the cateName value directly, redrawn on its own bit 0x10 or a full
        // rebind, not from the category lookup.
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.cateNameView, cateName);
        }

        // Listeners are attached only on a full rebind; the callbacks read handler at click time,
        // so they never need reattaching.
        if ((dirtyFlags & 0x20L) != 0) {
            this.deleteButton.setOnClickListener(mCallback1);
            this.editButton.setOnClickListener(mCallback2);
            TextViewBindingAdapter.setTextWatcher(this.descriptionView, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, descriptionListener);
        }

        if ((dirtyFlags & 0x2aL) != 0) {
            TextViewBindingAdapter.setText(this.categoryView, scheduleCateName);
            this.categoryView.setTextColor(scheduleCateNameAgendaCateIdInt0);
        }

        if ((dirtyFlags & 0x21L) != 0) {
            this.expandLayout.setVisibility(selectedJavaLangBooleanFalse);
        }
    }

    @Override
    public final void onItemClick(int index, View view) {
        // Index 1 comes from mCallback1 on deleteButton, index 2 from mCallback2 on editButton; a
        // null handler makes the click do nothing.
        switch(index) {
            case 1:
                {
                    boolean handlerJavaLangObjectNull = false;
                    DeleteActions handler = this.handler;
                    handlerJavaLangObjectNull = (handler) != (null);
                    if (handlerJavaLangObjectNull) {

                        handler.onDeleteClick();
                    }
                    break;
                }
            case 2:
                {
                    boolean handlerJavaLangObjectNull = false;
                    DeleteActions handler = this.handler;
                    handlerJavaLangObjectNull = (handler) != (null);
                    if (handlerJavaLangObjectNull) {

                        handler.refresh();
                    }
                    break;
                }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding observes no fields (local field count 0), so no field change ever requests a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }
}

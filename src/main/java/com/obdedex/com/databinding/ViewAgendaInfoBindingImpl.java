package com.obdedex.com.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.CategoryLookup;
import com.obdedex.com.schedule.ScheduleFormatter;

public class ViewAgendaInfoBindingImpl extends ViewAgendaInfoBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-only views get slots 10 and 11 in the bindings array; the constructor hands them to
        // the superclass together with slot 1, the name view.
        sViewsWithIds.put(R.id.textView3, 10);
        sViewsWithIds.put(R.id.btn_close, 11);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout contentContainer;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView closeButton;
    @NonNull
    private final TextView dateLabel;
    @NonNull
    private final TextView categoryView;
    @NonNull
    private final TextView startTimeView;
    @NonNull
    private final TextView endTimeView;
    @NonNull
    private final TextView descriptionView;
    @NonNull
    private final android.widget.LinearLayout detailContainer;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener onCloseClick;
    @Nullable
    private final android.view.View.OnClickListener onDetailClick;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener descriptionListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited description back to the model
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(descriptionView);
            boolean modelNotNull = false;
            // mAgenda is read when the text changes, so the edit goes to the agenda bound at that
            // moment; with none bound it is dropped.
            com.obdedex.com.schedule.BaseScheduleModel model = ViewAgendaInfoBindingImpl.this.mAgenda;
            modelNotNull = (model) != (null);
            if (modelNotNull) {
                model.setDescription(callbackArg_0);
            }
        }
    };

    public ViewAgendaInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array of 12 covers the tagged slots 0 to 9 and the two id-only slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewAgendaInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            );
        this.nameView.setTag(null);
        this.contentContainer = (android.widget.FrameLayout) bindings[0];
        this.contentContainer.setTag(null);
        this.titleView = (android.widget.TextView) bindings[2];
        this.titleView.setTag(null);
        this.closeButton = (android.widget.TextView) bindings[3];
        this.closeButton.setTag(null);
        this.dateLabel = (android.widget.TextView) bindings[4];
        this.dateLabel.setTag(null);
        this.categoryView = (android.widget.TextView) bindings[5];
        this.categoryView.setTag(null);
        this.startTimeView = (android.widget.TextView) bindings[6];
        this.startTimeView.setTag(null);
        this.endTimeView = (android.widget.TextView) bindings[7];
        this.endTimeView.setTag(null);
        this.descriptionView = (android.widget.TextView) bindings[8];
        this.descriptionView.setTag(null);
        this.detailContainer = (android.widget.LinearLayout) bindings[9];
        this.detailContainer.setTag(null);
        setRootTag(root);
        // listeners
        this.onCloseClick = new ClickListener(this, 1);
        this.onDetailClick = new ClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x20, which every mask in executeBindings (0x29,
                // 0x21, 0x24, 0x30, 0x20) contains, so a full pass follows.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts as all ones, so before the constructor's invalidateAll this reports
            // pending bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 26, 1, 9, 20 and 2 select the variable; others return false. A null for id 9 throws
        // NullPointerException on unboxing.
        if (26 == variableId) {
            setAgenda((com.obdedex.com.schedule.Agenda) variable);
        }
        else if (1 == variableId) {
            setTodoActions((com.obdedex.com.schedule.ui.TodoActions) variable);
        }
        else if (9 == variableId) {
            setCompleted((boolean) variable);
        }
        else if (20 == variableId) {
            setCategoryLookup((com.obdedex.com.schedule.CategoryLookup) variable);
        }
        else if (2 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAgenda(@Nullable com.obdedex.com.schedule.Agenda Agenda) {
        // The value is stored before its bit is set, so the rebind that requestRebind schedules
        // reads the new agenda.
        this.mAgenda = Agenda;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setTodoActions(@Nullable com.obdedex.com.schedule.ui.TodoActions todoActions) {
        this.mTodoActions = todoActions;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setCompleted(boolean completed) {
        this.mCompleted = completed;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setCategoryLookup(@Nullable com.obdedex.com.schedule.CategoryLookup categoryLookup) {
        this.mCategoryLookup = categoryLookup;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step lets setters called during binding
            // queue another pass rather than be lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The Agenda held in mAgenda is read through its BaseScheduleModel type, which supplies
        // every getter used below.
        BaseScheduleModel agenda = this.mAgenda;
        boolean completed = this.mCompleted;
        CategoryLookup categoryLookup = this.mCategoryLookup;
        java.lang.String title = this.mTitle;
        java.lang.String repeatDescription = null;
        java.lang.String remindDescription = null;
        int categoryColor = 0;
        java.lang.String categoryName = null;
        java.lang.String agendaDescription = null;
        java.lang.String agendaName = null;
        int detailVisibility = 0;

        // 0x29 is agenda, categoryLookup or full invalidation, since the category depends on both
        // the agenda's id and the lookup.
        if ((dirtyFlags & 0x29L) != 0) {
            if ((dirtyFlags & 0x21L) != 0) {
                // The formatters are called before the null check and so receive the agenda even
                // when it is null; the name and description stay null in that case.
                repeatDescription = ScheduleFormatter.formatRepeat(agenda);
                remindDescription = ScheduleFormatter.formatRemind(agenda);
                if (agenda != null) {
                    agendaDescription = agenda.getDescription();
                    agendaName = agenda.getName();
                }
            }
            // A missing agenda gives category id 0, which is still passed to the lookup; a missing
            // lookup leaves color 0 (transparent) and a null name.
            long agendaCateId = 0;
            if (agenda != null) {
                agendaCateId = agenda.getCateId();
            }
            if (categoryLookup != null) {
                categoryColor = categoryLookup.getCategoryColor(agendaCateId);
                categoryName = categoryLookup.getCategoryName(agendaCateId);
            }
        }
        // 0x24 is completed or full invalidation. The 0x40 and 0x80 bits set here are not read
        // again, and the detail container is VISIBLE only while completed is true.
        if ((dirtyFlags & 0x24L) != 0) {
                if (completed) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
                detailVisibility = completed ? View.VISIBLE : View.GONE;
        }

        // startTimeView receives the repeat text and endTimeView the reminder text, as the code
        // assigns them.
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, agendaName);
            TextViewBindingAdapter.setText(this.startTimeView, repeatDescription);
            TextViewBindingAdapter.setText(this.endTimeView, remindDescription);
            TextViewBindingAdapter.setText(this.descriptionView, agendaDescription);
        }
        // 0x30 is title or full invalidation; a null title is passed to setText unchanged.
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        // The listener fields are final, so they are attached only on full invalidation. On that
        // first pass the description text above is set before the watcher is added, so it is not
        // written back.
        if ((dirtyFlags & 0x20L) != 0) {
            this.closeButton.setOnClickListener(onCloseClick);
            this.dateLabel.setOnClickListener(onDetailClick);
            TextViewBindingAdapter.setTextWatcher(this.descriptionView, null, null, null, descriptionListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.categoryView, categoryName);
            this.categoryView.setTextColor(categoryColor);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            this.detailContainer.setVisibility(detailVisibility);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                com.obdedex.com.schedule.ui.TodoActions todoActions = mTodoActions;
                boolean todoActionsJavaLangObjectNull = false;
                todoActionsJavaLangObjectNull = (todoActions) != (null);
                if (todoActionsJavaLangObjectNull) {
                    todoActions.onEditClick();
                }
                break;
            }
            case 2: {
                com.obdedex.com.schedule.ui.TodoActions todoActions = mTodoActions;
                boolean todoActionsJavaLangObjectNull = false;
                todoActionsJavaLangObjectNull = (todoActions) != (null);
                if (todoActionsJavaLangObjectNull) {
                    todoActions.onDeleteClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always reports that nothing changed.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): agenda
        flag 1 (0x2L): todoActions
        flag 2 (0x4L): completed
        flag 3 (0x8L): categoryLookup
        flag 4 (0x10L): title
        flag 5 (0x20L): invalidate all
        flag 6 (0x40L): completed is false
        flag 7 (0x80L): completed is true
    flag mapping end*/
}

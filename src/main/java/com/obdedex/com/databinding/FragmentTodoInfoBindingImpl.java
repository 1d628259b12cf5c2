package com.obdedex.com.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.CategoryLookup;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;

public class FragmentTodoInfoBindingImpl extends FragmentTodoInfoBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no binding expression get fixed slots 18 to 20 in the array that
        // mapBindings fills; the constructor passes these slots to the superclass as the scroll
        // viewport frame, a label and the close icon.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_viewport, 18);
        sViewsWithIds.put(R.id.textView3, 19);
        sViewsWithIds.put(R.id.btn_close, 20);
    }
    // views
    @NonNull
    private final View viewDivider;
    @NonNull
    private final android.widget.FrameLayout remindContainer;
    @NonNull
    private final TextView remindLabel;
    @NonNull
    private final View repeatDivider;
    @NonNull
    private final android.widget.FrameLayout repeatContainer;
    @NonNull
    private final TextView repeatText;
    @NonNull
    private final TextView descriptionView;
    @NonNull
    private final android.widget.LinearLayout detailContainer;
    @NonNull
    private final TextView startTimeView;
    @NonNull
    private final TextView closeButton;
    @NonNull
    private final TextView saveButton;
    @NonNull
    private final TextView categoryView;
    @NonNull
    private final View titleDivider;
    @NonNull
    private final android.widget.FrameLayout titleContainer;
    @NonNull
    private final TextView titleView;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener onCloseClick;
    @Nullable
    private final android.view.View.OnClickListener onSaveClick;
    @Nullable
    private final android.view.View.OnClickListener onDeleteClick;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener descriptionListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited description back to the model
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(descriptionView);
            boolean modelNotNull = false;
            com.obdedex.com.schedule.BaseScheduleModel model = FragmentTodoInfoBindingImpl.this.mTodo;
            modelNotNull = (model) != (null);
            if (modelNotNull) {
                model.setDescription(callbackArg_0);
            }
        }
    };

    public FragmentTodoInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 21 covers slots 0 to 20: the tagged views in 0 to 17 plus the three
        // id-only views above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentTodoInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the NestedScrollView root and slots 1 and 2 are the status checkbox and name
        // view; the other slots are kept in this class's own fields below.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[20]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.TextView) bindings[19]
            );
        this.statusCheckBox.setTag(null);
        this.nameView.setTag(null);
        this.viewDivider = (android.view.View) bindings[10];
        this.viewDivider.setTag(null);
        this.remindContainer = (android.widget.FrameLayout) bindings[11];
        this.remindContainer.setTag(null);
        this.remindLabel = (android.widget.TextView) bindings[12];
        this.remindLabel.setTag(null);
        this.repeatDivider = (android.view.View) bindings[13];
        this.repeatDivider.setTag(null);
        this.repeatContainer = (android.widget.FrameLayout) bindings[14];
        this.repeatContainer.setTag(null);
        this.repeatText = (android.widget.TextView) bindings[15];
        this.repeatText.setTag(null);
        this.descriptionView = (android.widget.TextView) bindings[16];
        this.descriptionView.setTag(null);
        this.detailContainer = (android.widget.LinearLayout) bindings[17];
        this.detailContainer.setTag(null);
        this.startTimeView = (android.widget.TextView) bindings[3];
        this.startTimeView.setTag(null);
        this.closeButton = (android.widget.TextView) bindings[4];
        this.closeButton.setTag(null);
        this.saveButton = (android.widget.TextView) bindings[5];
        this.saveButton.setTag(null);
        this.categoryView = (android.widget.TextView) bindings[6];
        this.categoryView.setTag(null);
        this.titleDivider = (android.view.View) bindings[7];
        this.titleDivider.setTag(null);
        this.titleContainer = (android.widget.FrameLayout) bindings[8];
        this.titleContainer.setTag(null);
        this.titleView = (android.widget.TextView) bindings[9];
        this.titleView.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // listeners
        this.onCloseClick = new ClickListener(this, 2);
        this.onSaveClick = new ClickListener(this, 1);
        this.onDeleteClick = new ClickListener(this, 3);
        // Sets only the 0x10 bit, so the first executeBindings runs every branch and attaches the
        // listeners, which later passes skip.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: any pending bits are replaced by 0x10 alone. That is
                // enough, because every mask tested in executeBindings (0x19, 0x11, 0x12, 0x10)
                // contains 0x10.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending. The field starts as all ones, so a check made
            // before the constructor's invalidateAll also reports true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 5, 9, 1 and 20 pick the variable; any other id returns false so the caller can tell
        // the variable is not used here. A null passed for id 9 throws NullPointerException when
        // it is unboxed to boolean.
        boolean variableSet = true;
        if (5 == variableId) {
            setTodo((com.obdedex.com.schedule.Todo) variable);
        }
        else if (9 == variableId) {
            setCompleted((boolean) variable);
        }
        else if (1 == variableId) {
            setAgendaActions((com.obdedex.com.schedule.ui.AgendaActions) variable);
        }
        else if (20 == variableId) {
            setCategoryLookup((com.obdedex.com.schedule.CategoryLookup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTodo(@Nullable com.obdedex.com.schedule.Todo Todo) {
        // The field is written outside the lock and only the dirty bit inside it. The flag is set
        // before requestRebind, so the pass that follows sees the change.
        this.mTodo = Todo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setCompleted(boolean completed) {
        this.mCompleted = completed;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setAgendaActions(@Nullable com.obdedex.com.schedule.ui.AgendaActions agendaActions) {
        this.mAgendaActions = agendaActions;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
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
    protected void executeBindings() {
        // Copying and clearing the bits under the lock means a setter called while binding runs
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Todo todo = this.mTodo;
        boolean completed = this.mCompleted;
        CategoryLookup categoryLookup = this.mCategoryLookup;
        int endTimeVisibility = 0;
        boolean hasEndTime = false;
        java.lang.String todoName = null;
        java.lang.String endTimeText = null;
        boolean statusDone = false;
        int categoryColor = 0;
        java.lang.String todoDescription = null;
        java.lang.String repeatDescription = null;
        java.lang.String remindDescription = null;
        java.lang.String categoryName = null;
        java.lang.String repeatUntilText = null;
        int repeatVisibility = 0;
        int detailVisibility = 0;
        int remindVisibility = 0;

        if ((dirtyFlags & 0x19L) != 0) {
            if ((dirtyFlags & 0x11L) != 0) {
                int repeatType = 0;
                long repeatUntil = 0;
                boolean allDay = false;
                long endTime = 0;
                int status = 0;
                if (todo != null) {
                    repeatType = todo.getRepeatType();
                    repeatUntil = todo.getRepeatUntil();
                    allDay = todo.isAllDay();
                    todoDescription = todo.getDescription();
                    endTime = todo.getEndTime();
                    status = todo.getStatus();
                    todoName = todo.getName();
                }
                repeatDescription = ScheduleFormatter.formatRepeat(todo);
                remindDescription = ScheduleFormatter.formatRemind((BaseScheduleModel) todo);
                // Example: repeatType 2 gives hasRepeat true and repeatVisibility VISIBLE, while
                // repeatType 0 gives GONE.
                boolean hasRepeat = repeatType > 0;
                repeatUntilText = ScheduleFormatter.formatDate(repeatUntil);
                hasEndTime = endTime > 0;
                endTimeText = ScheduleFormatter.formatTime(endTime, allDay);
                // Only status 1 checks the box; every other status value leaves it unchecked.
                statusDone = status == 1;
                // Of the branch bits set in this method, only 0x4000 is read again later, by
                // showRemind; the others are never tested afterwards.
                if ((dirtyFlags & 0x11L) != 0) {
                    if (hasRepeat) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (hasEndTime) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x2000L;
                    }
                }
                // Example: endTime 0 gives hasEndTime false, and the end time view becomes GONE.
                endTimeVisibility = hasEndTime ? View.VISIBLE : View.GONE;
                repeatVisibility = hasRepeat ? View.VISIBLE : View.GONE;
            }
            long todoCateId = 0;
            if (todo != null) {
                todoCateId = todo.getCateId();
            }
            // With no lookup the name stays null and the color stays 0, which setTextColor treats
            // as fully transparent ARGB.
            if (categoryLookup != null) {
                categoryColor = categoryLookup.getCategoryColor(todoCateId);
                categoryName = categoryLookup.getCategoryName(todoCateId);
            }
        }
        // 0x12 is completed or full invalidation; the detail container is VISIBLE only while
        // completed is true.
        if ((dirtyFlags & 0x12L) != 0) {
                if (completed) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
                detailVisibility = completed ? View.VISIBLE : View.GONE;
        }
        // the reminder row is only shown for todos with an end time and a reminder
        boolean showRemind = (dirtyFlags & 0x4000L) != 0 && (todo != null ? todo.getRemindType() : 0) > 0;
        if ((dirtyFlags & 0x11L) != 0) {
            if (!hasEndTime) {
                showRemind = false;
            }
            if (showRemind) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
            remindVisibility = showRemind ? View.VISIBLE : View.GONE;
        }

        // The visibilities follow the code as written. viewDivider, remindContainer, titleDivider
        // and titleContainer take repeatVisibility, while repeatDivider and repeatContainer take
        // remindVisibility. remindLabel shows the repeat-until date, repeatText shows the reminder
        // text and titleView shows the repeat text.
        if ((dirtyFlags & 0x11L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.statusCheckBox, statusDone);
            TextViewBindingAdapter.setText(this.nameView, todoName);
            this.viewDivider.setVisibility(repeatVisibility);
            this.remindContainer.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.remindLabel, repeatUntilText);
            this.repeatDivider.setVisibility(remindVisibility);
            this.repeatContainer.setVisibility(remindVisibility);
            TextViewBindingAdapter.setText(this.repeatText, remindDescription);
            TextViewBindingAdapter.setText(this.descriptionView, todoDescription);
            // startTimeView shows the formatted end time and is hidden together with it when
            // endTime is 0.
            TextViewBindingAdapter.setText(this.startTimeView, endTimeText);
            this.startTimeView.setVisibility(endTimeVisibility);
            this.titleDivider.setVisibility(repeatVisibility);
            this.titleContainer.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.titleView, repeatDescription);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.statusCheckBox.setOnClickListener(onSaveClick);
            // After this, every change to the description view's text, including one made by a
            // later rebind, calls descriptionListener.onChange.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.descriptionView, null, null, null, descriptionListener);
            this.closeButton.setOnClickListener(onCloseClick);
            this.saveButton.setOnClickListener(onDeleteClick);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.detailContainer.setVisibility(detailVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.categoryView, categoryName);
            this.categoryView.setTextColor(categoryColor);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the number given to each ClickListener in the constructor. mAgendaActions is
        // read at click time, so a later setter takes effect without a rebind, and with no handler
        // set the click does nothing.
        switch(sourceId) {
            case 1: {
                com.obdedex.com.schedule.ui.AgendaActions agendaActions = mAgendaActions;
                boolean agendaActionsJavaLangObjectNull = false;
                agendaActionsJavaLangObjectNull = (agendaActions) != (null);
                if (agendaActionsJavaLangObjectNull) {
                    agendaActions.onStatusClick();
                }
                break;
            }
            case 2: {
                com.obdedex.com.schedule.ui.AgendaActions agendaActions = mAgendaActions;
                boolean agendaActionsJavaLangObjectNull = false;
                agendaActionsJavaLangObjectNull = (agendaActions) != (null);
                if (agendaActionsJavaLangObjectNull) {
                    agendaActions.onEditClick();
                }
                break;
            }
            case 3: {
                com.obdedex.com.schedule.ui.AgendaActions agendaActions = mAgendaActions;
                boolean agendaActionsJavaLangObjectNull = false;
                agendaActionsJavaLangObjectNull = (agendaActions) != (null);
                if (agendaActionsJavaLangObjectNull) {
                    agendaActions.onDeleteClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing here is observed, so field changes never mark bindings dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): todo
        flag 1 (0x2L): completed
        flag 2 (0x4L): agendaActions
        flag 3 (0x8L): categoryLookup
        flag 4 (0x10L): invalidate all
        flag 5 (0x20L): completed is false
        flag 6 (0x40L): completed is true
        flag 7 (0x80L): todo.endTime > 0 is false
        flag 8 (0x100L): todo.endTime > 0 is true
        flag 9 (0x200L): reminder row hidden
        flag 10 (0x400L): reminder row shown
        flag 11 (0x800L): todo.repeatType > 0 is false
        flag 12 (0x1000L): todo.repeatType > 0 is true
        flag 13 (0x2000L): todo.endTime > 0 is false
        flag 14 (0x4000L): todo.endTime > 0 is true
    flag mapping end*/
}

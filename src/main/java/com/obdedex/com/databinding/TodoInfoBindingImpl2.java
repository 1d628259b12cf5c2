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
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.TodoInfoListener;

public class TodoInfoBindingImpl2 extends TodoInfoBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids without a binding expression get slots 18, 19 and 20, which the constructor passes
        // to the base class along with slots 0, 1 and 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_viewport, 18);
        sViewsWithIds.put(R.id.textView3, 19);
        sViewsWithIds.put(R.id.btn_close, 20);
    }
    // views
    @NonNull
    private final android.view.View topDivider;
    @NonNull
    private final android.widget.FrameLayout topContainer;
    @NonNull
    private final android.widget.TextView startTimeView;
    @NonNull
    private final android.view.View bottomDivider;
    @NonNull
    private final android.widget.FrameLayout endContainer;
    @NonNull
    private final android.widget.TextView endTimeView;
    @NonNull
    private final android.widget.TextView descriptionView;
    @NonNull
    private final android.widget.LinearLayout expandLayout;
    @NonNull
    private final android.widget.TextView timeView;
    @NonNull
    private final android.widget.TextView deleteButton;
    @NonNull
    private final android.widget.TextView editButton;
    @NonNull
    private final android.widget.TextView categoryTextView;
    @NonNull
    private final android.view.View separator;
    @NonNull
    private final android.widget.FrameLayout reminderContainer;
    @NonNull
    private final android.widget.TextView categoryView2;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    private InverseBindingListener descriptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of todo.description
            String description = TextViewBindingAdapter.getTextString(descriptionView);
            Todo todo = TodoInfoBindingImpl2.this.todo;

            if ((todo != null)) {
                todo.setDescription(description);
            }
        }
    };

    /**
     * -1 sets every bit; the constructor's invalidateAll() call then narrows it to 0x10.
     */
    private long dirtyFlags = -1;

    private TodoInfoBindingImpl2(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class takes slots 20, 1, 2, 0, 18 and 19 in that order; of these only
        // allDayCheckBox, nameEdit and scrollView are reached by name here.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[20]
                , (android.widget.CheckBox) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.support.v4.widget.NestedScrollView) bindings[0]
                , (android.widget.FrameLayout) bindings[18]
                , (android.widget.TextView) bindings[19]
                );
        // Base-class views that carry bindings also lose their layout tags here, like every view
        // this class keeps.
        this.allDayCheckBox.setTag(null);
        this.nameEdit.setTag(null);
        this.topDivider = (android.view.View) bindings[10];
        this.topDivider.setTag(null);
        this.topContainer = (android.widget.FrameLayout) bindings[11];
        this.topContainer.setTag(null);
        this.startTimeView = (android.widget.TextView) bindings[12];
        this.startTimeView.setTag(null);
        this.bottomDivider = (android.view.View) bindings[13];
        this.bottomDivider.setTag(null);
        this.endContainer = (android.widget.FrameLayout) bindings[14];
        this.endContainer.setTag(null);
        this.endTimeView = (android.widget.TextView) bindings[15];
        this.endTimeView.setTag(null);
        this.descriptionView = (android.widget.TextView) bindings[16];
        this.descriptionView.setTag(null);
        this.expandLayout = (android.widget.LinearLayout) bindings[17];
        this.expandLayout.setTag(null);
        this.timeView = (android.widget.TextView) bindings[3];
        this.timeView.setTag(null);
        this.deleteButton = (android.widget.TextView) bindings[4];
        this.deleteButton.setTag(null);
        this.editButton = (android.widget.TextView) bindings[5];
        this.editButton.setTag(null);
        this.categoryTextView = (android.widget.TextView) bindings[6];
        this.categoryTextView.setTag(null);
        this.separator = (android.view.View) bindings[7];
        this.separator.setTag(null);
        this.reminderContainer = (android.widget.FrameLayout) bindings[8];
        this.reminderContainer.setTag(null);
        this.categoryView2 = (android.widget.TextView) bindings[9];
        this.categoryView2.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new PositionClickListener(this, 3);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback3 = new PositionClickListener(this, 2);
        // Runs after every view and callback is set, so the first pass finds them all and attaches
        // the listeners.
        invalidateAll();
    }

    public TodoInfoBindingImpl2(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: 0 to 17 read directly by the constructor, 18 to 20 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    @Override
    public void invalidateAll() {
        // Drops any pending bits in favour of 0x10 alone. Every mask tested in executeBindings()
        // includes 0x10, so the next pass redraws everything.
        synchronized(this) {
                dirtyFlags = 0x10L;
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
        // Maps each variable id to its setter; an unknown id returns false with no state changed.
        boolean variableSet = true;
        if (9 == variableId) {
            setIsNew((boolean) variable);
        }
        else if (1 == variableId) {
            setPresenter((com.obdedex.com.schedule.ui.TodoInfoListener) variable);
        }
        else if (5 == variableId) {
            setTodo((com.obdedex.com.schedule.Todo) variable);
        }
        else if (20 == variableId) {
            setSchedule((com.obdedex.com.schedule.ScheduleController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsNew(boolean IsNew) {
        // Same order in each setter: field, bit under the lock, property notification, rebind
        // request. isNew only drives expandLayout.
        this.isNew = IsNew;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    /**
     * Bit 0x2 is in no mask in executeBindings(). The click callbacks read presenter when clicked,
     * so a new presenter needs no redraw.
     */
    @Override
    public void setPresenter(@Nullable com.obdedex.com.schedule.ui.TodoInfoListener Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTodo(@Nullable com.obdedex.com.schedule.Todo Todo) {
        this.todo = Todo;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setSchedule(@Nullable com.obdedex.com.schedule.ScheduleController Schedule) {
        this.schedule = Schedule;
        synchronized(this) {
            // Bit 0x8 matches only mask 0x1c, so a new schedule redraws just the category name and
            // color.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags under one lock lets a setter that runs during the pass
        // queue the next pass rather than lose its bit.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are read after the flags are cleared, so a value set during this pass may be
        // drawn now and is drawn again by the pass its bit requests.
        boolean isNew = this.isNew;
        TodoInfoListener presenter = this.presenter;
        Todo todo = this.todo;
        ScheduleController schedule = this.schedule;
        int isNewVisibility = 0;
        int repeatVisibility = 0;
        boolean hasEndTime = false;
        String cateName = null;
        int timeVisibility = 0;
        int cateColor = 0;
        String repeatUntilText = null;
        String remindText = null;
        String description = null;
        boolean done = false;
        String timeText = null;
        String repeatText = null;
        String name = null;
        boolean remindVisible = false;
        int remindVisibility = 0;

        // Mask 0x11 (isNew or full): isNew true shows expandLayout, false hides it with GONE.
        if ((dirtyFlags & 0x11L) != 0) {
            if ((dirtyFlags & 0x11L) != 0) {
                if(isNew) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            isNewVisibility = isNew ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x1cL) != 0) {

            if ((dirtyFlags & 0x14L) != 0) {
                long repeatUntil = 0;
                boolean allDay = false;
                int repeatType = 0;
                long endTime = 0;
                int status = 0;

                if (todo != null) {
                    repeatUntil = todo.getRepeatUntil();
                    allDay = todo.isAllDay();
                    name = todo.getName();
                    repeatType = todo.getRepeatType();
                    description = todo.getDescription();
                    endTime = todo.getEndTime();
                    status = todo.getStatus();
                }
                repeatText = ScheduleFormatter.getRepeatText(todo);
                remindText = ScheduleFormatter.getRemindText(todo);
                repeatUntilText = ScheduleFormatter.formatDate(repeatUntil);
                // repeat means a repeat type above 0, hasEndTime an end time above 0, done a
                // status of exactly 1. allDay only picks the time format.
                boolean repeat = repeatType > 0;
                hasEndTime = endTime > 0;
                timeText = ScheduleFormatter.formatTime(endTime, allDay);
                done = status == 1;

                if((dirtyFlags & 0x14L) != 0) {
                    if(repeat) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                // Only hasEndTime sets 0x4000, which the reminder check below reads; without an
                // end time 0x2000 is set instead.
                if((dirtyFlags & 0x14L) != 0) {
                    if(hasEndTime) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x2000L;
                    }
                }
                // Example: repeatType 0 gives GONE for topDivider, topContainer, separator and
                // reminderContainer; endTime 0 hides timeView.
                repeatVisibility = repeat ? View.VISIBLE : View.GONE;
                timeVisibility = hasEndTime ? View.VISIBLE : View.GONE;
            }

            long cateId = 0;
            if (todo != null) {
                cateId = todo.getCateId();
            }
            if (schedule != null) {
                cateColor = schedule.getCategoryColor(cateId);
                cateName = schedule.getCategoryName(cateId);
            }
        }

        // the reminder row needs both an end time and a remind type
        if ((dirtyFlags & 0x4000L) != 0 && (todo != null ? todo.getRemindType() : 0) > 0) {
            remindVisible = true;
        }

        // Example: endTime 500 with remindType 2 sets 0x4000 and remindVisible true, so
        // bottomDivider and endContainer show; endTime 0 leaves 0x4000 unset and remindVisible
        // false, whatever the remind type.
        if ((dirtyFlags & 0x14L) != 0) {
            if (!hasEndTime) {
                remindVisible = false;
            }
            if ((dirtyFlags & 0x14L) != 0) {
                if(remindVisible) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            remindVisibility = remindVisible ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x14L) != 0) {
            // The check box reflects done (status 1), not allDay. endTimeView shows the remind
            // text, startTimeView the repeat-until date, categoryView2 the repeat text.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.allDayCheckBox, done);
            TextViewBindingAdapter.setText(this.nameEdit, name);
            this.topDivider.setVisibility(repeatVisibility);
            this.topContainer.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.startTimeView, repeatUntilText);
            this.bottomDivider.setVisibility(remindVisibility);
            this.endContainer.setVisibility(remindVisibility);
            TextViewBindingAdapter.setText(this.endTimeView, remindText);
            TextViewBindingAdapter.setText(this.descriptionView, description);
            TextViewBindingAdapter.setText(this.timeView, timeText);
            this.timeView.setVisibility(timeVisibility);
            this.separator.setVisibility(repeatVisibility);
            this.reminderContainer.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.categoryView2, repeatText);
        }

        // Only a full rebind (0x10) attaches the check box, delete and edit click listeners and
        // the description watcher.
        if ((dirtyFlags & 0x10L) != 0) {
            this.allDayCheckBox.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.descriptionView, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, descriptionListener);
            this.deleteButton.setOnClickListener(mCallback3);
            this.editButton.setOnClickListener(mCallback2);
        }

        if ((dirtyFlags & 0x11L) != 0) {
            this.expandLayout.setVisibility(isNewVisibility);
        }

        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.categoryTextView, cateName);
            this.categoryTextView.setTextColor(cateColor);
        }
    }

    @Override
    public final void onItemClick(int index, View view) {
        // Index 1: check box, index 2: delete button, index 3: edit button; each does nothing
        // while presenter is null.
        switch(index) {
            case 1:
                {
                    boolean presenterJavaLangObjectNull = false;
                    TodoInfoListener presenter = this.presenter;
                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {

                        presenter.onCheckClick();
                    }
                    break;
                }
            case 2:
                {
                    boolean presenterJavaLangObjectNull = false;
                    TodoInfoListener presenter = this.presenter;
                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {

                        presenter.onDeleteClick();
                    }
                    break;
                }
            case 3:
                {
                    boolean presenterJavaLangObjectNull = false;
                    TodoInfoListener presenter = this.presenter;
                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {

                        presenter.refresh();
                    }
                    break;
                }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always returns false and field changes
        // never trigger a rebind.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }
}

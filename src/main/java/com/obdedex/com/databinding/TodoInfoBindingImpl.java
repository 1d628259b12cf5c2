package com.obdedex.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.listener.PositionClickListener;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.AgendaEditActions;

public class TodoInfoBindingImpl extends TodoEditBinding implements PositionClickListener.ItemClickCallback {

    /**
     * Null because the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions, placed by mapBindings into slots 19 to 21 of
     * the 22-slot bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scroll_viewport, 19);
        sViewsWithIds.put(R.id.category_view, 20);
        sViewsWithIds.put(R.id.btn_close, 21);
    }
    // views
    @NonNull
    private final android.view.View repeatRow;
    @NonNull
    private final android.widget.FrameLayout repeatUntilContainer;
    @NonNull
    private final android.widget.TextView repeatUntilView;
    @NonNull
    private final android.view.View reminderSeparator;
    @NonNull
    private final android.widget.FrameLayout reminderContainer;
    @NonNull
    private final android.widget.TextView reminderView;
    @NonNull
    private final android.widget.TextView saveButton;
    @NonNull
    private final android.widget.EditText locationEdit;
    @NonNull
    private final android.view.View endTimeSeparator;
    @NonNull
    private final android.widget.FrameLayout endTimeContainer;
    @NonNull
    private final android.widget.TextView endTimeView;
    @NonNull
    private final android.view.View repeatSeparator;
    @NonNull
    private final android.widget.FrameLayout repeatContainer;
    @NonNull
    private final android.widget.TextView repeatView;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener repeatUntilClickListener;
    @Nullable
    private final android.view.View.OnClickListener repeatClickListener;
    @Nullable
    private final android.view.View.OnClickListener endTimeClickListener;
    @Nullable
    private final android.view.View.OnClickListener saveClickListener;
    @Nullable
    private final android.view.View.OnClickListener reminderClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener descriptionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of todo.description
            //         is todo.setDescription((java.lang.String) newValue)
            String descriptionValue = TextViewBindingAdapter.getTextString(titleEdit);
            Todo todo = TodoInfoBindingImpl.this.todo;
            // todo != null
            boolean ajavaLangStringTodoDescriptionJavaLangObjectNull = false;



            ajavaLangStringTodoDescriptionJavaLangObjectNull = (todo) != (null);
            if (ajavaLangStringTodoDescriptionJavaLangObjectNull) {

                todo.setDescription(descriptionValue);
            }
        }
    };
    private InverseBindingListener locationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of todo.location
            //         is todo.setLocation((java.lang.String) newValue)
            String locationValue = TextViewBindingAdapter.getTextString(locationEdit);
            Todo todo = TodoInfoBindingImpl.this.todo;
            // todo != null
            boolean ajavaLangStringTodoLocationJavaLangObjectNull = false;



            ajavaLangStringTodoLocationJavaLangObjectNull = (todo) != (null);
            if (ajavaLangStringTodoLocationJavaLangObjectNull) {

                todo.setLocation(locationValue);
            }
        }
    };
    /**
     * Copies the checkbox state into the repeating variable. setRepeating sets bit 0x4 and
     * requests a rebind, so ticking the box also updates every view that depends on repeating.
     */
    private InverseBindingListener allDayListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of repeating
            //         is setRepeating((boolean) newValue)
            boolean isCheckedRepeating = allDayCheck.isChecked();
            boolean repeating = TodoInfoBindingImpl.this.repeating;
            // this != null
            boolean presenterJavaLangObjectNull = false;



            presenterJavaLangObjectNull = (TodoInfoBindingImpl.this) != null;
            if (presenterJavaLangObjectNull) {
                TodoInfoBindingImpl.this.setRepeating(isCheckedRepeating);
            }
        }
    };
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of todo.name
            //         is todo.setName((java.lang.String) newValue)
            String nameValue = TextViewBindingAdapter.getTextString(noteEdit);
            Todo todo = TodoInfoBindingImpl.this.todo;
            // todo != null
            boolean ajavaLangStringTodoNameJavaLangObjectNull = false;



            ajavaLangStringTodoNameJavaLangObjectNull = (todo) != (null);
            if (ajavaLangStringTodoNameJavaLangObjectNull) {

                todo.setName(nameValue);
            }
        }
    };
    private long dirtyFlags = 0xffffffffffffffffL;

    public TodoInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 22-slot array: tagged views go to their tag index, and the views in
        // sViewsWithIds go to 19, 20 and 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private TodoInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root scroll view. The zero local field count means no observable fields
        // are tracked, which matches onFieldChange below.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[21]
            , (SchCategoryView) bindings[20]
            , (android.widget.EditText) bindings[16]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.TextView) bindings[18]
            , (android.widget.EditText) bindings[1]
            );
        // Clears the binding tag each view carried, once mapBindings has used it to place the view
        // in the array.
        this.titleEdit.setTag(null);
        this.repeatRow = (android.view.View) bindings[10];
        this.repeatRow.setTag(null);
        this.repeatUntilContainer = (android.widget.FrameLayout) bindings[11];
        this.repeatUntilContainer.setTag(null);
        this.repeatUntilView = (android.widget.TextView) bindings[12];
        this.repeatUntilView.setTag(null);
        this.reminderSeparator = (android.view.View) bindings[13];
        this.reminderSeparator.setTag(null);
        this.reminderContainer = (android.widget.FrameLayout) bindings[14];
        this.reminderContainer.setTag(null);
        this.reminderView = (android.widget.TextView) bindings[15];
        this.reminderView.setTag(null);
        this.saveButton = (android.widget.TextView) bindings[17];
        this.saveButton.setTag(null);
        this.locationEdit = (android.widget.EditText) bindings[2];
        this.locationEdit.setTag(null);
        this.endTimeSeparator = (android.view.View) bindings[4];
        this.endTimeSeparator.setTag(null);
        this.endTimeContainer = (android.widget.FrameLayout) bindings[5];
        this.endTimeContainer.setTag(null);
        this.endTimeView = (android.widget.TextView) bindings[6];
        this.endTimeView.setTag(null);
        this.repeatSeparator = (android.view.View) bindings[7];
        this.repeatSeparator.setTag(null);
        this.repeatContainer = (android.widget.FrameLayout) bindings[8];
        this.repeatContainer.setTag(null);
        this.repeatView = (android.widget.TextView) bindings[9];
        this.repeatView.setTag(null);
        this.scrollView.setTag(null);
        this.allDayCheck.setTag(null);
        this.timeLabel.setTag(null);
        this.noteEdit.setTag(null);
        // Links the root view to this binding, so a later bind on the same root can find it.
        setRootTag(root);
        // listeners
        repeatUntilClickListener = new com.obdedex.com.listener.PositionClickListener(this, 3);
        repeatClickListener = new com.obdedex.com.listener.PositionClickListener(this, 2);
        endTimeClickListener = new com.obdedex.com.listener.PositionClickListener(this, 1);
        saveClickListener = new com.obdedex.com.listener.PositionClickListener(this, 5);
        reminderClickListener = new com.obdedex.com.listener.PositionClickListener(this, 4);
        // Comes last so the click listeners exist before the first binding pass attaches them.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, and 0x10 is part of every mask tested in executeBindings (0x11,
     * 0x14, 0x18, 0x1c and 0x10), so the next pass rewrites every view and reattaches every
     * listener.
     */
    @Override
    public void invalidateAll() {
        // Flag updates use this object's lock, the same lock executeBindings holds while it reads
        // and clears the flags.
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Reports true while any bit is set, including the presenter bit 0x2, which no view write
     * depends on.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (23 == variableId) {
            setNewMode((boolean) variable);
        }
        else if (1 == variableId) {
            setPresenter((AgendaEditActions) variable);
        }
        else if (19 == variableId) {
            setRepeating((boolean) variable);
        }
        else if (5 == variableId) {
            setTodo((Todo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is stored before the dirty bit is set, so the binding pass that the bit triggers
     * reads the new value. The three setters below follow the same order with their own bits.
     */
    @Override
    public void setNewMode(boolean NewMode) {
        this.newMode = NewMode;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, but executeBindings writes nothing for it; onItemClick reads the presenter at
     * tap time instead.
     */
    @Override
    public void setPresenter(@Nullable AgendaEditActions Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setRepeating(boolean Repeating) {
        this.repeating = Repeating;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setTodo(@Nullable Todo Todo) {
        this.todo = Todo;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. A setter that runs during this pass sets its
        // bit again, and that change is picked up by the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Locals keep their zero or null defaults when their block is skipped; the matching view
        // write is then skipped as well.
        java.lang.String timeLabelAndroidStringTextNewTodoTimeLabelAndroidStringTextEditTodo = null;
        boolean newMode = this.newMode;
        boolean repeating = this.repeating;
        int todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1 = 0;
        Todo todo = this.todo;
        int todoRepeatType0 = 0;
        long todoRepeatUntil = 0;
        java.lang.String todoName = null;
        java.lang.String todoDescription1 = null;
        java.lang.String todoLocation = null;
        long todoEndTime = 0;
        java.lang.String todoRepeatText = null;
        java.lang.String todoRemindText = null;
        java.lang.String todoRepeatUntilText = null;
        boolean todoAllDay = false;
        java.lang.String todoEndTimeText = null;
        int repeatingViewVisibleRepeatingViewVISIBLEInvisible1 = 0;
        boolean todoRepeatTypeGT0 = false;
        int todoShowEndTimeViewVISIBLEInvisible1 = 0;

        if ((dirtyFlags & 0x11L) != 0) {
            if ((dirtyFlags & 0x11L) != 0) {
                if(newMode) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
                // read newMode ? @string/text_new_todo : @string/text_edit_todo
                timeLabelAndroidStringTextNewTodoTimeLabelAndroidStringTextEditTodo = ((newMode) ? (timeLabel.getResources().getString(R.string.text_new_todo)) : (timeLabel.getResources().getString(R.string.text_edit_todo)));
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            if ((dirtyFlags & 0x1cL) != 0) {
                if(repeating) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0) {
                if(repeating) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read repeating ? View.VISIBLE : View.GONE
                todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1 = ((((dirtyFlags & 0x14L) != 0) && !repeating) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x18L) != 0) {



                todoRepeatType0 = 0;
            if (todo != null) {
                // read todo.repeatUntil
                todoRepeatUntil = todo.getRepeatUntil();
                // read todo.allDay
                todoAllDay = todo.isAllDay();
                // read todo.name
                todoName = todo.getName();
                // read todo.repeatType
                todoRepeatType0 = todo.getRepeatType();
                // read todo.description
                todoDescription1 = todo.getDescription();
                // read todo.location
                todoLocation = todo.getLocation();
                // read todo.endTime
                todoEndTime = todo.getEndTime();
            }
                // read ScheduleFormatter.getRepeatText(todo)
                todoRepeatText = ScheduleFormatter.getRepeatText(todo);
                // read ScheduleFormatter.getRemindText(todo)
                todoRemindText = ScheduleFormatter.getRemindText(todo);
                // read ScheduleFormatter.getRepeatUntilText(todoRepeatUntil)
                todoRepeatUntilText = ScheduleFormatter.getRepeatUntilText(todoRepeatUntil);
                // read todo.repeatType > 0
                todoRepeatTypeGT0 = (todoRepeatType0) > (0);
                // read ScheduleFormatter.getEndTimeText(todoEndTime, todoAllDay)
                todoEndTimeText = ScheduleFormatter.getEndTimeText(todoEndTime, todoAllDay);
            // Repeat type 3 gives true, so the repeat-until container is VISIBLE; type 0 gives
            // GONE.
            if ((dirtyFlags & 0x18L) != 0) {
                if(todoRepeatTypeGT0) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read todo.repeatType > 0 ? View.VISIBLE : View.GONE
                todoShowEndTimeViewVISIBLEInvisible1 = ((todoRepeatTypeGT0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x40L) != 0) {

                // read todo != null ? todo.repeatType : todoRepeatType0
                todoRepeatType0 = ((todo != null) ? (todo.getRepeatType()) : (todoRepeatType0));
                // read todo.repeatType > 0
                todoRepeatTypeGT0 = (todoRepeatType0) > (0);
            if ((dirtyFlags & 0x18L) != 0) {
                if(todoRepeatTypeGT0) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }


        // The repeat row is shown only when both hold: repeating is true and the type is above 0.
        // For example, repeating true with type 2 gives VISIBLE, repeating true with type 0 gives
        // GONE, and repeating false always gives GONE.
        if ((dirtyFlags & 0x1cL) != 0) {
                // read repeating ? (todo.repeatType > 0) : false
                todoRepeatTypeGT0 = ((repeating) ? (todoRepeatTypeGT0) : (false));
            if ((dirtyFlags & 0x1cL) != 0) {
                if(todoRepeatTypeGT0) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }


                // read (repeating ? (todo.repeatType > 0) : false) ? View.VISIBLE : View.GONE
                repeatingViewVisibleRepeatingViewVISIBLEInvisible1 = ((todoRepeatTypeGT0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.titleEdit, todoDescription1);
            this.repeatUntilContainer.setVisibility(todoShowEndTimeViewVISIBLEInvisible1);
            TextViewBindingAdapter.setText(this.repeatUntilView, todoRepeatUntilText);
            TextViewBindingAdapter.setText(this.reminderView, todoRemindText);
            TextViewBindingAdapter.setText(this.locationEdit, todoLocation);
            TextViewBindingAdapter.setText(this.endTimeView, todoEndTimeText);
            TextViewBindingAdapter.setText(this.repeatView, todoRepeatText);
            TextViewBindingAdapter.setText(this.noteEdit, todoName);
        }
        // Only on a full rebind: installs the three text watchers, the checkbox listener and the
        // five click listeners.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.titleEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, descriptionListener);
            this.repeatUntilContainer.setOnClickListener(this.repeatUntilClickListener);
            this.reminderContainer.setOnClickListener(this.reminderClickListener);
            this.saveButton.setOnClickListener(this.saveClickListener);
            TextViewBindingAdapter.setTextWatcher(this.locationEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, locationListener);
            this.endTimeContainer.setOnClickListener(this.endTimeClickListener);
            this.repeatContainer.setOnClickListener(this.repeatClickListener);
            // The checkbox listener writes into repeating, and the 0x14 block below sets the
            // checkbox from repeating, so the two stay in step.
            CompoundButtonBindingAdapter.setListeners(this.allDayCheck, (android.widget.CompoundButton.OnCheckedChangeListener)null, allDayListener);
            TextViewBindingAdapter.setTextWatcher(this.noteEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, nameListener);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            this.repeatRow.setVisibility(repeatingViewVisibleRepeatingViewVISIBLEInvisible1);
        }
        // Six views (two separators and two containers each for end time and reminder, plus the
        // repeat pair) are shown or hidden together by the repeating flag.
        if ((dirtyFlags & 0x14L) != 0) {

            this.reminderSeparator.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            this.reminderContainer.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            this.endTimeSeparator.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            this.endTimeContainer.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            this.repeatSeparator.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            this.repeatContainer.setVisibility(todoShowEndTimeViewVISIBLEInvisibleRepeatingViewVisibleRepeatingViewVISIBLEInvisible1);
            CompoundButtonBindingAdapter.setChecked(this.allDayCheck, repeating);
        }
        // Sets the heading text chosen from newMode in the first block.
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.timeLabel, timeLabelAndroidStringTextNewTodoTimeLabelAndroidStringTextEditTodo);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int id, View listenerArg1) {

        // Dispatches on the number given to each PositionClickListener in the constructor. Every
        // case does nothing while the presenter is null, and an id outside 1 to 5 matches no case.
        switch(id) {
            case 1: {
                // presenter != null
                boolean ajavaLangObjectNull = false;
                // presenter
                AgendaEditActions presenter = this.presenter;



                ajavaLangObjectNull = (presenter) != (null);
                // Same null guard as every case: a tap before setPresenter is silently ignored.
                if (ajavaLangObjectNull) {



                    presenter.showEndTimeDialog();
                }
                break;
            }
            case 2: {
                // presenter != null
                boolean ajavaLangObjectNull = false;
                // presenter
                AgendaEditActions presenter = this.presenter;



                ajavaLangObjectNull = (presenter) != (null);
                if (ajavaLangObjectNull) {



                    presenter.showRepeatDialog();
                }
                break;
            }
            case 3: {
                // presenter != null
                boolean ajavaLangObjectNull = false;
                // presenter
                AgendaEditActions presenter = this.presenter;



                ajavaLangObjectNull = (presenter) != (null);
                if (ajavaLangObjectNull) {



                    presenter.showRepeatUntilDialog();
                }
                break;
            }
            case 4: {
                // presenter != null
                boolean ajavaLangObjectNull = false;
                // presenter
                AgendaEditActions presenter = this.presenter;



                ajavaLangObjectNull = (presenter) != (null);
                if (ajavaLangObjectNull) {



                    presenter.showRemindDialog();
                }
                break;
            }
            case 5: {
                // presenter != null
                boolean ajavaLangObjectNull = false;
                // presenter
                AgendaEditActions presenter = this.presenter;



                ajavaLangObjectNull = (presenter) != (null);
                if (ajavaLangObjectNull) {



                    presenter.onSaveClick();
                }
                break;
            }
        }
    }

    /**
     * Returns false for every field, so a change reported here never triggers a rebind; the
     * constructor registers zero local fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

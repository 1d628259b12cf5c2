package com.obdedex.com.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.SchedulePresenter;

/**
 * Unlike the agenda binding, this one also owns mChecked. The checkbox reads it and writes it, and
 * it feeds visibility decisions in executeBindings.
 */
public class FragmentTodoEditBindingImpl extends FragmentTodoEditBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewIds;
    static {
        sIncludes = null;
        sViewIds = new SparseIntArray();
        // Slots 19, 20 and 21 of the bindings array are found by view id rather than by binding
        // tag.
        sViewIds.put(R.id.scroll_viewport, 19);
        sViewIds.put(R.id.category_view, 20);
        sViewIds.put(R.id.btn_close, 21);
    }
    // Two-way binding of the inputs back into the todo and the checked state
    private InverseBindingListener descriptionEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg = TextViewBindingAdapter.getTextString(descriptionEdit);
            BaseScheduleModel todo = mTodo;
            if (todo != null) {
                todo.setDescription(callbackArg);
            }
        }
    };
    private InverseBindingListener locationEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg = TextViewBindingAdapter.getTextString(locationEdit);
            Todo todo = mTodo;
            if (todo != null) {
                todo.setLocation(callbackArg);
            }
        }
    };
    private InverseBindingListener completedCheckandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg = completedCheck.isChecked();
            FragmentTodoEditBindingImpl binding = FragmentTodoEditBindingImpl.this;
            boolean checked = binding.mChecked;
            if (binding != null) {
                binding.setChecked(callbackArg);
            }
        }
    };
    private InverseBindingListener nameEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg = TextViewBindingAdapter.getTextString(nameEdit);
            BaseScheduleModel todo = mTodo;
            if (todo != null) {
                todo.setName(callbackArg);
            }
        }
    };
    // Dirty flags: 0x1 checked, 0x2 todo, 0x4 isNew, 0x8 presenter, 0x10 initial binding
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final View repeatUntilDivider;
    @NonNull
    private final FrameLayout repeatUntilLayout;
    @NonNull
    private final TextView repeatUntilText;
    @NonNull
    private final View repeatDivider;
    @NonNull
    private final FrameLayout repeatLayout;
    @NonNull
    private final TextView repeatTypeText;
    @NonNull
    private final TextView actionButton;
    @NonNull
    private final EditText locationEdit;
    @NonNull
    private final View endTimeDivider;
    @NonNull
    private final FrameLayout endTimeLayout;
    @NonNull
    private final TextView endTimeText;
    @NonNull
    private final View categoryDivider;
    @NonNull
    private final FrameLayout categoryLayout;
    @NonNull
    private final TextView categoryText;
    // listeners
    @Nullable
    private final View.OnClickListener repeatTypeClickListener;
    @Nullable
    private final View.OnClickListener repeatUntilClickListener;
    @Nullable
    private final View.OnClickListener categoryClickListener;
    @Nullable
    private final View.OnClickListener actionClickListener;
    @Nullable
    private final View.OnClickListener endTimeClickListener;

    public FragmentTodoEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 22 slots, indices 0 to 21, which the private constructor unpacks by
        // position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewIds));
    }
    private FragmentTodoEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Eight slots become superclass fields, including the root ScrollView in slot 0 and the
        // checkbox in slot 3. The lines below only clear tags for those views, while the rest are
        // cast and stored here.
        super(bindingComponent, root, 0
            , (ImageView) bindings[21]
            , (SchCategoryView) bindings[20]
            , (EditText) bindings[16]
            , (ScrollView) bindings[0]
            , (FrameLayout) bindings[19]
            , (CheckBox) bindings[3]
            , (TextView) bindings[18]
            , (EditText) bindings[1]
            );
        this.descriptionEdit.setTag(null);
        this.repeatUntilDivider = (View) bindings[10];
        this.repeatUntilDivider.setTag(null);
        this.repeatUntilLayout = (FrameLayout) bindings[11];
        this.repeatUntilLayout.setTag(null);
        this.repeatUntilText = (TextView) bindings[12];
        this.repeatUntilText.setTag(null);
        this.repeatDivider = (View) bindings[13];
        this.repeatDivider.setTag(null);
        this.repeatLayout = (FrameLayout) bindings[14];
        this.repeatLayout.setTag(null);
        this.repeatTypeText = (TextView) bindings[15];
        this.repeatTypeText.setTag(null);
        this.actionButton = (TextView) bindings[17];
        this.actionButton.setTag(null);
        this.locationEdit = (EditText) bindings[2];
        this.locationEdit.setTag(null);
        this.endTimeDivider = (View) bindings[4];
        this.endTimeDivider.setTag(null);
        this.endTimeLayout = (FrameLayout) bindings[5];
        this.endTimeLayout.setTag(null);
        this.endTimeText = (TextView) bindings[6];
        this.endTimeText.setTag(null);
        this.categoryDivider = (View) bindings[7];
        this.categoryDivider.setTag(null);
        this.categoryLayout = (FrameLayout) bindings[8];
        this.categoryLayout.setTag(null);
        this.categoryText = (TextView) bindings[9];
        this.categoryText.setTag(null);
        this.scrollView.setTag(null);
        this.completedCheck.setTag(null);
        this.titleText.setTag(null);
        this.nameEdit.setTag(null);
        setRootTag(root);
        // listeners; the number is the id handed back to onCallbackClick
        repeatTypeClickListener = new ClickListener(this, 4);
        repeatUntilClickListener = new ClickListener(this, 3);
        categoryClickListener = new ClickListener(this, 2);
        actionClickListener = new ClickListener(this, 5);
        endTimeClickListener = new ClickListener(this, 1);
        // Comes after every field is assigned, so the first requested pass finds all views and
        // listeners ready.
        invalidateAll();
    }

    /**
     * Bit 0x10 lies in every mask executeBindings tests (0x13, 0x11, 0x12, 0x14 and 0x10), so a
     * single pass rewrites every view and attaches all listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True from any setter or invalidateAll until executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ids 19 and 23 need non-null Boolean values, because unboxing null throws
     * NullPointerException; an unknown id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (19 == variableId) {
            setChecked(((Boolean) variable).booleanValue());
        }
        else if (5 == variableId) {
            setTodo((Todo) variable);
        }
        else if (23 == variableId) {
            setIsNew(((Boolean) variable).booleanValue());
        }
        else if (1 == variableId) {
            setPresenter((SchedulePresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 meets masks 0x11 and 0x13. A change therefore updates the checkbox, the six row
     * views and the repeat-until divider, but not the texts.
     */
    @Override
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    /**
     * Bit 0x4 meets only mask 0x14, so only the title is rewritten.
     */
    @Override
    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setTodo(@Nullable Todo todo) {
        this.mTodo = todo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Bit 0x8 meets no mask, so no view changes. onCallbackClick reads mPresenter on each tap
     * instead.
     */
    @Override
    public void setPresenter(@Nullable SchedulePresenter presenter) {
        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags in one locked step. Bits set by setters during the pass wait
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        boolean checked = mChecked;
        Todo todo = mTodo;
        boolean isNew = mIsNew;
        long checkedOrTodoFlags = dirtyFlags & 0x13L;
        int checkedVisibility;
        if (checkedOrTodoFlags != 0L) {
            if (checkedOrTodoFlags != 0L) {
                if (checked) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x11L) != 0L) {
                dirtyFlags |= checked ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x11L) != 0L && !checked) {
                checkedVisibility = View.GONE;
            } else {
                checkedVisibility = View.VISIBLE;
            }
        } else {
            checkedVisibility = View.VISIBLE;
        }
        long todoFlags = dirtyFlags & 0x12L;
        int todoRepeatType;
        String formattedEndTime;
        int repeatUntilVisibility;
        String formattedRepeatUntil;
        String todoDescription;
        String todoLocation;
        String todoName;
        String formattedCategory;
        String formattedRepeatType;
        boolean hasRepeat;
        if (todoFlags != 0L) {
            long todoRepeatUntil;
            boolean todoAllDay;
            long todoEndTime;
            if (todo != null) {
                todoRepeatType = todo.getRepeatType();
                todoRepeatUntil = todo.getRepeatUntil();
                todoAllDay = todo.isAllDay();
                todoDescription = todo.getDescription();
                todoLocation = todo.getLocation();
                todoEndTime = todo.getEndTime();
                todoName = todo.getName();
            } else {
                todoEndTime = 0L;
                todoRepeatUntil = 0L;
                todoAllDay = false;
                todoRepeatType = 0;
                todoDescription = null;
                todoLocation = null;
                todoName = null;
            }
            formattedCategory = ScheduleFormatter.formatCategory(todo);
            formattedRepeatType = ScheduleFormatter.formatRepeatType((BaseScheduleModel) todo);
            // Only a positive repeat type counts as repeating. Type 0 hides the repeat-until
            // layout, and type 1 shows it.
            hasRepeat = todoRepeatType > 0;
            formattedRepeatUntil = ScheduleFormatter.formatRepeatUntil(todoRepeatUntil);
            formattedEndTime = ScheduleFormatter.formatTime(todoEndTime, todoAllDay);
            if (todoFlags != 0L) {
                if (hasRepeat) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            // the repeat-until row is only shown for repeating todos
            repeatUntilVisibility = hasRepeat ? View.VISIBLE : View.GONE;
        } else {
            formattedRepeatUntil = null;
            formattedCategory = null;
            todoDescription = null;
            todoRepeatType = 0;
            hasRepeat = false;
            todoLocation = null;
            formattedEndTime = null;
            repeatUntilVisibility = View.VISIBLE;
            formattedRepeatType = null;
            todoName = null;
        }
        long isNewFlags = dirtyFlags & 0x14L;
        String titleString;
        if (isNewFlags != 0L) {
            if (isNewFlags != 0L) {
                dirtyFlags |= isNew ? 0x40L : 0x20L;
            }
            Resources resources;
            int titleRes;
            if (isNew) {
                resources = titleText.getResources();
                titleRes = R.string.text_new_todo;
            } else {
                resources = titleText.getResources();
                titleRes = R.string.text_edit_todo;
            }
            titleString = resources.getString(titleRes);
        } else {
            titleString = null;
        }
        if ((dirtyFlags & 0x100L) != 0L) {
            hasRepeat = (todo != null ? todo.getRepeatType() : todoRepeatType) > 0;
            if ((dirtyFlags & 0x12L) != 0L) {
                if (hasRepeat) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        long repeatDividerFlags = dirtyFlags & 0x13L;
        int repeatUntilDividerVisibility;
        if (repeatDividerFlags != 0L) {
            // the divider needs both the checked state and a repeating todo
            if (!checked) {
                hasRepeat = false;
            }
            if (repeatDividerFlags != 0L) {
                dirtyFlags |= hasRepeat ? 0x400L : 0x200L;
            }
            repeatUntilDividerVisibility = hasRepeat ? View.VISIBLE : View.GONE;
        } else {
            repeatUntilDividerVisibility = View.VISIBLE;
        }
        // Without bit 0x2 or 0x10 the values above are only placeholders, and this guard keeps the
        // current texts.
        if ((dirtyFlags & 0x12L) != 0L) {
            TextViewBindingAdapter.setText(this.descriptionEdit, todoDescription);
            this.repeatUntilLayout.setVisibility(repeatUntilVisibility);
            TextViewBindingAdapter.setText(this.repeatUntilText, formattedRepeatUntil);
            TextViewBindingAdapter.setText(this.repeatTypeText, formattedRepeatType);
            TextViewBindingAdapter.setText(this.locationEdit, todoLocation);
            TextViewBindingAdapter.setText(this.endTimeText, formattedEndTime);
            TextViewBindingAdapter.setText(this.categoryText, formattedCategory);
            TextViewBindingAdapter.setText(this.nameEdit, todoName);
        }
        // Runs only on passes with the initial-binding bit, so watchers and listeners are not
        // stacked again on each update.
        if ((dirtyFlags & 0x10L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.descriptionEdit, null, null, null, descriptionEditandroidTextAttrChanged);
            this.repeatUntilLayout.setOnClickListener(repeatUntilClickListener);
            this.repeatLayout.setOnClickListener(repeatTypeClickListener);
            this.actionButton.setOnClickListener(actionClickListener);
            TextViewBindingAdapter.setTextWatcher(this.locationEdit, null, null, null, locationEditandroidTextAttrChanged);
            this.endTimeLayout.setOnClickListener(endTimeClickListener);
            this.categoryLayout.setOnClickListener(categoryClickListener);
            // Only the inverse listener is attached. A checkbox change reaches the layout solely
            // through setChecked.
            CompoundButtonBindingAdapter.setListeners(this.completedCheck, null, completedCheckandroidCheckedAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.nameEdit, null, null, null, nameEditandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x13L) != 0L) {
            this.repeatUntilDivider.setVisibility(repeatUntilDividerVisibility);
        }
        // The rows hidden here are the repeat, end-time and category rows. The repeat-until row is
        // instead hidden by repeat type under mask 0x12.
        if ((dirtyFlags & 0x11L) != 0L) {
            this.repeatDivider.setVisibility(checkedVisibility);
            this.repeatLayout.setVisibility(checkedVisibility);
            this.endTimeDivider.setVisibility(checkedVisibility);
            this.endTimeLayout.setVisibility(checkedVisibility);
            this.categoryDivider.setVisibility(checkedVisibility);
            this.categoryLayout.setVisibility(checkedVisibility);
            CompoundButtonBindingAdapter.setChecked(this.completedCheck, checked);
        }
        // Without bit 0x4 or 0x10, titleString is null and the current title is kept.
        if ((dirtyFlags & 0x14L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleString);
        }
    }

    // Dispatches the click listeners created in the constructor to the presenter
    @Override
    public final void onCallbackClick(int sourceId, View callbackArg) {
        // The cases match the numbers given in the constructor. A null presenter drops the tap
        // silently, and any other id is ignored.
        switch (sourceId) {
            case 1: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onEndTimeClick();
                }
                break;
            }
            case 2: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onCategoryClick();
                }
                break;
            }
            case 3: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onRepeatUntilClick();
                }
                break;
            }
            case 4: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onRepeatTypeClick();
                }
                break;
            }
            case 5: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onActionClick();
                }
                break;
            }
            default:
                break;
        }
    }
}

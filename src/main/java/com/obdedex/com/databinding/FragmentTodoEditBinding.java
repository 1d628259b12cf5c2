package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.AgendaEditHandler;

/**
 * Also serves as the click Listener for its own five OnClickListener callbacks, which all end in
 * _internalCallbackOnClick with their source id.
 */
public class FragmentTodoEditBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    /**
     * Views that have ids but no expressions, mapped by resource id to their slots 19, 20 and 21
     * in the bindings array.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scroll_viewport, 19);
        sViewsWithIds.put(R.id.category_view, 20);
        sViewsWithIds.put(R.id.btn_close, 21);
    }
    // views
    public final android.widget.ImageView btnClose;
    public final SchCategoryView categoryView;
    public final android.widget.EditText descEdit;
    /**
     * The mboundView fields are layout views without ids, named after their slot in the bindings
     * array. They are reached only through this binding.
     */
    private final android.view.View mboundView10;
    private final android.widget.FrameLayout mboundView11;
    private final android.widget.TextView mboundView12;
    private final android.view.View mboundView13;
    private final android.widget.FrameLayout mboundView14;
    private final android.widget.TextView mboundView15;
    private final android.widget.TextView mboundView17;
    private final android.widget.EditText mboundView2;
    private final android.view.View mboundView4;
    private final android.widget.FrameLayout mboundView5;
    private final android.widget.TextView mboundView6;
    private final android.view.View mboundView7;
    private final android.widget.FrameLayout mboundView8;
    private final android.widget.TextView mboundView9;
    public final android.widget.ScrollView scrollView;
    public final android.widget.FrameLayout scrollViewport;
    public final android.widget.CheckBox switchEndTime;
    public final android.widget.TextView textView3;
    public final android.widget.EditText titleEdit;
    // variables
    private boolean mIsNew;
    /**
     * Read fresh on every click, so a handler set after binding still gets the taps. No dirty mask
     * in executeBindings tests its bit 0x2.
     */
    private AgendaEditHandler mHandler;
    private boolean mHasEndDate;
    private Todo mData;
    // listeners
    private final android.view.View.OnClickListener mCallback7;
    /**
     * mCallback3 through mCallback7 carry source ids 1 through 5, in that order, which
     * _internalCallbackOnClick switches on.
     */
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener descEditandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.description
            //         is data.setDescription((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(descEdit);
            // localize variables for thread safety
            // data
            Todo data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;



            // The field is copied into a local first, so a concurrent setData cannot swap it
            // between the null test and the call.
            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {




                data.setDescription(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write-back as for the description, but from the location field in slot 2 into
     * setLocation.
     */
    private android.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.location
            //         is data.setLocation((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // data
            Todo data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;



            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {




                data.setLocation(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private android.databinding.InverseBindingListener switchEndTimeandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of hasEndDate
            //         is setHasEndDate((boolean) callbackArg_0)
            boolean callbackArg_0 = switchEndTime.isChecked();




            FragmentTodoEditBinding.this.setHasEndDate(((boolean) (callbackArg_0)));
        }
    };
    /**
     * Writes the title field back through setName, with the same null guard as the other text
     * listeners.
     */
    private android.databinding.InverseBindingListener titleEditandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.name
            //         is data.setName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(titleEdit);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            Todo data = mData;


            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {




                data.setName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Only a layout root whose tag has been checked by bind should reach here, since mapBindings
     * relies on the layout's slot tags to fill the 22 slots.
     */
    public FragmentTodoEditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and returns an array indexed by slot. Slot 0 is the root
        // ScrollView, slots 1 to 18 are views with expressions, and slots 19 to 21 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.btnClose = (android.widget.ImageView) bindings[21];
        this.categoryView = (SchCategoryView) bindings[20];
        // Tags on bound views are cleared after mapping, because they only carried slot markers.
        // The three id-only views in slots 19 to 21 keep theirs.
        this.descEdit = (android.widget.EditText) bindings[16];
        this.descEdit.setTag(null);
        this.mboundView10 = (android.view.View) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.FrameLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.view.View) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.FrameLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView2 = (android.widget.EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.view.View) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.FrameLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.scrollViewport = (android.widget.FrameLayout) bindings[19];
        this.switchEndTime = (android.widget.CheckBox) bindings[3];
        this.switchEndTime.setTag(null);
        this.textView3 = (android.widget.TextView) bindings[18];
        this.textView3.setTag(null);
        this.titleEdit = (android.widget.EditText) bindings[1];
        this.titleEdit.setTag(null);
        // Marks the root as owned by this binding, so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 1);
        // Schedules the first full bind. Until it runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is included in every mask that executeBindings tests on the incoming
                // flags, so setting only this bit refreshes every value and attaches all listeners
                // and callbacks.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any setter or invalidateAll has marked a bit that executeBindings has not yet
        // consumed.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Maps numeric variable ids to the typed setters. An unknown id returns false so the
        // caller can tell the variable is not part of this layout. A wrongly typed value fails at
        // the cast.
        if (8 == variableId) {
            setIsNew((boolean) variable);
        }
        else if (5 == variableId) {
            setHandler((AgendaEditHandler) variable);
        }
        else if (6 == variableId) {
            setHasEndDate((boolean) variable);
        }
        else if (3 == variableId) {
            setData((Todo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 selects the header text. Together with 0x10 it forms mask 0x11 in executeBindings.
     */
    public void setIsNew(boolean IsNew) {
        this.mIsNew = IsNew;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public boolean getIsNew() {
        return mIsNew;
    }
    /**
     * Bit 0x2 is recorded but never tested, since clicks read mHandler directly.
     */
    public void setHandler(AgendaEditHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public AgendaEditHandler getHandler() {
        return mHandler;
    }
    /**
     * Bit 0x4 drives the 0x14 mask for the end-time rows and the checkbox, and the 0x1c mask for
     * the combined end-date-and-repeat row.
     */
    public void setHasEndDate(boolean HasEndDate) {
        this.mHasEndDate = HasEndDate;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public boolean getHasEndDate() {
        return mHasEndDate;
    }
    public void setData(Todo Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public Todo getData() {
        return mData;
    }

    /**
     * Returning false means no observable field is tracked, so only the setters and invalidateAll
     * mark work.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during binding sets
        // fresh bits and asks for another pass instead of being lost. The bits 0x20 and up are
        // added only to the local copy to record which branches were taken.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // ScheduleUtil.getRepeatUntilStr(data.repeatUntil)
        java.lang.String scheduleUtilGetRepeatUntilStrDataRepeatUntil = null;
        // data.repeatUntil
        long dataRepeatUntil = 0L;
        // data.allDay
        boolean dataAllDay = false;
        // data.repeatType > 0
        boolean dataRepeatTypeGt0 = false;
        // isNew
        boolean isNew = mIsNew;
        // hasEndDate ? VISIBLE : GONE
        int hasEndDateVisibleGone = 0;
        // data.repeatType > 0 ? VISIBLE : GONE
        int dataRepeatTypeGt0VisibleGone = 0;
        // handler
        AgendaEditHandler handler = mHandler;
        // data.name
        java.lang.String dataName = null;
        // data.repeatType
        int dataRepeatType = 0;
        // hasEndDate
        boolean hasEndDate = mHasEndDate;
        // ScheduleUtil.getRepeat(data)
        java.lang.String scheduleUtilGetRepeatData = null;
        // data
        Todo data = mData;
        // data.description
        java.lang.String dataDescription = null;
        // data.location
        java.lang.String dataLocation = null;
        // ScheduleUtil.formateTime(data.endTime, data.allDay)
        java.lang.String scheduleUtilFormateTimeDataEndTimeDataAllDay = null;
        // isNew ? text_new_todo : text_edit_todo
        java.lang.String isNewTextNewTodoTextEditTodo = null;
        // hasEndDate && data.repeatType > 0 ? VISIBLE : GONE
        int hasEndDateDataRepeatTypeGt0VisibleGone = 0;
        // data.endTime
        long dataEndTime = 0L;
        // ScheduleUtil.getRemindString(data)
        java.lang.String scheduleUtilGetRemindStringData = null;

        // The header row switches between two string resources. For example, isNew true yields
        // text_new_todo and isNew false yields text_edit_todo.
        if((dirtyFlags & 0x11L) != 0) {
                if(isNew) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            // read isNew ? text_new_todo : text_edit_todo
            isNewTextNewTodoTextEditTodo = ((isNew) ? (textView3.getResources().getString(R.string.text_new_todo)) : (textView3.getResources().getString(R.string.text_edit_todo)));
        }
        // Records whether hasEndDate is true in bit 0x40, so the later 0x40 block knows repeatType
        // must be read even when data itself is not dirty.
        if((dirtyFlags & 0x1cL) != 0) {
                if(hasEndDate) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            // The plain end-time visibility uses mask 0x14 and is left out when only data changed,
            // since it depends on hasEndDate alone.
            if((dirtyFlags & 0x14L) != 0) {
                if(hasEndDate) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
                // read hasEndDate ? VISIBLE : GONE
                hasEndDateVisibleGone = ((hasEndDate) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        if((dirtyFlags & 0x18L) != 0) {
            if (data != null) {
                dataRepeatUntil = data.getRepeatUntil();
                dataAllDay = data.isAllDay();
                dataName = data.getName();
                dataRepeatType = data.getRepeatType();
                dataDescription = data.getDescription();
                dataLocation = data.getLocation();
                dataEndTime = data.getEndTime();
            }
            // read ScheduleUtil.getRepeat(data)
            scheduleUtilGetRepeatData = ScheduleUtil.getRepeat(data);
            // read ScheduleUtil.getRemindString(data)
            scheduleUtilGetRemindStringData = ScheduleUtil.getRemindString(data);
            // read ScheduleUtil.getRepeatUntilStr(data.repeatUntil)
            scheduleUtilGetRepeatUntilStrDataRepeatUntil = ScheduleUtil.getRepeatUntilStr(dataRepeatUntil);
            // data.repeatType > 0
            dataRepeatTypeGt0 = (dataRepeatType) > (0);
            // read ScheduleUtil.formateTime(data.endTime, data.allDay)
            scheduleUtilFormateTimeDataEndTimeDataAllDay = ScheduleUtil.formateTime(dataEndTime, dataAllDay);
                // A repeatType above zero shows the repeat-until row in slot 11. For example, 0
                // gives GONE and 1 gives VISIBLE.
                if(dataRepeatTypeGt0) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            // read data.repeatType > 0 ? VISIBLE : GONE
            dataRepeatTypeGt0VisibleGone = ((dataRepeatTypeGt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a setHasEndDate(true) call on its own leaves dirty at 0x4. The 0x18 block is
        // skipped, but 0x40 was set above, so repeatType is fetched here for the combined test
        // below.
        if((dirtyFlags & 0x40L) != 0) {
            // read data.repeatType when only hasEndDate changed
            if (data != null) {
                dataRepeatType = data.getRepeatType();
            }
            dataRepeatTypeGt0 = (dataRepeatType) > (0);
            // The branch bits are only recorded when data itself was dirty. For a change to
            // hasEndDate alone, only the boolean is needed.
            if((dirtyFlags & 0x18L) != 0) {
                if(dataRepeatTypeGt0) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }
        // Combines both conditions for the row in slot 10. For example, hasEndDate true with
        // repeatType 2 gives VISIBLE, while hasEndDate false gives GONE whatever the repeatType.
        if((dirtyFlags & 0x1cL) != 0) {
            // hasEndDate && data.repeatType > 0
            boolean hasEndDateDataRepeatTypeGt0 = ((hasEndDate) ? (dataRepeatTypeGt0) : (false));
                if(hasEndDateDataRepeatTypeGt0) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            // read hasEndDate && data.repeatType > 0 ? VISIBLE : GONE
            hasEndDateDataRepeatTypeGt0VisibleGone = ((hasEndDateDataRepeatTypeGt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Text values are pushed only when data or the whole binding was invalidated, so toggling
        // the checkbox does not reset what the user has typed.
        if((dirtyFlags & 0x18L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descEdit, dataDescription);
            this.mboundView11.setVisibility(dataRepeatTypeGt0VisibleGone);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, scheduleUtilGetRepeatUntilStrDataRepeatUntil);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, scheduleUtilGetRemindStringData);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataLocation);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, scheduleUtilFormateTimeDataEndTimeDataAllDay);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, scheduleUtilGetRepeatData);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleEdit, dataName);
        }
        // Listeners are attached only under bit 0x10, that is on the first bind or after
        // invalidateAll. They stay in place across later passes because the callbacks read
        // mHandler and mData when they fire.
        if ((dirtyFlags & 0x10L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.descEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, descEditandroidTextAttrChanged);
            this.mboundView11.setOnClickListener(mCallback5);
            this.mboundView14.setOnClickListener(mCallback6);
            this.mboundView17.setOnClickListener(mCallback7);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView5.setOnClickListener(mCallback3);
            this.mboundView8.setOnClickListener(mCallback4);
            // Only the inverse listener is attached, with no plain change listener, so each toggle
            // just feeds setHasEndDate.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchEndTime, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchEndTimeandroidCheckedAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.titleEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, titleEditandroidTextAttrChanged);
        }
        // Uses the combined value from the 0x1c block. When only isNew or handler changed, this
        // mask does not match and the row is left alone.
        if((dirtyFlags & 0x1cL) != 0) {
            this.mboundView10.setVisibility(hasEndDateDataRepeatTypeGt0VisibleGone);
        }
        // Six views share one visibility, so showing or hiding the end date moves all of them
        // together. The checkbox state is set back from hasEndDate in the same step.
        if((dirtyFlags & 0x14L) != 0) {
            this.mboundView13.setVisibility(hasEndDateVisibleGone);
            this.mboundView14.setVisibility(hasEndDateVisibleGone);
            this.mboundView4.setVisibility(hasEndDateVisibleGone);
            this.mboundView5.setVisibility(hasEndDateVisibleGone);
            this.mboundView7.setVisibility(hasEndDateVisibleGone);
            this.mboundView8.setVisibility(hasEndDateVisibleGone);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchEndTime, hasEndDate);
        }
        // The header title is set only when isNew or the whole binding was invalidated.
        if((dirtyFlags & 0x11L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textView3, isNewTextNewTodoTextEditTodo);
        }

    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids 1 to 5 come from mCallback3 to mCallback7, which were attached to slots 5, 8, 11, 14
        // and 17. Any other id does nothing.
        switch(sourceId) {
            // A tap on the row in slot 5 asks the handler to pick an end time, and is ignored
            // while no handler is set.
            case 1: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                AgendaEditHandler handler = mHandler;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {





                    handler.onSelectEndTime();
                }
                break;
            }
            // A tap on the row in slot 8 opens repeat selection.
            case 2: {
                // localize variables for thread safety
                // handler
                AgendaEditHandler handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {





                    handler.onSelectRepeatClick();
                }
                break;
            }
            // A tap on the row in slot 11 selects the repeat-until date. That row is only visible
            // when repeatType is above zero.
            case 3: {
                // localize variables for thread safety
                // handler
                AgendaEditHandler handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {





                    handler.onSelectRepeatUntil();
                }
                break;
            }
            // A tap on the row in slot 14 opens reminder selection. That row shares the end-date
            // visibility.
            case 4: {
                // localize variables for thread safety
                // handler
                AgendaEditHandler handler = mHandler;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {





                    handler.onSelectRemindClick();
                }
                break;
            }
            // A tap on the view in slot 17 triggers save.
            case 5: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                AgendaEditHandler handler = mHandler;


                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    handler.onSaveClick();
                }
                break;
            }
        }
    }
    /**
     * Inflates through DataBindingUtil with the default component, which returns the binding
     * already created for the layout root.
     */
    public static FragmentTodoEditBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoEditBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentTodoEditBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, com.obdedex.com.R.layout.fragment_todo_edit, root, attachToRoot, bindingComponent);
    }
    public static FragmentTodoEditBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoEditBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds to the result, so the layout root must carry the
        // expected layout tag.
        return bind(inflater.inflate(com.obdedex.com.R.layout.fragment_todo_edit, null, false), bindingComponent);
    }
    public static FragmentTodoEditBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTodoEditBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's marker, by throwing a RuntimeException
        // that includes the tag it found.
        if (!"layout/fragment_todo_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTodoEditBinding(bindingComponent, view);
    }

}

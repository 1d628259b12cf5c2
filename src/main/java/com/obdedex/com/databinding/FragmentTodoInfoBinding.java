package com.obdedex.com.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.TodoInfoHandler;

/**
 * Each bound view is held in a final field looked up once in the constructor; the four bound
 * variables are plain fields, and mDirtyFlags records which of them changed since the last binding
 * pass.
 */
public class FragmentTodoInfoBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Views that have an id but no binding expression, stored against their slots 18 to 20 in the
     * bindings array so the constructor can fetch them by index.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_viewport, 18);
        sViewsWithIds.put(R.id.textView3, 19);
        sViewsWithIds.put(R.id.btn_close, 20);
    }
    // views
    public final android.widget.ImageView btnClose;
    public final android.widget.CheckBox checkbox;
    public final android.widget.TextView editText2;
    public final android.widget.TextView textView3;
    public final android.support.v4.widget.NestedScrollView scrollView;
    public final android.widget.FrameLayout scrollViewport;
    private final android.widget.FrameLayout repeatRow;
    private final android.widget.FrameLayout repeatRowFrame;
    private final android.widget.FrameLayout remindRow;
    private final android.widget.TextView cateNameText;
    private final android.widget.TextView deleteButton;
    private final android.widget.LinearLayout obdedexLayout;
    /**
     * These three unnamed views have no id; each only takes the same visibility as the repeat or
     * remind row next to it.
     */
    private final android.view.View mboundView10;
    private final android.widget.TextView editButton;
    private final android.widget.TextView endTimeText;
    private final android.view.View mboundView13;
    private final android.view.View mboundView7;
    private final android.widget.TextView remindText;
    private final android.widget.TextView repeatText;
    private final android.widget.TextView repeatUntilText;
    private final android.widget.TextView descriptionText;
    // variables
    private TodoInfoHandler mHandler;
    /**
     * Bound variables; their bits in mDirtyFlags are hasObdedex 0x1, handler 0x2, data 0x4 and
     * controller 0x8.
     */
    private boolean mHasObdedex;
    private ScheduleController mController;
    private Todo mData;
    // Inverse Binding Event Handlers

    private android.databinding.InverseBindingListener descriptionTextChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.description
            //         is data.setDescription((java.lang.String) callbackArg_0)
            String dataDescription = android.databinding.adapters.TextViewBindingAdapter.getTextString(descriptionText);
            Todo data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;


            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {




                data.setDescription(((java.lang.String) (dataDescription)));
            }
        }
    };
    /**
     * Starts at -1 so every bit counts as pending before the constructor's invalidateAll sets it
     * to 0x10. Bits 0x20 and up are never stored here; executeBindings only adds them to its local
     * copy.
     */
    private long mDirtyFlags = -1L;
    
    /**
     * Passes 0 to the superclass because no observable fields are tracked, which is why
     * onFieldChange has nothing to handle.
     */
    public FragmentTodoInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the 21 views of the layout by slot: 0 to 17 are the tagged views that carry
        // bindings and 18 to 20 come from sViewsWithIds. Each index below must match the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.btnClose = (android.widget.ImageView) bindings[20];
        this.checkbox = (android.widget.CheckBox) bindings[1];
        // The binding tags are cleared once the views are found, so the views no longer carry the
        // tag values used to locate them.
        this.checkbox.setTag(null);
        this.editText2 = (android.widget.TextView) bindings[2];
        this.editText2.setTag(null);
        this.mboundView10 = (android.view.View) bindings[10];
        this.mboundView10.setTag(null);
        this.repeatRow = (android.widget.FrameLayout) bindings[11];
        this.repeatRow.setTag(null);
        this.repeatUntilText = (android.widget.TextView) bindings[12];
        this.repeatUntilText.setTag(null);
        this.mboundView13 = (android.view.View) bindings[13];
        this.mboundView13.setTag(null);
        this.remindRow = (android.widget.FrameLayout) bindings[14];
        this.remindRow.setTag(null);
        this.remindText = (android.widget.TextView) bindings[15];
        this.remindText.setTag(null);
        this.descriptionText = (android.widget.TextView) bindings[16];
        this.descriptionText.setTag(null);
        this.obdedexLayout = (android.widget.LinearLayout) bindings[17];
        this.obdedexLayout.setTag(null);
        this.endTimeText = (android.widget.TextView) bindings[3];
        this.endTimeText.setTag(null);
        this.deleteButton = (android.widget.TextView) bindings[4];
        this.deleteButton.setTag(null);
        this.editButton = (android.widget.TextView) bindings[5];
        this.editButton.setTag(null);
        this.cateNameText = (android.widget.TextView) bindings[6];
        this.cateNameText.setTag(null);
        this.mboundView7 = (android.view.View) bindings[7];
        this.mboundView7.setTag(null);
        this.repeatRowFrame = (android.widget.FrameLayout) bindings[8];
        this.repeatRowFrame.setTag(null);
        this.repeatText = (android.widget.TextView) bindings[9];
        this.repeatText.setTag(null);
        this.scrollView = (android.support.v4.widget.NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.scrollViewport = (android.widget.FrameLayout) bindings[18];
        this.textView3 = (android.widget.TextView) bindings[19];
        setRootTag(root);
        // listeners
        mCallback9 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // The numbers given here are the source ids that _internalCallbackOnClick switches on: 1
        // for the checkbox, 2 for delete and 3 for edit.
        mCallback8 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback10 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Makes the first binding pass a full one, which also attaches the click listeners and the
        // text watcher.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs 0x10 on purpose, because 0x10 lies inside every mask that
     * executeBindings tests (0x11, 0x14, 0x1c, 0x10) and so rebinds everything at once.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Reads the flags under the same lock the setters use, so a bit set on another thread is seen.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a variable id to its setter (7 hasObdedex, 5 handler, 3 data, 2 controller) and returns
     * false for any other id so the caller knows the variable does not belong to this layout.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
        
            case 7 :
                setHasObdedex((Boolean) variable);
                break;
            case 5 :
                setHandler((TodoInfoHandler) variable);
                break;
            case 3 :
                setData((Todo) variable);
                break;
            case 2 :
                setController((ScheduleController) variable);
                break;
            default :
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, so only the obdedex section's visibility is recomputed on the next pass.
     */
    public void setHasObdedex(boolean HasObdedex) {
        this.mHasObdedex = HasObdedex;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public boolean getHasObdedex() {
        return mHasObdedex;
    }
    /**
     * Bit 0x2 matches no view mask in executeBindings; the handler is read at click time instead,
     * so swapping it needs no view update.
     */
    public void setHandler(TodoInfoHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public TodoInfoHandler getHandler() {
        return mHandler;
    }
    public void setData(Todo Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public Todo getData() {
        return mData;
    }
    /**
     * Bit 0x8 only refreshes the category name and color.
     */
    public void setController(ScheduleController Controller) {
        this.mController = Controller;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public ScheduleController getController() {
        return mController;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Computes every value first and applies it to the views afterwards, each group under its own
     * dirty-bit mask. Derived bits are added to the local copy so that later steps in the same
     * pass can test them.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the flags and clears them under the lock, so a setter that runs during this pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // controller.getCateName(data.cateId)
        java.lang.String dataCateName = null;
        // value for data.endTime > 0 && data.remindType > 0 ? View.VISIBLE : View.GONE
        int mboundView11Int0BooleanFalse = 0;
        // boolean data.repeatType > 0
        boolean dataRepeatTypeInt0 = false;
        // int data.repeatType
        int dataRepeatType = 0;
        // data.cateId
        long dataCateId = 0;
        // data.description
        java.lang.String dataDescription = null;
        // ScheduleUtil.formateTime(data.endTime, data.allDay)
        java.lang.String mboundView3AndroidStringUtilFormateTimeDataEndTimeDataAllDay = null;
        // int data.status
        int dataStatus = 0;
        // data.endTime > 0 && data.remindType > 0
        boolean mboundView14Int0BooleanFalse1 = false;
        // value for hasObdedex ? View.VISIBLE : View.GONE
        int hasObdedexViewVISIBLEViewGONE = 0;
        // int data.remindType
        int dataRemindType = 0;
        // data.endTime
        long dataEndTime = 0;
        // data.status == 1 (done)
        boolean dataStatusTodoSTATUSDONE = false;
        // boolean data.remindType > 0
        boolean dataRemindTypeInt0 = false;
        // data.repeatUntil
        long dataRepeatUntil = 0;
        // controller.getCateColor(data.cateId)
        int controllerGetCateColorDataCateId = 0;
        // data.endTime > 0
        boolean dataEndTimeInt0 = false;
        // value for data.repeatType > 0
        int dataRepeatTypeInt0ViewVISIBLEViewGONE = 0;
        // data.allDay
        boolean dataAllDay = false;
        // data.name
        java.lang.String dataName = null;
        // ScheduleUtil.getRepeat(data)
        java.lang.String dataRepeat = null;
        // ScheduleUtil.getRemindString(data)
        java.lang.String dataRemindString = null;
        // ScheduleUtil.getRepeatUntilStr(data.repeatUntil)
        java.lang.String dataRepeatUntil1 = null;
        // value for data.endTime > 0 ? View.VISIBLE : View.GONE
        int dataEndTimeInt0ViewVISIBLEViewGONE = 0;
        // hasObdedex
        boolean hasObdedex = false;
        // data
        Todo data = mData;
        // controller
        ScheduleController controller = mController;

        // hasObdedex is read whenever any bit is dirty, but its view only updates under 0x11.
        if ((dirtyFlags & 0x1fL) != 0) {



                // read hasObdedex
                hasObdedex = mHasObdedex;
            // 0x11 means hasObdedex changed or a full rebind was asked for.
            if ((dirtyFlags & 0x11L) != 0) {
                if((dirtyFlags & 0x11L) != 0) {
                    if(hasObdedex) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read hasObdedex ? View.VISIBLE : View.GONE
                hasObdedexViewVISIBLEViewGONE = ((hasObdedex) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x14L) != 0) {


                    if (data != null) {
                        // read data.endTime
                        dataEndTime = data.getEndTime();
                        // read data.repeatUntil
                        dataRepeatUntil = data.getRepeatUntil();
                        // read data.allDay
                        dataAllDay = data.isAllDay();
                        // read data.name
                        dataName = data.getName();
                        // read data.repeatType
                        dataRepeatType = data.getRepeatType();
                        // read data.description
                        dataDescription = data.getDescription();

                        // read data.status
                        dataStatus = data.getStatus();
                    }


                    // read ScheduleUtil.getRepeat(data)
                    dataRepeat = com.obdedex.com.schedule.ScheduleUtil.getRepeat(data);
                    // read ScheduleUtil.getRemindString(data)
                    dataRemindString = com.obdedex.com.schedule.ScheduleUtil.getRemindString(data);


                    // read ScheduleUtil.getRepeatUntilStr(data.repeatUntil)
                    dataRepeatUntil1 = com.obdedex.com.schedule.ScheduleUtil.getRepeatUntilStr(dataRepeatUntil);


                    // read data.repeatType > 0
                    dataRepeatTypeInt0 = (dataRepeatType) > (0);
                    // read data.endTime > 0
                    dataEndTimeInt0 = (dataEndTime) > (0);


                    // read ScheduleUtil.formateTime(data.endTime, data.allDay)
                    mboundView3AndroidStringUtilFormateTimeDataEndTimeDataAllDay = com.obdedex.com.schedule.ScheduleUtil.formateTime(dataEndTime, dataAllDay);
                    // read data.status == 1 (done)
                    dataStatusTodoSTATUSDONE = (dataStatus) == (1);
                // Adds 0x100 when a repeat type is set and 0x80 when not; the VISIBLE or GONE
                // value below is taken straight from the boolean.
                if((dirtyFlags & 0x14L) != 0) {
                    if(dataRepeatTypeInt0) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // 0x4000 is added only when endTime is above 0, and it decides below whether
                // remindType is read at all.
                if((dirtyFlags & 0x14L) != 0) {
                    if(dataEndTimeInt0) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read data.repeatType > 0 ? View.VISIBLE : View.GONE
                    dataRepeatTypeInt0ViewVISIBLEViewGONE = ((dataRepeatTypeInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read data.endTime > 0 ? View.VISIBLE : View.GONE
                    dataEndTimeInt0ViewVISIBLEViewGONE = ((dataEndTimeInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1cL) != 0) {



                    if (data != null) {
                        // read data.cateId
                        dataCateId = data.getCateId();
                    }


                    // With no controller the name stays null and the color stays 0, and both are
                    // still applied.
                    if (controller != null) {
                        // read controller.getCateName(data.cateId)
                        dataCateName = controller.getCateName(dataCateId);
                        // read controller.getCateColor(data.cateId)
                        controllerGetCateColorDataCateId = controller.getCateColor(dataCateId);
                    }
            }
            if ((dirtyFlags & 0x4000L) != 0) {



                    if (data != null) {
                        // read data.remindType
                        dataRemindType = data.getRemindType();
                    }


                    // read data.remindType > 0
                    dataRemindTypeInt0 = (dataRemindType) > (0);
            }
            if ((dirtyFlags & 0x14L) != 0) {

                    // read data.endTime > 0 && data.remindType > 0
                    mboundView14Int0BooleanFalse1 = ((dataEndTimeInt0) && (dataRemindTypeInt0));
                if((dirtyFlags & 0x14L) != 0) {
                    if(mboundView14Int0BooleanFalse1) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read data.endTime > 0 && data.remindType > 0 ? View.VISIBLE : View.GONE
                    mboundView11Int0BooleanFalse = ((mboundView14Int0BooleanFalse1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x14L) != 0) {

            // The checkbox shows checked only for status 1; any other status, including the
            // default 0, leaves it unchecked.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkbox, dataStatusTodoSTATUSDONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.editText2, dataName);


            // The repeat rows and their unnamed neighbour views all use the one visibility value,
            // so they always show or hide together.
            this.mboundView10.setVisibility(dataRepeatTypeInt0ViewVISIBLEViewGONE);
            this.repeatRow.setVisibility(dataRepeatTypeInt0ViewVISIBLEViewGONE);

            android.databinding.adapters.TextViewBindingAdapter.setText(this.endTimeText, mboundView3AndroidStringUtilFormateTimeDataEndTimeDataAllDay);
            // With no end time the end-time text is hidden, even though formateTime was still
            // called with endTime 0.
            this.endTimeText.setVisibility(dataEndTimeInt0ViewVISIBLEViewGONE);
            // The view next to the remind row shares its visibility, so both hide together when
            // there is no end time or no remind type.
            this.mboundView13.setVisibility(mboundView11Int0BooleanFalse);
            this.remindRow.setVisibility(mboundView11Int0BooleanFalse);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.remindText, dataRemindString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, dataDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.repeatText, dataRepeat);


            this.mboundView7.setVisibility(dataRepeatTypeInt0ViewVISIBLEViewGONE);
            this.repeatRowFrame.setVisibility(dataRepeatTypeInt0ViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.repeatUntilText, dataRepeatUntil1);
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {

            // The obdedex section is shown only while hasObdedex is true and is GONE otherwise.
            this.obdedexLayout.setVisibility(hasObdedexViewVISIBLEViewGONE);
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {

            // Listeners are attached only on a full rebind, so they are set once rather than on
            // every data change; they look up the handler on each click.
            this.checkbox.setOnClickListener(mCallback8);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.descriptionText, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, descriptionTextChanged);
            this.deleteButton.setOnClickListener(mCallback9);
            this.editButton.setOnClickListener(mCallback10);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.cateNameText, dataCateName);
            // The category color is used as the text color as it is, so the controller must return
            // a full color int; with no controller it is 0.
            this.cateNameText.setTextColor(controllerGetCateColorDataCateId);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Sends each click to the current handler by the source id given to its listener; clicks
        // made while no handler is bound are ignored.
        switch(sourceId) {
            // Id 1 is the checkbox.
            case 1: {
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                TodoInfoHandler handler = mHandler;


                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    handler.onCheckClick();
                }
                break;
            }
            // Id 2 is the delete button.
            case 2: {
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                TodoInfoHandler handler = mHandler;


                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    handler.onDeleteClick();
                }
                break;
            }
            // Id 3 is the edit button.
            case 3: {
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                TodoInfoHandler handler = mHandler;


                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {


                    handler.onEditClick();
                }
                break;
            }
        }
    }
    /**
     * Assigned in the constructor after the view fields; each holds this binding and its source
     * id, so clicks come back through _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback10;
    /**
     * Uses the default binding component.
     */
    public static FragmentTodoInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates through DataBindingUtil, which returns this binding class for the
     * fragment_todo_info layout.
     */
    public static FragmentTodoInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentTodoInfoBinding)android.databinding.DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_todo_info, root, attachToRoot, bindingComponent);
    }
    public static FragmentTodoInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then binds the new root.
     */
    public static FragmentTodoInfoBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_todo_info, null, false), bindingComponent);
    }
    public static FragmentTodoInfoBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds a view that has already been inflated; the view must be the root of
     * fragment_todo_info.
     */
    public static FragmentTodoInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root's tag marks which layout it came from; any other tag, null included, throws
        // instead of binding the wrong view slots.
        if (!"layout/fragment_todo_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTodoInfoBinding(bindingComponent, view);
    }

}

/*
 * Each setter stores its value, ORs its bit into mDirtyFlags under the object's lock, notifies the
 * property id and requests a rebind. executeBindings later takes and clears the whole mask in one
 * locked step, then updates only the views whose inputs are flagged. The constructor looks up the
 * 12 views, creates click callbacks with ids 1 and 2, and calls invalidateAll. That makes the
 * first pass set every view and attach the listeners. Clicks and description edits read the
 * handler and agenda fields at the moment they happen, not when the views were bound.
 */
package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ui.AgendaInfoHandler;

/**
 * Binds the agenda info layout: fills its views from hasObdedex, agenda, controller and
 * eventDateTime, sends clicks on two views to the handler, and writes edits of the description
 * view back into the agenda.
 */
public class ViewAgendaInfoBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no binding expression to their slot in the array from
     * mapBindings. textView3 goes to slot 10 and btn_close to slot 11, matching the constructor's
     * reads of bindings[10] and bindings[11].
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    
    static {
        sViewsWithIds.put(R.id.textView3, 10);
        sViewsWithIds.put(R.id.btn_close, 11);
    }
    // views
    public final android.widget.ImageView btnClose;
    /**
     * Slot 1. It shows agenda.name and is written only when the 0x22 mask matches.
     */
    public final android.widget.TextView editText2;
    /**
     * The mboundViewN fields are views with bindings but no id. N is both the slot index and the
     * suffix. Slot 0 is the FrameLayout root.
     */
    private final android.widget.FrameLayout mboundView0;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    private final android.widget.TextView mboundView4;
    private final android.widget.TextView mboundView5;
    private final android.widget.TextView mboundView6;
    private final android.widget.TextView mboundView7;
    private final android.widget.TextView mboundView8;
    /**
     * Shown or hidden from hasObdedex. It is the only view tied to the 0x1 bit.
     */
    private final android.widget.LinearLayout mboundView9;
    public final android.widget.TextView textView3;
    // variables
    private boolean mHasObdedex;
    private Agenda mAgenda;
    private String mEventDateTime;
    private AgendaInfoHandler mHandler;
    private ScheduleController mController;
    // listeners
    private android.databinding.InverseBindingListener mboundView8androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when mboundView8's text changes. It copies the text into the agenda held at that
        // moment. If no agenda is set, the edit is dropped.
        @Override
        public void onChange() {
            // Inverse of Agenda.description
            //         is Agenda.setDescription((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView8);
            // localize variables for thread safety
            // agenda
            com.obdedex.com.schedule.Agenda agenda = mAgenda;
            // agenda != null
            boolean agendaJavaLangObjectNull = false;



            agendaJavaLangObjectNull = (agenda) != (null);
            if (agendaJavaLangObjectNull) {




                // This write sets no dirty bit, so it does not cause mboundView8 to be rebound
                // from the agenda.
                agenda.setDescription(((java.lang.String) callbackArg_0));
            }
        }
    };
    // dirty flags
    private long mDirtyFlags = -1L;
    // OnClickListener Binding
    private final android.view.View.OnClickListener mCallback2;
    /**
     * mCallback1 (source id 1) goes on mboundView3 and leads to onDeleteClick. mCallback2 (source
     * id 2) goes on mboundView4 and leads to onEditClick.
     */
    private final android.view.View.OnClickListener mCallback1;
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the same lock the setters use means a setter running during
        // this pass leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults only reach a view when no input is set. Each value is computed and
        // applied under the same mask, so a skipped computation never overwrites a view.
        int hasObdedexViewVISIBLEViewGONE = 0;
        java.lang.String agendaDescription = null;
        java.lang.String agendaName = null;
        boolean hasObdedex = mHasObdedex;
        long agendaCateId = 0;
        com.obdedex.com.schedule.Agenda agenda = mAgenda;
        com.obdedex.com.schedule.ui.AgendaInfoHandler mHandler = this.mHandler;
        java.lang.String scheduleUtilGetRemindStringAgenda = null;
        java.lang.String controllerGetCateNameAgendaCateId = null;
        java.lang.String scheduleUtilGetRepeatAgenda = null;
        int controllerGetCateColorAgendaCateId = 0;
        com.obdedex.com.schedule.ScheduleController controller = mController;
        java.lang.String eventDateTime = mEventDateTime;

        // 0x21 means hasObdedex changed (0x1) or everything was invalidated (0x20). The 0x40 and
        // 0x80 bits record which branch was taken. Nothing below reads them.
        if ((dirtyFlags & 0x21L) != 0) {



                if (hasObdedex) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }

                // read hasObdedex ? View.VISIBLE : View.GONE
                hasObdedexViewVISIBLEViewGONE = ((hasObdedex) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x2a is agenda (0x2), controller (0x8) or invalidateAll (0x20). The category name and
        // colour need both agenda.cateId and the controller. With no agenda, cateId stays 0 and
        // the controller is still queried with 0.
        if ((dirtyFlags & 0x2aL) != 0) {



                // read agenda.description
                if ((dirtyFlags & 0x22L) != 0) {

                    if (agenda != null) {
                        // read agenda.description
                        agendaDescription = agenda.getDescription();
                        // read agenda.name
                        agendaName = agenda.getName();
                    }

                    // read ScheduleUtil.getRemindString(agenda)
                    scheduleUtilGetRemindStringAgenda = com.obdedex.com.schedule.ScheduleUtil.getRemindString(agenda);
                    // read ScheduleUtil.getRepeat(agenda)
                    scheduleUtilGetRepeatAgenda = com.obdedex.com.schedule.ScheduleUtil.getRepeat(agenda);
                }
                // read agenda.cateId
                if (agenda != null) {
                    // read agenda.cateId
                    agendaCateId = agenda.getCateId();
                }

                // read controller.getCateName(agendaCateId)
                if (controller != null) {
                    // read controller.getCateName(agendaCateId)
                    controllerGetCateNameAgendaCateId = controller.getCateName(agendaCateId);
                    // read controller.getCateColor(agendaCateId)
                    controllerGetCateColorAgendaCateId = controller.getCateColor(agendaCateId);
                }
        }
        // Example: setAgenda alone leaves the mask at 0x2. Then 0x2 & 0x22 is nonzero, so these
        // four texts are rewritten. 0x2 & 0x2a is nonzero, so the category is refreshed. 0x2 &
        // 0x21 is 0, so visibility is left alone. With a null agenda, name and description become
        // null.
        if ((dirtyFlags & 0x22L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.editText2, agendaName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, scheduleUtilGetRepeatAgenda);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, scheduleUtilGetRemindStringAgenda);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, agendaDescription);
        }
        // 0x30 is eventDateTime (0x10) or invalidateAll (0x20).
        if ((dirtyFlags & 0x30L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, eventDateTime);
        }
        // Only a full invalidation attaches the listeners, which in practice means the first pass
        // after construction. Later passes keep the same listener objects.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView3.setOnClickListener(mCallback1);
            this.mboundView4.setOnClickListener(mCallback2);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null,
                    (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, controllerGetCateNameAgendaCateId);
            // With no controller the colour stays 0. Android reads 0 as fully transparent, so the
            // category text becomes invisible.
            this.mboundView5.setTextColor(controllerGetCateColorAgendaCateId);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // VISIBLE when hasObdedex is true, GONE otherwise. GONE also removes the layout's
            // space.
            this.mboundView9.setVisibility(hasObdedexViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor. Any id other than 1
        // or 2 is ignored, and a click with no handler set does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler
                com.obdedex.com.schedule.ui.AgendaInfoHandler handler = mHandler;



                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {



                    handler.onDeleteClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler
                com.obdedex.com.schedule.ui.AgendaInfoHandler handler = mHandler;



                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {



                    handler.onEditClick();
                }
                break;
            }
        }
    }



    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // The ids match the ones each setter passes to notifyPropertyChanged. An unknown id
        // returns false. A value of the wrong type throws ClassCastException, and null for id 7
        // throws NullPointerException when unboxed.
        switch (variableId) {
            case 7 :
                setHasObdedex((boolean) variable);
                break;
            case 1 :
                setAgenda((com.obdedex.com.schedule.Agenda) variable);
                break;
            case 5 :
                setHandler((com.obdedex.com.schedule.ui.AgendaInfoHandler) variable);
                break;
            case 2 :
                setController((com.obdedex.com.schedule.ScheduleController) variable);
                break;
            case 4 :
                setEventDateTime((java.lang.String) variable);
                break;
            default :
                variableSet = false;
                break;
        }
            return variableSet;
    }

    /**
     * The field write happens outside the lock and only the dirty bit is set inside it. The view
     * changes on the next executeBindings, not during this call.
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
    public void setAgenda(Agenda Agenda) {
        this.mAgenda = Agenda;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public Agenda getAgenda() {
        return mAgenda;
    }
    /**
     * A new handler takes effect from the next click, because the click callbacks read mHandler at
     * click time.
     */
    public void setHandler(AgendaInfoHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public AgendaInfoHandler getHandler() {
        return mHandler;
    }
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
    public void setEventDateTime(String EventDateTime) {
        this.mEventDateTime = EventDateTime;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public String getEventDateTime() {
        return mEventDateTime;
    }

    /* flag mapping
        flag 0 (0x1L): hasObdedex
        flag 1 (0x2L): agenda
        flag 2 (0x4L): handler
        flag 3 (0x8L): controller
        flag 4 (0x10L): eventDateTime
        flag 5 (0x20L): invalidateAll
        flag 6 (0x40L): hasObdedex is false
        flag 7 (0x80L): hasObdedex is true
    flag mapping end*/
    public ViewAgendaInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable fields are tracked. That is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        // There are 12 slots: indices 0 to 9 are views with bindings, and 10 and 11 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnClose = (android.widget.ImageView) bindings[11];
        this.editText2 = (android.widget.TextView) bindings[1];
        // Clearing the tag on each bound view removes the layout's binding marker. btnClose and
        // textView3 are not touched here.
        this.editText2.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.textView3 = (android.widget.TextView) bindings[10];
        // Associates this binding with the root view.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        // This comes after the callbacks are created so the pass it requests attaches real
        // listeners to mboundView3 and mboundView4.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // It assigns rather than ORs. 0x20 alone matches every mask tested in
                // executeBindings (0x21, 0x2a, 0x22, 0x30, 0x20), so this one bit forces every
                // update.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, including 0x4 from setHandler, until executeBindings
            // clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to report.
        return false;
    }
    public static ViewAgendaInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewAgendaInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates view_agenda_info through DataBindingUtil with the given parent and attach
        // choice.
        return android.databinding.DataBindingUtil.<ViewAgendaInfoBinding>inflate(inflater, com.obdedex.com.R.layout.view_agenda_info, root, attachToRoot, bindingComponent);
    }
    public static ViewAgendaInfoBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewAgendaInfoBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attaching, then binds the new root through the tag check
        // in bind.
        return bind(inflater.inflate(com.obdedex.com.R.layout.view_agenda_info, null, false), bindingComponent);
    }
    public static ViewAgendaInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ViewAgendaInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root carrying exactly this tag is accepted. Any other view, or one with no tag,
        // throws a RuntimeException that includes the tag.
        if (!"layout/view_agenda_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewAgendaInfoBinding(bindingComponent, view);
    }
}
